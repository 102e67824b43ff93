package com.welvoto.app.ui.agora

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import com.welvoto.app.WelvotoApp

// Ao pausar ou descartar o ecrã, desliga o velocímetro.
class DesligarVelocimetro(private val scope: LifecycleResumePauseEffectScope, private val app: WelvotoApp) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Called on both pause and dispose, so leaving the screen either way switches the speedometer
     * off.
     */
    override fun runPauseOrOnDisposeEffect() {
        app.velocimetro.desligar()
    }
}
