/*
 * Copies the listed names from j's "valores" object into observable Compose state, for get/set
 * editing and export back to a JSONObject.
 */
package com.welvoto.app.ui.empresa

import androidx.compose.runtime.mutableStateMapOf
import org.json.JSONObject

// Estado dos valores de um formulário, indexados pelo nome do campo
internal class Campos(j: JSONObject, nomes: List<String>) {
    val v = mutableStateMapOf<String, String>()

    init {
        val vals = j.getJSONObject("valores")
        // Missing names start as empty strings via optString.
        nomes.forEach { v[it] = vals.optString(it) }
    }

    operator fun get(k: String) = v[k].orEmpty()

    operator fun set(k: String, valor: String) {
        v[k] = valor
    }

    fun json() = JSONObject().apply { v.forEach { (k, x) -> put(k, x) } }
}
