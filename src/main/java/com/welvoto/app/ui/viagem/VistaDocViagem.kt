/*
 * Holds the texts, type options and current values for one trip document form, built from a single
 * JSON object by de.
 */
package com.welvoto.app.ui.viagem

import com.welvoto.app.anexos.TextosAnexos
import org.json.JSONObject

data class VistaDocViagem(
    val id: String?,
    val novo: Boolean,
    val titulo: String,
    val rota: String,
    val botao: String,
    val cancelar: String,
    val apagar: String,
    val apagarConfirmar: String,
    val rotulos: Map<String, String>,
    val tipos: List<Pair<String, String>>,
    val tipo: String,
    val nota: String,
    val anexos: List<JSONObject>,
    val textos: TextosAnexos,
    val viagemId: String? = null,
) {
    /**
     * Looks up a label, giving an empty string for an unknown key instead of null.
     */
    fun r(chave: String): String = rotulos[chave].orEmpty()

    companion object {
        // Required keys are read with getString, getBoolean and getJSONObject, so a missing key
        // throws JSONException; labels come from rotulos, and current values and attachments come
        // from valores.
        fun de(id: String?, j: JSONObject): VistaDocViagem {
            val r = j.getJSONObject("rotulos")
            val v = j.getJSONObject("valores")
            val tipos = j.getJSONArray("tipos")
            val anexos = v.getJSONArray("anexos")
            return VistaDocViagem(
                id = id,
                novo = j.getBoolean("novo"),
                titulo = j.getString("titulo"),
                rota = j.getString("rota"),
                botao = j.getString("botao"),
                cancelar = j.getString("cancelar"),
                apagar = j.getString("apagar"),
                apagarConfirmar = j.getString("apagarConfirmar"),
                rotulos = buildMap {
                    r.keys().forEach { put(it, r.getString(it)) }
                },
                tipos = (0 until tipos.length()).map { i ->
                    val item = tipos.getJSONObject(i)
                    // Each tipos entry becomes a (valor, texto) pair, kept in array order.
                    item.getString("valor") to item.getString("texto")
                },
                tipo = v.getString("tipo"),
                nota = v.getString("nota"),
                anexos = (0 until anexos.length()).map { anexos.getJSONObject(it) },
                textos = TextosAnexos.de(j.getJSONObject("anexos")),
                viagemId = j.takeIf { !it.isNull("viagemId") }?.optString("viagemId")
                    ?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
