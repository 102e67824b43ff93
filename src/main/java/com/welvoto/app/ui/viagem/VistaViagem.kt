/*
 * Turns a server JSON response into an immutable tree of data classes for the trip view. The
 * companion's de reads the card, the expense block, the undo text and the optional Folhas 56 list,
 * and passes any in-progress trip object to emCurso, which builds its route, lines, clients,
 * documents, next trips and steps. Keys read with get* are required, and the parse throws a
 * JSONException when one is absent or has the wrong type. Blocks read with opt* fall back to null,
 * an empty block or a default value.
 */
package com.welvoto.app.ui.viagem

import com.welvoto.app.ui.despesas.Linha
import com.welvoto.app.ui.despesas.VistaGastos
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.linha
import org.json.JSONObject

/**
 * A view "Viagem", lida da resposta do servidor: o cartao da viagem, os gastos, o texto de
 * desfazer e as Folhas 56.
 */
data class VistaViagem(
    val cartao: Cartao,
    val gastos: VistaGastos?,
    val desfazer: String,
    /** Null quando a resposta nao traz "folhas56". */
    val folhas56: Folhas56? = null,
) {
    /**
     * Built only when the response contains a "folhas56" object.
     */
    data class Folhas56(val titulo: String, val nota: String, val itens: List<Folha56>)

    /** Uma viagem da lista das Folhas 56; [docId] pode vir null. */
    data class Folha56(
        val viagemId: String, val docId: String?, val titulo: String, val sub: String,
        val anexos: Int, val semFolha: Boolean,
    )

    /**
     * Built from the required "cartao" object; viagem is filled only when that object carries a
     * "viagem" object.
     */
    data class Cartao(val titulo: String, val emCurso: String, val sem: String, val nova: String,
        /** Null quando a resposta nao traz viagem em curso. */
        val viagem: EmCurso?)

    data class ASeguir(val titulo: String, val nota: String, val itens: List<Proxima>)

    data class Proxima(val rota: String, val sub: String)

    data class Clientes(val titulo: String, val itens: List<Cliente>)

    /**
     * lat and lng are read independently, so one may be null while the other holds a value.
     */
    data class Cliente(val titulo: String, val sub: String, val procura: String,
        /** Null quando a resposta nao traz coordenada. */
        val lat: Double?, val lng: Double?)

    data class Documentos(val titulo: String, val vazio: String, val juntar: String,
        val itens: List<Documento>,
        val folha: AvisoFolha? = null)

    data class AvisoFolha(val texto: String, val fonte: String, val grave: Boolean)

    /**
     * Here anexos is required (getInt), unlike Folha56, where a missing count becomes 0.
     */
    data class Documento(val id: String, val titulo: String, val nota: String, val anexos: Int)

    /** Um passo do percurso. */
    data class Etapa(val chave: String, val nome: String, val texto: String,
        val feita: Boolean, val marcar: Boolean)

    /** A viagem em curso: percurso, linhas, clientes, documentos e as accoes. */
    data class EmCurso(
        val rota: String,
        val linhas: List<Linha>,
        val depoisDescarga: String,
        val clientes: Clientes,
        val documentos: Documentos,
        val editar: String,
        val terminar: String,
        val aSeguir: ASeguir,
        /** Opcional: vazio quando a resposta nao o traz. */
        val percurso: List<Etapa> = emptyList(),
        val feito: String = "",
        val feitoAviso: String = "",
    )

    companion object {
        // Throws JSONException if "cartao", any of its four strings, or "desfazer" is missing; a
        // missing "gastos" or "folhas56" object simply yields null.
        fun de(j: JSONObject): VistaViagem {
            val cr = j.getJSONObject("cartao")
            val cartao = Cartao(
                cr.getString("titulo"), cr.getString("emCurso"), cr.getString("sem"),
                cr.getString("nova"),
                cr.optJSONObject("viagem")?.let { emCurso(it) },
            )
            return VistaViagem(cartao, j.optJSONObject("gastos")?.let { VistaGastos.de(it) },
                j.getString("desfazer"),
                j.optJSONObject("folhas56")?.let {
                    // In each item, isNull covers both an absent docId and an explicit JSON null,
                    // so both give Kotlin null; a missing anexos reads as 0 and a missing semFolha
                    // as false.
                    Folhas56(it.getString("titulo"), it.getString("nota"),
                        it.getJSONArray("itens").lista { t ->
                            Folha56(t.getString("viagemId"),
                                if (t.isNull("docId")) null else t.getString("docId"),
                                t.getString("titulo"), t.getString("sub"),
                                t.optInt("anexos"), t.optBoolean("semFolha"))
                        })
                })
        }

        // Called only when the card carries a "viagem" object. "documentos", "clientes" and their
        // item arrays, "rota", "linhas", "depoisDescarga", "editar" and "terminar" are required.
        // "feito" and "feitoAviso" become empty strings when absent.
        private fun emCurso(v: JSONObject): EmCurso {
            val d = v.getJSONObject("documentos")
            val c = v.getJSONObject("clientes")
            // Returns null when the key is missing or holds JSON null; otherwise it uses
            // getDouble, which throws if the value cannot be read as a number.
            fun num(o: JSONObject, k: String) = if (o.isNull(k)) null else o.getDouble(k)
            return EmCurso(v.getString("rota"), v.getJSONArray("linhas").lista(::linha),
                v.getString("depoisDescarga"),
                Clientes(c.getString("titulo"), c.getJSONArray("itens").lista { t ->
                    Cliente(t.getString("titulo"), t.getString("sub"), t.getString("procura"),
                        num(t, "lat"), num(t, "lng"))
                }),
                Documentos(d.getString("titulo"), d.getString("vazio"), d.getString("juntar"),
                    d.getJSONArray("itens").lista { t ->
                        Documento(t.getString("id"), t.getString("titulo"),
                            t.getString("nota"), t.getInt("anexos"))
                    },
                    d.optJSONObject("folha")?.let {
                        // A missing "grave" counts as false.
                        AvisoFolha(it.getString("texto"), it.getString("fonte"),
                            it.optBoolean("grave"))
                    }),
                v.getString("editar"), v.getString("terminar"),
                // Sem "aSeguir" na resposta, fica um bloco vazio.
                v.optJSONObject("aSeguir")?.let {
                    ASeguir(it.getString("titulo"), it.getString("nota"),
                        it.getJSONArray("itens").lista { t ->
                            Proxima(t.getString("rota"), t.getString("sub"))
                        })
                } ?: ASeguir("", "", emptyList()),
                v.optJSONArray("percurso")?.let {
                    // With no "percurso" array the list stays empty; in each step chave and nome
                    // are required, a missing texto becomes an empty string, and missing feita or
                    // marcar flags become false.
                    it.lista { t ->
                        Etapa(t.getString("chave"), t.getString("nome"), t.optString("texto"),
                            t.optBoolean("feita"), t.optBoolean("marcar"))
                    }
                } ?: emptyList(),
                v.optString("feito"), v.optString("feitoAviso"),
            )
        }
    }
}
