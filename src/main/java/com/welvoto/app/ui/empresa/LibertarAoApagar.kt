package com.welvoto.app.ui.empresa

import androidx.compose.runtime.DisposableEffectResult

// Larga o aviso de apagamento do modelo quando o ecrã sai da composição
class LibertarAoApagar(private val modelo: EmpresaModelo) : DisposableEffectResult {
    override fun dispose() {
        // Nulls aoApagar so the model keeps nothing from the disposed screen.
        modelo.aoApagar = null
    }
}
