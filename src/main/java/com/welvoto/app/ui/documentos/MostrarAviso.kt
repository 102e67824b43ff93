package com.welvoto.app.ui.documentos

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CancellationException

// Mostra o aviso com a ação "desfazer"; se o utilizador a usar, desfaz, e no fim indica se foi desfeito
internal suspend fun mostrarAviso(
    avisos: SnackbarHostState,
    aviso: String,
    desfazer: String,
    desfazerIsto: () -> Unit,
    aoFim: (Boolean) -> Unit,
) {
    // Dismiss the snackbar still showing so this one is not queued behind it.
    avisos.currentSnackbarData?.dismiss()
    val desfeito = try {
        avisos.showSnackbar(aviso, desfazer, duration = SnackbarDuration.Long) ==
            SnackbarResult.ActionPerformed
    } catch (e: CancellationException) { aoFim(false); throw e }
    if (desfeito) desfazerIsto()
    // Runs after every outcome, with false on timeout, dismissal or the screen leaving.
    aoFim(desfeito)
}
