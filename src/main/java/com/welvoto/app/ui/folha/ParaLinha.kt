package com.welvoto.app.ui.folha

import com.welvoto.app.ui.despesas.Linha
import com.welvoto.app.ui.despesas.linha

import org.json.JSONObject

// Referência a [linha], usada no cartão da folha para converter cada JSON numa linha.
internal val paraLinha: (JSONObject) -> Linha = ::linha
