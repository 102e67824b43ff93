package com.welvoto.app.ui.empresa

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
    // Fecha o aviso anterior antes de mostrar o novo
    avisos.currentSnackbarData?.dismiss()
    // Suspends until dismissed, timed out or tapped; only tapping the action counts as undone.
    // If the screen leaves first, the deletion stands: aoFim(false).
    val desfeito = try {
        avisos.showSnackbar(aviso, desfazer, duration = SnackbarDuration.Long) ==
            SnackbarResult.ActionPerformed
    } catch (e: CancellationException) { aoFim(false); throw e }
    if (desfeito) desfazerIsto()
    // Called on every outcome, after any undo.
    aoFim(desfeito)
}
