package com.welvoto.app.ui.compras

import org.json.JSONObject

/** Janela de compras aberta, com os dados. */
data class JanelaCompras(
    val qual: String,
    val onde: String?,
    val id: String?,
    val j: JSONObject,
)
