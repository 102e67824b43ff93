/*
 * Holds text strings read from JSON: the factory copies nine required string fields by name and
 * turns the nested ler object into a key-to-string map.
 */
package com.welvoto.app.anexos

import org.json.JSONException
import org.json.JSONObject

data class TextosAnexos(
    val digitalizar: String,
    val foto: String,
    val ficheiro: String,
    val nota: String,
    val aGuardar: String,
    val grande: String,
    val falhou: String,
    val naoEsta: String,
    val tirar: String,
    val ler: Map<String, String>,
) {
    companion object {
        @Throws(JSONException::class)
        fun de(j: JSONObject): TextosAnexos {
            // getJSONObject throws JSONException unless ler is present as an object, and getString
            // throws for an absent key, so one missing entry fails the whole build; an empty ler
            // object gives an empty map.
            val ler = j.getJSONObject("ler")
            return TextosAnexos(
                j.getString("digitalizar"),
                j.getString("foto"),
                j.getString("ficheiro"),
                j.getString("nota"),
                j.getString("aGuardar"),
                j.getString("grande"),
                j.getString("falhou"),
                j.getString("naoEsta"),
                j.getString("tirar"),
                ler.keys().asSequence().associateWith { ler.getString(it) },
            )
        }
    }
}
