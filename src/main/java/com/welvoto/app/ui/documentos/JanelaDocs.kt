/*
 * Pairs a JSONObject with two strings, the second nullable.
 */
package com.welvoto.app.ui.documentos

import org.json.JSONObject

data class JanelaDocs(val qual: String, val chave: String?, val j: JSONObject)
