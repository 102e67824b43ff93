package com.welvoto.app.ui.folha

import androidx.compose.runtime.DisposableEffectResult

// Resultado do `onDispose`: ao sair do ecrã, tira ao modelo o canal de avisos.
class LibertarAviso(private val modelo: FolhaModelo) : DisposableEffectResult {
    /**
     * Stops the model posting notices once the screen leaves composition.
     */
    override fun dispose() { modelo.avisar = null }
}
