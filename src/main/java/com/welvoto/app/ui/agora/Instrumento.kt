package com.welvoto.app.ui.agora

import org.json.JSONArray

/**
 * Um instrumento a mostrar: id, ícone, cor, rótulo, valor, classe e lista de
 * notas, cada uma com a sua classe.
 */
data class Instrumento(
    /** Identificador do instrumento. */
    val id: String,
    /** O ícone do instrumento. */
    val icone: String,
    /** A cor, em texto. */
    val cor: String,
    /** O rótulo do instrumento. */
    val rotulo: String,
    /** O valor do instrumento. */
    val valor: String,
    /** A classe do valor; vazia quando não vem no JSON. */
    val classe: String,
    /** As notas do instrumento, cada uma com a sua classe. */
    val notas: List<Nota>,
) {
    /** Uma pequena nota do instrumento, com a sua classe. */
    data class Nota(val texto: String, val classe: String)

    companion object {
        /**
         * Constrói a lista de instrumentos a partir de um array JSON de objetos
         * `{ id, icone, cor, rotulo, valor, classe, notas: [{ texto, classe }] }`;
         * sem array, devolve uma lista vazia.
         */
        fun lista(a: JSONArray?): List<Instrumento> {
            if (a == null) return emptyList()
            // One malformed element makes getJSONObject or a getString below throw JSONException,
            // so the whole list fails, not just that item.
            return (0 until a.length()).map { i ->
                val o = a.getJSONObject(i)
                // notas is required, even if empty; a missing key throws, unlike classe.
                val notasJ = o.getJSONArray("notas")
                Instrumento(
                    id = o.getString("id"),
                    icone = o.getString("icone"),
                    cor = o.getString("cor"),
                    rotulo = o.getString("rotulo"),
                    valor = o.getString("valor"),
                    classe = o.optString("classe"),
                    notas = (0 until notasJ.length()).map { j ->
                        val n = notasJ.getJSONObject(j)
                        // texto is required; a note without classe gets an empty string.
                        Nota(n.getString("texto"), n.optString("classe"))
                    },
                )
            }
        }
    }
}
