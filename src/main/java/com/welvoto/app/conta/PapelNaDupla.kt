package com.welvoto.app.conta

import org.json.JSONObject

/**
 * O papel na dupla, lido do JSON do motor.
 */
data class PapelNaDupla(
    val camiao: Boolean,
    val vista: Vista?,
    /** O objeto `camiao` do motor, em JSON, quando vem. */
    val doCamiao: String? = null,
    /** O bloco `gerir`, quando vem. */
    val gerir: Gerir? = null,
) {
    data class Vista(val titulo: String, val nota: String, val ligado: Boolean)
    data class Gerir(val texto: String, val nota: String)

    companion object {
        /**
         * camiao is true whenever the key is present and not JSON null, even if it is not an
         * object; doCamiao is then null.
         */
        fun de(j: JSONObject) = PapelNaDupla(
            camiao = !j.isNull("camiao"),
            vista = j.optJSONObject("vista")?.let {
                // getString and getBoolean throw JSONException if a present block lacks a field.
                Vista(
                    titulo = it.getString("titulo"),
                    nota = it.getString("nota"),
                    ligado = it.getBoolean("ligado"),
                )
            },
            doCamiao = j.optJSONObject("camiao")?.toString(),
            gerir = j.optJSONObject("gerir")?.let {
                Gerir(
                    texto = it.getString("texto"),
                    nota = it.getString("nota"),
                )
            },
        )
    }
}
