/*
 * Builds an immutable snapshot of the company screen from one JSON object. It holds a monthly
 * result, a collection section, a monthly freight list, two generic lists for clients and costs,
 * and an undo text. Every shown value, amounts included, arrives as a ready-made string, so no
 * formatting or arithmetic happens here. de is the entry point and hands rows to linha, freight
 * entries to frete, and both lists to listaDe. A missing required key or a wrong type makes
 * org.json throw JSONException, so no partial view is built.
 */
package com.welvoto.app.ui.empresa

import com.welvoto.app.ui.despesas.lista
import org.json.JSONObject

/** A Empresa, inteira. */
data class VistaEmpresa(
    val resultado: Resultado,
    val cobrar: Cobrar,
    val fretes: Fretes,
    val clientes: Lista,
    val custos: Lista,
    val desfazer: String,
) {
    data class Linha(
        val rotulo: String,
        val detalhe: String,
        val valor: String,
        val vencido: Boolean,
    )

    data class Item(
        val id: String,
        val titulo: String,
        val detalhe: String,
        val valor: String,
        val valorNota: String,
    )

    data class Frete(
        val id: String,
        val titulo: String,
        val detalhe: String,
        val valor: String,
        val estado: String,
        val vencido: Boolean,
    )

    data class Resultado(
        val titulo: String,
        val mes: String,
        val atual: Boolean,
        val anterior: String,
        val seguinte: String,
        val mesAtual: String,
        val linhas: List<Linha>,
        val sobraRotulo: String,
        val sobra: String,
        val nota: String,
    )

    /**
     * Reuses Linha for its summary rows and Frete for its entries, so both companion parsers serve
     * it.
     */
    data class Cobrar(
        val titulo: String,
        val linhas: List<Linha>,
        val itens: List<Frete>,
        val vazio: String,
    )

    data class Fretes(
        val titulo: String,
        val mes: String,
        val botao: String,
        val itens: List<Frete>,
        val vazio: String,
    )

    data class Lista(
        val titulo: String,
        val nota: String,
        val botao: String,
        val itens: List<Item>,
        val vazio: String,
    )

    companion object {
        /**
         * vencido is read with optBoolean, so a row without it counts as not overdue instead of
         * failing. The other three keys are required.
         */
        fun linha(l: JSONObject) = Linha(
            l.getString("rotulo"), l.getString("detalhe"),
            l.getString("valor"), l.optBoolean("vencido"),
        )

        /**
         * Unlike linha, vencido is mandatory here: a freight object without it throws.
         */
        fun frete(f: JSONObject) = Frete(
            f.getString("id"), f.getString("titulo"), f.getString("detalhe"),
            f.getString("valor"), f.getString("estado"), f.getBoolean("vencido"),
        )

        /**
         * Serves clientes and custos, which share one shape. Only nota is optional; every item
         * field, valorNota included, is required.
         */
        private fun listaDe(j: JSONObject) = Lista(
            titulo = j.getString("titulo"),
            nota = j.optString("nota"),
            botao = j.getString("botao"),
            itens = j.getJSONArray("itens").lista {
                Item(
                    it.getString("id"), it.getString("titulo"), it.getString("detalhe"),
                    it.getString("valor"), it.getString("valorNota"),
                )
            },
            vazio = j.getString("vazio"),
        )

        /**
         * The three section objects and sobra are all fetched before construction, so a missing
         * one fails before any item array is parsed.
         */
        fun de(j: JSONObject): VistaEmpresa {
            val r = j.getJSONObject("resultado")
            val c = j.getJSONObject("cobrar")
            val f = j.getJSONObject("fretes")
            // The label and value of sobra come from a nested object and are flattened into two
            // fields of Resultado.
            val sobra = r.getJSONObject("sobra")
            return VistaEmpresa(
                resultado = Resultado(
                    titulo = r.getString("titulo"),
                    mes = r.getString("mes"),
                    atual = r.getBoolean("atual"),
                    anterior = r.getString("anterior"),
                    seguinte = r.getString("seguinte"),
                    mesAtual = r.getString("mesAtual"),
                    linhas = r.getJSONArray("linhas").lista(::linha),
                    sobraRotulo = sobra.getString("rotulo"),
                    sobra = sobra.getString("valor"),
                    nota = r.getString("nota"),
                ),
                cobrar = Cobrar(
                    titulo = c.getString("titulo"),
                    linhas = c.getJSONArray("linhas").lista(::linha),
                    itens = c.getJSONArray("itens").lista(::frete),
                    vazio = c.getString("vazio"),
                ),
                fretes = Fretes(
                    titulo = f.getString("titulo"),
                    mes = f.getString("mes"),
                    botao = f.getString("botao"),
                    itens = f.getJSONArray("itens").lista(::frete),
                    vazio = f.getString("vazio"),
                ),
                clientes = listaDe(j.getJSONObject("clientes")),
                custos = listaDe(j.getJSONObject("custos")),
                desfazer = j.getString("desfazer"),
            )
        }
    }
}
