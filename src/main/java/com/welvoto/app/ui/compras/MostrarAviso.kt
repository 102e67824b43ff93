package com.welvoto.app.ui.compras

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/** Fecha o aviso que estiver à mostra, mostra o novo e, se a ação for tocada, desfaz. */
internal suspend fun mostrarAviso(
    avisos: SnackbarHostState,
    aviso: String,
    desfazerIsto: (() -> Unit)?,
    desfazer: String?,
) {
    // showSnackbar waits behind a visible snackbar; dismissing it first shows the new aviso at
    // once.
    avisos.currentSnackbarData?.dismiss()
    val r = avisos.showSnackbar(
        message = aviso,
        actionLabel = if (desfazerIsto != null) desfazer else null,
        duration = SnackbarDuration.Short,
    )
    // Timeout or dismissal never runs the undo.
    if (r == SnackbarResult.ActionPerformed) desfazerIsto?.invoke()
}
