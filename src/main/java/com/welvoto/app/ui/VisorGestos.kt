/*
 * Turns pinch and drag gestures into zoom and pan values, written to state holders the caller owns
 * and reads.
 */
package com.welvoto.app.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput

// Zoom limitado entre 1x e 6x; sem zoom o desvio volta a zero.
private fun Modifier.visorGestos(escala: MutableFloatState, desvio: MutableState<Offset>): Modifier =
    pointerInput(Unit) {
        // The Unit key means the detector is not restarted on recomposition.
        detectTransformGestures { _,
            pan, escalaGesto, _ ->
            escala.floatValue = (escala.floatValue * escalaGesto).coerceIn(1f, 6f)
            // Pan accumulates only while zoomed: scale 1.5 with gesture 0.5 gives 0.75, clamped to
            // 1, so the offset resets to zero.
            desvio.value = if (escala.floatValue == 1f) Offset.Zero else desvio.value + pan
        }
    }
