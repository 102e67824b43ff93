/*
 * Turns the server's JSON for the trip dialog into an immutable VistaJanelaViagem. The companion's
 * de reads the top-level object and its "rotulos" and "valores" children. It hands attachments to
 * TextosAnexos.de and the optional "tipo" block to a private extension, which builds Tipo and one
 * PorTipo per type. Required keys are read with get*, which throw JSONException when missing;
 * optional keys use opt* with defaults, so payloads without tipo, paragens or the extra flags
 * still parse.
 */
package com.welvoto.app.ui.viagem

import com.welvoto.app.anexos.TextosAnexos
import org.json.JSONArray
import org.json.JSONObject

/** Dados do diálogo de viagem, lidos do JSON enviado pelo servidor. */
data class VistaJanelaViagem(
    val novo: Boolean,
    val titulo: String,
    val botao: String,
    val cancelar: String,
    val rotulos: Map<String, String>,
    val textos: Map<String, String>,  // "origem", "destino", "km_previstos", …
    val partida: Long,
    val descarga: Long?,
    val emEquipa: Boolean,
    val adr: Boolean,
    val anexos: TextosAnexos,
    val combinado: Boolean = false,
    // Nulo quando o JSON não traz "tipo".
    val tipo: Tipo? = null,
    val idaVolta: Boolean = false,
    // Vazia quando o JSON não traz "paragens".
    val paragens: List<Paragem> = emptyList(),
    val ltflow: Boolean = false,
) {
    /** O rótulo de [chave], ou "" se o servidor não o mandou. */
    fun r(chave: String): String = rotulos[chave] ?: ""

    /** O tipo de transporte, as opções e o que muda com cada escolha. */
    data class Tipo(
        val valor: String,
        val perfil: String,
        val opcoes: List<Pair<String, String>>, // valor, texto
        val porTipo: Map<String, PorTipo>,
        val topo: Boolean = false,
    )

    /**
     * Looked up in Tipo.porTipo by a type value; holds what the dialog changes when that type is
     * chosen.
     */
    data class PorTipo(
        val passageiros: Boolean,
        /** Nomes de campos a esconder. */
        val esconder: Set<String>,
        /** Rótulos a trocar. */
        val rotulos: Map<String, String>,
        val notaDescarga: String,
        val idaVolta: Boolean = false,
    )

    /** Paragem da viagem. */
    data class Paragem(
        // Nulo quando o JSON não traz id.
        val id: String?,
        val tipo: String,
        val nome: String,
        val quando: Long?,
    )

    /**
     * Every key listed here ends up in textos, as "" when "valores" lacks it, because optString
     * falls back to an empty string; keys not listed are ignored.
     */
    companion object {
        /** Os campos de texto lidos de "valores". */
        val CAMPOS = listOf("origem", "destino", "regresso",
            "km_previstos", "km_inicio", "referencia",
            "matricula_trator", "matricula_reboque", "mercadoria", "temperatura",
            "valor_viagem")

        /**
         * Throws JSONException as soon as a required key is missing or has the wrong type, so no
         * partial view is returned.
         */
        fun de(j: JSONObject): VistaJanelaViagem {
            val r = j.getJSONObject("rotulos")
            // Inside "valores", partida, em_equipa and adr are required; descarga may be JSON
            // null, and isNull also treats a missing key as null.
            val v = j.getJSONObject("valores")
            // For each stop, an id or quando that is missing or null becomes null, and a stop
            // without tipo is read as "descarga".
            return VistaJanelaViagem(
                novo = j.getBoolean("novo"),
                titulo = j.getString("titulo"),
                botao = j.getString("botao"),
                cancelar = j.getString("cancelar"),
                rotulos = r.keys().asSequence().associateWith { r.getString(it) },
                textos = CAMPOS.associateWith { v.optString(it) },
                partida = v.getLong("partida"),
                descarga = if (v.isNull("descarga")) null else v.getLong("descarga"),
                emEquipa = v.getBoolean("em_equipa"),
                adr = v.getBoolean("adr"),
                anexos = TextosAnexos.de(j.getJSONObject("anexos")),
                combinado = j.optBoolean("combinado", false),
                tipo = j.optJSONObject("tipo")?.tipo(),
                idaVolta = v.optBoolean("ida_volta", false),
                paragens = v.optJSONArray("paragens")?.let { a ->
                    (0 until a.length()).map { a.getJSONObject(it) }.map { p ->
                        Paragem(
                            id = if (p.isNull("id")) null else p.optString("id"),
                            tipo = p.optString("tipo", "descarga"),
                            nome = p.optString("nome"),
                            quando = if (p.isNull("quando")) null else p.getLong("quando"),
                        )
                    }
                } ?: emptyList(),
                ltflow = v.optBoolean("ltflow", false),
            )
        }

        /**
         * Here opcoes and porTipo are required, valor defaults to "" and perfil to "mercadorias".
         */
        private fun JSONObject.tipo(): Tipo {
            val op: JSONArray = getJSONArray("opcoes")
            val por = getJSONObject("porTipo")
            return Tipo(
                valor = optString("valor"),
                perfil = optString("perfil", "mercadorias"),
                opcoes = (0 until op.length()).map {
                    val o = op.getJSONObject(it)
                    // Each option keeps its array order; its value may be absent and becomes "",
                    // but texto is required.
                    o.optString("valor") to o.getString("texto")
                },
                porTipo = por.keys().asSequence().associateWith {
                    // Each key of porTipo yields one PorTipo. Inside it, esconder and rotulos are
                    // required, while passageiros and idaVolta default to false.
                    val p = por.getJSONObject(it)
                    val esc = p.getJSONArray("esconder")
                    val rot = p.getJSONObject("rotulos")
                    // Repeated names in esconder collapse into one entry through toSet.
                    PorTipo(
                        passageiros = p.optBoolean("passageiros"),
                        esconder = (0 until esc.length()).map { i -> esc.getString(i) }.toSet(),
                        rotulos = rot.keys().asSequence().associateWith { c -> rot.getString(c) },
                        notaDescarga = p.optString("notaDescarga"),
                        idaVolta = p.optBoolean("idaVolta", false),
                    )
                },
                topo = optBoolean("topo", false),
            )
        }
    }
}
