package com.welvoto.app.ui.tempos

import androidx.compose.runtime.DisposableEffectResult

/** Ao sair do ecrã, retira do modelo os callbacks de apagar e de avisar. */

class TemposEcraOnDispose(private val modelo: TemposModelo) : DisposableEffectResult {

    override fun dispose() {

        // Cleared so the model never calls back into a disposed screen.
        modelo.aoApagar = null

        modelo.aoAvisar = null

    }

}
