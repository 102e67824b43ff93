/*
 * Builds a read-only expense view from one JSON object: texts, button labels, rows and items are
 * all read in one pass by de.
 */
package com.welvoto.app.ui.despesas

import org.json.JSONObject

// ─── Gastos ──────────────────────────────────────────────────────────────────

data class VistaGastos(
    val titulo: String, val nota: String, val botoes: Map<String, String>,
    val vazio: String, val linhas: List<Linha>, val itens: List<Gasto>,
) {
    /**
     * valor and pago are kept as text, not parsed; only anexos is read as a number.
     */
    data class Gasto(
        val id: String, val tipo: String, val titulo: String,
        val detalhe: String, val valor: String, val pago: String, val anexos: Int,
    )

    companion object {
        /**
         * Any missing key or wrong type makes the org.json getters throw JSONException, so no
         * partial view is returned.
         */
        fun de(g: JSONObject): VistaGastos {
            // Every key under "botoes" becomes a map entry with its string value.
            val b = g.getJSONObject("botoes")
            return VistaGastos(
                titulo = g.getString("titulo"), nota = g.getString("nota"),
                botoes = b.keys().asSequence().associateWith { b.getString(it) },
                vazio = g.getString("vazio"),
                linhas = g.getJSONArray("linhas").lista(::linha),
                itens = g.getJSONArray("itens").lista {
                    // Arguments are positional, so their order must match the constructor's field
                    // order.
                    Gasto(
                        it.getString("id"), it.getString("tipo"), it.getString("titulo"), it.getString("detalhe"),
                        it.getString("valor"), it.getString("pago"), it.getInt("anexos"),
                    )
                },
            )
        }
    }
}
