/*
 * Holds the six text strings of the end-trip dialog, built from one JSON object whose keys map
 * one-to-one onto the fields.
 */
package com.welvoto.app.ui.viagem

import org.json.JSONException
import org.json.JSONObject

/** Frases do diálogo "terminar viagem". */
data class VistaTerminar(
    val titulo: String, val rota: String, val kmFim: String, val opcional: String,
    val botao: String, val cancelar: String,
) {
    companion object {
        /**
         * getString throws when a key is absent, so one missing key fails the whole build rather
         * than leaving a field empty.
         */
        @Throws(JSONException::class)
        fun de(j: JSONObject) = VistaTerminar(
            titulo = j.getString("titulo"),
            rota = j.getString("rota"),
            kmFim = j.getString("km_fim"),
            opcional = j.getString("opcional"),
            botao = j.getString("botao"),
            cancelar = j.getString("cancelar"),
        )
    }
}
