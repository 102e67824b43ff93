package com.welvoto.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.welvoto.app.ui.rota.RotaModelo

/**
 * dispose() runs when the effect leaves composition or its keys change, disconnecting the route.
 */
private fun DesligarRotaEfeito(rota: RotaModelo): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        rota.desligar()
    }
}
