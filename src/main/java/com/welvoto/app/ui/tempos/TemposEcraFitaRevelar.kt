package com.welvoto.app.ui.tempos

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Animates to 1 (fully revealed) over 750 ms, suspending until it finishes or is cancelled.
 */
suspend fun fitaRevelar(revelar: Animatable<Float, AnimationVector1D>) {
    revelar.animateTo(1f, tween(750, easing = FastOutSlowInEasing))
}
