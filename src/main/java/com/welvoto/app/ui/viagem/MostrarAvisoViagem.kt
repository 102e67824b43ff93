/*
 * Shows a long snackbar with an undo action, runs the undo callback if it is tapped, then tells
 * aoFim whether undo happened.
 */
package com.welvoto.app.ui.viagem

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

private suspend fun mostrarAvisoViagem(
    avisos: SnackbarHostState,
    aviso: String,
    desfazer: String,
    desfazerIsto: () -> Unit,
    aoFim: (Boolean) -> Unit,
) {
    // Dismissing any visible snackbar first keeps this one from waiting in the queue behind it.
    avisos.currentSnackbarData?.dismiss()
    val resultado = avisos.showSnackbar(aviso, desfazer, duration = SnackbarDuration.Long)
    val desfeito = resultado == SnackbarResult.ActionPerformed
    if (desfeito) desfazerIsto()
    aoFim(desfeito)
}
