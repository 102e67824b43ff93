/*
 * Converts the week's JSON object into an immutable view model of preformatted texts, flags and
 * nested lists for the week screen. The companion's de reads required keys with getX, which throws
 * JSONException on a missing or mistyped key and aborts the whole build. Optional keys use optX or
 * optJSONObject, which give defaults, empty strings or null instead. Arrays go through the private
 * lista helper, and pieces shared with other screens are built by VistaTempos and Instrumento. No
 * state is kept between calls.
 */
package com.welvoto.app.ui.semana

import com.welvoto.app.ui.agora.Instrumento
import com.welvoto.app.ui.tempos.VistaTempos
import org.json.JSONArray
import org.json.JSONObject

/** Dados já formatados para a vista da semana. */
data class VistaSemana(
    val semValor: String,
    val instrumentos: List<Instrumento>,
    val jornadas: Jornadas,
    val marcas: List<Marca>,
    val conducao: Bloco,
    val repousos: Bloco,
    val compensacao: Bloco,
    val trabalho: VistaTempos.Medidor?,
    val semanas: VistaTempos.Medidores,
    val escolha: VistaTempos.Escolha? = null,
    val soLeitura: Boolean = false,
) {
    /**
     * notas holds at most one entry, because de builds it from the single optional "nota" key.
     */
    data class Linha(val rotulo: String, val valor: String, val classe: String, val notas: List<String>)
    data class Bloco(val titulo: String, val fonte: String, val nota: String,
                     val linhas: List<Linha>, val pergunta: VistaTempos.Pergunta?)
    data class Marca(val icone: String, val cor: String, val rotulo: String,
                     val livres: Int, val total: Int, val texto: String)
    /**
     * The boolean flags are read with optBoolean, so any flag absent from the JSON is false.
     */
    data class Jornada(val n: Int, val rotulo: String, val dia: String, val conducao: String,
                       val alargada: Boolean, val repouso: String, val reduzido: Boolean,
                       val aberto: Boolean, val atual: Boolean, val nota: String)
    data class Jornadas(val titulo: String, val nota: String, val vazio: String,
                        val conducao: String, val repouso: String, val lista: List<Jornada>)

    companion object {
        /** Constrói a vista a partir do JSON da semana. */
        fun de(j: JSONObject): VistaSemana {
            // Uma nota vazia não entra na lista de notas da linha.
            fun linha(l: JSONObject) = Linha(
                l.getString("rotulo"), l.getString("valor"), l.optString("classe"),
                listOf(l.optString("nota")).filter { it.isNotEmpty() })
            // fonte and nota fall back to empty strings, and pergunta is null when the object is
            // absent; once present, its three texts are all required.
            fun bloco(b: JSONObject) = Bloco(
                b.getString("titulo"), b.optString("fonte"), b.optString("nota"),
                lista(b.getJSONArray("linhas"), ::linha),
                b.optJSONObject("pergunta")?.let {
                    VistaTempos.Pergunta(it.getString("texto"), it.getString("sim"), it.getString("nao"))
                })

            // Both sections are fetched before the constructor call, so a missing "jornadas" or
            // "semanas" throws before any other field is read.
            val jor = j.getJSONObject("jornadas")
            val sem = j.getJSONObject("semanas")
            // semValor shows "--:--" when the key is absent, and a missing instrumentos array
            // reaches Instrumento.lista as null rather than throwing here.
            return VistaSemana(
                semValor = j.optString("semValor", "--:--"),
                instrumentos = Instrumento.lista(j.optJSONArray("instrumentos")),
                jornadas = Jornadas(
                    titulo = jor.getString("titulo"),
                    nota = jor.optString("nota"),
                    vazio = jor.getString("vazio"),
                    conducao = jor.getString("conducao"),
                    repouso = jor.getString("repouso"),
                    lista = lista(jor.getJSONArray("lista")) {
                        Jornada(it.getInt("n"), it.getString("rotulo"), it.getString("dia"),
                            it.getString("conducao"), it.optBoolean("alargada"),
                            it.getString("repouso"), it.optBoolean("reduzido"), it.optBoolean("aberto"),
                            it.optBoolean("atual"), it.optString("nota"))
                    }),
                marcas = lista(j.getJSONArray("marcas")) {
                    // Every Marca field is required, so one incomplete mark fails the whole view.
                    Marca(it.getString("icone"), it.getString("cor"), it.getString("rotulo"),
                        it.getInt("livres"), it.getInt("total"), it.getString("texto"))
                },
                conducao = bloco(j.getJSONObject("conducao")),
                repousos = bloco(j.getJSONObject("repousos")),
                compensacao = bloco(j.getJSONObject("compensacao")),
                trabalho = j.optJSONObject("trabalho")?.let(VistaTempos::medidor),
                semanas = VistaTempos.Medidores(sem.getString("titulo"), sem.optString("fonte"),
                    sem.getString("vazio"), lista(sem.getJSONArray("itens"), VistaTempos::medidor)),
                escolha = j.optJSONObject("escolha")?.let {
                    // doColega uses getBoolean, so a present escolha must carry it, unlike the
                    // optBoolean flags elsewhere.
                    VistaTempos.Escolha(it.getString("titulo"), it.getString("eu"),
                        it.getString("colega"), it.getBoolean("doColega"), it.getString("nota"))
                },
                soLeitura = j.optBoolean("soLeitura"),
            )
        }

        /**
         * Maps indices from 0 up to length() in order: three objects give three results in the
         * same order, and an empty array gives an empty list.
         */
        private fun <T> lista(a: JSONArray, f: (JSONObject) -> T): List<T> =
            (0 until a.length()).map { f(a.getJSONObject(it)) }
    }
}
