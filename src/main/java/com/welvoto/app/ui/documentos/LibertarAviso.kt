package com.welvoto.app.ui.documentos

import androidx.compose.runtime.DisposableEffectResult

// Larga o aviso do modelo quando o ecrã sai da composição
class LibertarAviso(private val modelo: DocumentosModelo) : DisposableEffectResult {
    override fun dispose() {
        // Nulls avisar so the model keeps nothing from the disposed screen.
        modelo.avisar = null
    }
}
