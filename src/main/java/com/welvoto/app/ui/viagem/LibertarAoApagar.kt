/*
 * Clears the model's aoApagar callback when a Compose disposable effect is disposed.
 */
package com.welvoto.app.ui.viagem

import androidx.compose.runtime.DisposableEffectResult

private class LibertarAoApagar(private val modelo: ViagemModelo) : DisposableEffectResult {
    override fun dispose() {
        modelo.aoApagar = null
    }
}
