/*
 * Holds one stop row whose tipo, nome and quando are Compose state, so edits cause recomposition,
 * while id stays fixed.
 */
package com.welvoto.app.ui.viagem

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class LinhaParagem(val id: String?, tipo: String, nome: String, quando: Long?) {
    var tipo by mutableStateOf(tipo)
    var nome by mutableStateOf(nome)
    var quando by mutableStateOf(quando)
}
