package com.welvoto.app.ui.compras

import org.json.JSONObject

/**
 * Throws JSONException when the item has no "id", before reaching modelo.
 */
private fun cartaoCamiaoAbrirArtigo(modelo: ComprasModelo, item: JSONObject) { val id = item.getString("id"); modelo.abrirArtigo("camiao", id) }

private fun cartaoCamiaoAcabou(modelo: ComprasModelo, item: JSONObject) { val id = item.getString("id"); modelo.acabou(id) }
