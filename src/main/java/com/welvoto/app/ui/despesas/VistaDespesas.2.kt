package com.welvoto.app.ui.despesas

import org.json.JSONArray
import org.json.JSONObject

/**
 * Missing "rotulos" or key yields an empty string, not an exception.
 */
fun JSONObject.rotulo(k: String) = optJSONObject("rotulos")?.optString(k).orEmpty()
fun linha(l: JSONObject) = Linha(l.getString("rotulo"), l.getString("detalhe"), l.getString("valor"))
fun <T> JSONArray.lista(f: (JSONObject) -> T) =
    (0 until length()).map { f(getJSONObject(it)) }
/**
 * Entries beyond index 1 in each pair are ignored.
 */
fun JSONArray.pares() =
    (0 until length()).map { getJSONArray(it).let { p -> p.getString(0) to p.getString(1) } }
fun JSONArray.textos() = (0 until length()).map { getString(it) }
