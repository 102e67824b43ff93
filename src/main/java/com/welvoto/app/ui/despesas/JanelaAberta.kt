package com.welvoto.app.ui.despesas

import org.json.JSONObject

/** Janela aberta, com o id e os dados. */
data class JanelaAberta(val id: String?, val j: JSONObject)
