package com.welvoto.app.ui.agora

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

// Mostra o aviso numa barra longa com o botão de desfazer da vista; se o
// condutor tocar no botão, chama aoDesfazer.
suspend fun SnackbarHostState.exibirAvisoComAcao(aviso: String, vista: VistaAgora, aoDesfazer: () -> Unit) {
    // Fecha o aviso em curso antes de mostrar o novo.
    currentSnackbarData?.dismiss()
    val desfazer = vista.desfazer
    // Without the dismiss above, this call would queue behind the current bar.
    val r = showSnackbar(
        message = aviso,
        actionLabel = desfazer,
        withDismissAction = false,
        duration = SnackbarDuration.Long,
    )
    // A timeout or replacement by a newer notice gives Dismissed, so aoDesfazer never runs then.
    if (r == SnackbarResult.ActionPerformed) {
        aoDesfazer()
    }
}
