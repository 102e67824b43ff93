package com.welvoto.app.ui.tempos

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

suspend fun mostrarAvisoDesfazer(avisos: SnackbarHostState, aviso: String, v: VistaTempos, desfazer: () -> Unit) {
    // Dismiss any showing snackbar so this one appears at once instead of queuing.
    avisos.currentSnackbarData?.dismiss()
    val r = avisos.showSnackbar(aviso, actionLabel = v.desfazer, duration = SnackbarDuration.Long)
    // Undo runs only when the action is tapped, not on timeout.
    if (r == SnackbarResult.ActionPerformed) desfazer()
}
