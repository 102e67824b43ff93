package com.welvoto.app.ui.despesas

/** Linha com rótulo, detalhe e valor. */
data class Linha(val rotulo: String, val detalhe: String, val valor: String)
