/*
 * Turns a JSON object into an immutable tree of expense-view data. `de` reads the required keys
 * and passes "gastos" to `VistaGastos.de`. It builds the restaurant section inline, using the
 * top-level helpers to map arrays element by element. Any required key that is absent makes the
 * `get*` calls throw `JSONException`, so one missing field fails the whole parse.
 */
package com.welvoto.app.ui.despesas

import org.json.JSONArray
import org.json.JSONObject

/**
 * Vista das despesas: junta os gastos, a lista de restaurantes e o texto de desfazer, lidos de JSON.
 */
data class VistaDespesas(
    val gastos: VistaGastos,
    val restaurantes: Restaurantes,
    val desfazer: String,
) {
    data class Alternar(val texto: String, val perto: Boolean)

    data class Restaurante(
        val id: String,
        val nome: String,
        val parque: String,
        val textoParque: String,
        val onde: String,
        val visitas: String,
        val avaliacao: Int,
        val avaliacaoTexto: String,
        val distancia: String,
    )

    data class Restaurantes(
        val titulo: String,
        val nota: String,
        val alternar: Alternar?,
        val periodo: Linha?,
        val itens: List<Restaurante>,
        val vazio: String,
        val registar: String,
        val juntar: String,
        val semPosicao: String,
        val aLocalizar: String,
        val credito: String,
    )

    companion object {
        /**
         * Only "alternar" and "periodo" are optional: `optJSONObject` yields null for them, and
         * that null is stored as is instead of failing.
         */
        fun de(j: JSONObject): VistaDespesas {
            val r = j.getJSONObject("restaurantes")
            return VistaDespesas(
                gastos = VistaGastos.de(j.getJSONObject("gastos")),
                restaurantes = Restaurantes(
                    titulo = r.getString("titulo"),
                    nota = r.getString("nota"),
                    alternar = r.optJSONObject("alternar")?.let {
                        Alternar(it.getString("texto"), it.getBoolean("perto"))
                    },
                    periodo = r.optJSONObject("periodo")?.let { linha(it) },
                    itens = r.getJSONArray("itens").lista {
                        Restaurante(
                            id = it.getString("id"), nome = it.getString("nome"),
                            parque = it.getString("parque"), textoParque = it.getString("textoParque"),
                            onde = it.getString("onde"), visitas = it.getString("visitas"),
                            avaliacao = it.getInt("avaliacao"),
                            avaliacaoTexto = it.getString("avaliacaoTexto"),
                            distancia = it.getString("distancia"),
                        )
                    },
                    vazio = r.getString("vazio"), registar = r.getString("registar"),
                    juntar = r.getString("juntar"), semPosicao = r.getString("semPosicao"),
                    aLocalizar = r.getString("aLocalizar"), credito = r.getString("credito"),
                ),
                desfazer = j.getString("desfazer"),
            )
        }
    }
}

/**
 * If "rotulos" is missing, the `?.` chain yields null and `orEmpty` turns it into an empty string,
 * so callers never receive null.
 */
fun JSONObject.rotulo(k: String) = optJSONObject("rotulos")?.optString(k).orEmpty()
fun linha(l: JSONObject) = Linha(l.getString("rotulo"), l.getString("detalhe"), l.getString("valor"))
/**
 * Every element must be a JSON object, otherwise `getJSONObject` throws.
 */
fun <T> JSONArray.lista(f: (JSONObject) -> T) =
    (0 until length()).map { f(getJSONObject(it)) }
/**
 * Each element must be an array holding at least two strings, and anything after index 1 is
 * ignored. For example, `[["a","b","c"]]` gives `[("a","b")]`.
 */
fun JSONArray.pares() =
    (0 until length()).map { getJSONArray(it).let { p -> p.getString(0) to p.getString(1) } }
fun JSONArray.textos() = (0 until length()).map { getString(it) }
