package com.welvoto.app.ui.folha

import org.json.JSONObject

// A janela de uma folha: qual é, o fim (opcional), os dados em JSON e uma
// [chave] opcional.
data class JanelaFolha(val qual: String, val fim: String?, val j: JSONObject, val chave: String? = null)
