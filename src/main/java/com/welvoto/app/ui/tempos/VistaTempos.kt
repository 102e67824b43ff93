package com.welvoto.app.ui.tempos

import org.json.JSONArray
import org.json.JSONObject

/** O ecrã "Tempos": o dia escolhido, os limites e os repousos. */
data class VistaTempos(
    val desfazer: String,
    val dia: Dia,
    val limites: Medidores,
    val repousos: Repousos,
    /** A escolha entre o próprio e o colega, se houver. */
    val escolha: Escolha? = null,
    /** Só para ver, sem editar. */
    val soLeitura: Boolean = false,
    /** O tacógrafo, com os botões de importar, se houver. */
    val tacografo: Tacografo? = null,
) {
    /** O dia que se vê: a faixa horária, o resumo e os registos do dia escolhido. */
    data class Dia(
        val titulo: String,
        val data: String,
        val hoje: Boolean,
        val haAnterior: Boolean,
        val haSeguinte: Boolean,
        val irHoje: String,
        val anterior: String,
        val seguinte: String,
        val segs: List<Seg>,
        /** A posição da hora atual na faixa, ou null. */
        val agora: Float?,
        val resumo: String,
        val simbolos: List<Simbolo>,
        val lista: List<Registo>,
        val vazio: String,
        val adicionar: String,
        val credito: String,
        /** O dia do cartão do tacógrafo, se houver. */
        val taco: TacoDia? = null,
        /** A marca do dia ou "", com a legenda do botão. */
        val tipoDia: String = "",
        val tipoDiaBotao: String = "",
        /** O botão do relatório, se houver. */
        val relatorio: Relatorio? = null,
    )

    /** O texto do botão do relatório e a sua chave. */
    data class Relatorio(val texto: String, val chave: String)

    /** O dia do cartão do tacógrafo: as duas faixas, a tabela de comparação e as diferenças. */
    data class TacoDia(
        val rotuloApp: String,
        val rotuloCartao: String,
        val segs: List<Seg>,
        val colunas: List<String>,
        val linhas: List<TacoLinha>,
        val semCartao: String,
        val titulo: String,
        val diferencas: List<Diferenca>,
        val mais: String,
        val batem: String,
        val usar: String,
        val nota: String,
    )

    /** Uma linha da tabela: a categoria e a duração no cartão e no registo do telemóvel. */
    data class TacoLinha(val rotulo: String, val cartao: String, val app: String)

    /** Uma diferença do dia: as horas, o texto e a duração. */
    data class Diferenca(val horas: String, val texto: String, val dur: String)

    /**
     * esquerda and largura are taken from JSON as they are, with no bounds check here.
     */
    data class Seg(val tipo: String, val esquerda: Float, val largura: Float, val texto: String)
    data class Simbolo(val tipo: String, val texto: String)
    data class Registo(
        val vazio: Boolean, val id: String?, val tipo: String?,
        val ini: Long?, val fim: Long?, val titulo: String, val detalhe: String, val horas: String,
        val dur: String,
    )

    /** Os medidores dos limites (uma barra por contador). */
    data class Medidores(val titulo: String, val fonte: String, val vazio: String, val itens: List<Medidor>)
    data class Medidor(
        val rotulo: String,
        val valor: String,
        val total: String,
        val parte: Float,
        val nivel: String,
        val nota: String,
        val nivelNota: String,
        val fonte: String,
    )

    /** Os repousos: as linhas e uma pergunta opcional. */
    data class Repousos(val titulo: String, val linhas: List<Linha>, val pergunta: Pergunta?)
    /**
     * Shared by Repousos and Tacografo. In both, rotulo, texto and nota are all required.
     */
    data class Linha(val rotulo: String, val texto: String, val nota: String)
    data class Pergunta(val texto: String, val sim: String, val nao: String)

    data class Escolha(val titulo: String, val eu: String, val colega: String, val doColega: Boolean, val nota: String)

    /** O tacógrafo no ecrã: o título, as linhas e os botões. */
    data class Tacografo(
        val titulo: String,
        val linhas: List<Linha>,
        val vazio: String,
        val importar: String,
        val primeiro: Boolean,
        val comoTirar: String,
        val ajuda: Ajuda,
        val usarJanela: Ajuda,
        val cancelar: String,
        val erroFicheiro: String,
    )
    /** Um balão de ajuda: o título, os parágrafos (um texto só, ou vários em `textos`) e o botão. */
    data class Ajuda(val titulo: String, val textos: List<String>, val botao: String)

    /**
     * Any required key that is missing or has the wrong type makes these readers throw
     * JSONException. Nothing is defaulted except where opt* is used.
     */
    companion object {
        /** Lê a vista do JSON. */
        fun de(j: JSONObject): VistaTempos {
            // dia, limites and repousos are required. getJSONObject throws JSONException if one is
            // missing, and the whole view fails to load. The optional parts (escolha, tacografo,
            // taco, relatorio, pergunta) use optJSONObject and become null instead.
            val dia = j.getJSONObject("dia")
            // Only titulo and medidores come from "limites". The Medidores fonte and vazio are
            // always left as "".
            val lim = j.getJSONObject("limites")
            val rep = j.getJSONObject("repousos")
            // agora is null when the key is missing or holds JSON null. tipoDia and tipoDiaBotao
            // fall back to "", and soLeitura falls back to false.
            return VistaTempos(
                desfazer = j.getString("desfazer"),
                dia = Dia(
                    dia.getString("titulo"), dia.getString("data"), dia.getBoolean("hoje"),
                    dia.getBoolean("haAnterior"), dia.getBoolean("haSeguinte"),
                    dia.getString("irHoje"), dia.getString("anterior"), dia.getString("seguinte"),
                    dia.getJSONArray("segs").let { a ->
                        lista(a) {
                            Seg(
                                it.getString("tipo"), it.getDouble("esquerda").toFloat(),
                                it.getDouble("largura").toFloat(), it.getString("texto"),
                            )
                        }
                    },
                    if (dia.isNull("agora")) null else dia.getDouble("agora").toFloat(),
                    dia.getString("resumo"),
                    dia.getJSONArray("simbolos").let { a ->
                        lista(a) { Simbolo(it.getString("tipo"), it.getString("texto")) }
                    },
                    dia.getJSONArray("lista").let { a ->
                        lista(a) {
                            // optString yields "" for a missing key, and ifEmpty turns that into
                            // null, so an absent id or tipo and an explicit "" both become null.
                            // ini and fim are null only when the key is absent.
                            Registo(
                                it.getBoolean("vazio"), it.optString("id").ifEmpty { null },
                                it.optString("tipo").ifEmpty { null },
                                if (it.has("ini")) it.getLong("ini") else null,
                                if (it.has("fim")) it.getLong("fim") else null,
                                it.getString("titulo"), it.getString("detalhe"), it.getString("horas"),
                                it.getString("dur"),
                            )
                        }
                    },
                    dia.getString("vazio"), dia.getString("adicionar"), dia.getString("credito"),
                    taco = dia.optJSONObject("taco")?.let(::tacoDia),
                    tipoDia = dia.optString("tipoDia"),
                    tipoDiaBotao = dia.optString("tipoDiaBotao"),
                    relatorio = dia.optJSONObject("relatorio")?.let {
                        // Once "relatorio" is present, both texto and chave must be there.
                        Relatorio(it.getString("texto"), it.getString("chave"))
                    },
                ),
                limites = Medidores(
                    lim.getString("titulo"), "", "",
                    lim.getJSONArray("medidores").let { a ->
                        lista(a) { medidor(it) }
                    },
                ),
                repousos = Repousos(
                    rep.getString("titulo"),
                    rep.getJSONArray("linhas").let { a ->
                        lista(a) { Linha(it.getString("rotulo"), it.getString("texto"), it.getString("nota")) }
                    },
                    rep.optJSONObject("pergunta")?.let { p ->
                        Pergunta(p.getString("texto"), p.getString("sim"), p.getString("nao"))
                    },
                ),
                escolha = j.optJSONObject("escolha")?.let { e ->
                    Escolha(
                        e.getString("titulo"), e.getString("eu"), e.getString("colega"),
                        e.getBoolean("doColega"), e.getString("nota"),
                    )
                },
                soLeitura = j.optBoolean("soLeitura"),
                tacografo = j.optJSONObject("tacografo")?.let(::tacografo),
            )
        }

        // Every field is required. parte is read as a double and narrowed to Float with no
        // clamping, so any range check belongs to the caller of the view.
        internal fun medidor(m: JSONObject): Medidor = Medidor(
            m.getString("rotulo"), m.getString("valor"), m.getString("total"),
            m.getDouble("parte").toFloat(),
            m.getString("nivel"),
            m.getString("nota"),
            m.getString("nivelNota"),
            m.getString("fonte"),
        )

        // Every element must be an object, otherwise getJSONObject throws. Order is kept, and an
        // empty array gives an empty list.
        private fun <T> lista(a: JSONArray, f: (JSONObject) -> T) =
            (0 until a.length()).map { f(a.getJSONObject(it)) }

        // When "textos" is present it wins and "texto" is never read, and an empty array gives an
        // empty list. Only without "textos" is the single "texto" wrapped in a one-item list. If
        // neither key exists, getString throws JSONException.
        private fun ajuda(obj: JSONObject): Ajuda = Ajuda(
            obj.getString("titulo"),
            obj.optJSONArray("textos")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                ?: listOf(obj.getString("texto")),
            obj.getString("botao"),
        )

        // ajuda and usarJanela are both required and are parsed the same way by ajuda().
        private fun tacografo(t: JSONObject) = Tacografo(
            t.getString("titulo"),
            t.getJSONArray("linhas").let { a ->
                lista(a) { Linha(it.getString("rotulo"), it.getString("texto"), it.getString("nota")) }
            },
            t.getString("vazio"), t.getString("importar"), t.getBoolean("primeiro"),
            t.getString("comoTirar"),
            ajuda(t.getJSONObject("ajuda")), ajuda(t.getJSONObject("usarJanela")),
            t.getString("cancelar"), t.getString("erroFicheiro"),
        )

        // Card segments carry "" as their text, because only tipo, esquerda and largura are read
        // for them.
        private fun tacoDia(c: JSONObject) = TacoDia(
            c.getString("rotuloApp"), c.getString("rotuloCartao"),
            c.getJSONArray("segs").let { a ->
                lista(a) { Seg(it.getString("tipo"), it.getDouble("esquerda").toFloat(), it.getDouble("largura").toFloat(), "") }
            },
            c.getJSONArray("colunas").let { a -> (0 until a.length()).map { a.getString(it) } },
            c.getJSONArray("linhas").let { a -> lista(a) { TacoLinha(it.getString("rotulo"), it.getString("cartao"), it.getString("app")) } },
            c.getString("semCartao"), c.getString("titulo"),
            c.getJSONArray("diferencas").let { a -> lista(a) { Diferenca(it.getString("horas"), it.getString("texto"), it.getString("dur")) } },
            c.getString("mais"), c.getString("batem"), c.getString("usar"), c.getString("nota"),
        )
    }
}
