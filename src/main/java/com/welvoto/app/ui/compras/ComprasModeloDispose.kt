package com.welvoto.app.ui.compras

import androidx.compose.runtime.DisposableEffectResult

/** Limpa o aviso do modelo quando o efeito é descartado. */
class ComprasModeloDispose(private val modelo: ComprasModelo) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition; the model then holds no avisar.
        modelo.avisar = null
    }
}
