package com.welvoto.app.ui.tempos

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun mostrarAviso(avisos: SnackbarHostState, aviso: String) {
    avisos.currentSnackbarData?.dismiss()
    // An empty message only clears the current snackbar.
    if (aviso.isNotEmpty()) avisos.showSnackbar(aviso, duration = SnackbarDuration.Long)
}
