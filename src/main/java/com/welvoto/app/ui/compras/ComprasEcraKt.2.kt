package com.welvoto.app.ui.compras

import org.json.JSONObject

// Opens the outbound trip of an expense card.
private fun JSONObject.aoIda(modelo: ComprasModelo) { modelo.abrirIda(this.getString("id")) }
