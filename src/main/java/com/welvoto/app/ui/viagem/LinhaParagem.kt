package com.welvoto.app.ui.viagem

import androidx.compose.runtime.mutableStateOf

/**
 * id is fixed; tipo, nome and quando are Compose state, so edits recompose.
 */
private class LinhaParagem(val id: String?, tipo: String, nome: String, quando: Long?) {
    var tipo by mutableStateOf(tipo)
    var nome by mutableStateOf(nome)
    var quando by mutableStateOf(quando)
}
