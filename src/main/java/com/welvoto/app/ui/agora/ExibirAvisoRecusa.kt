package com.welvoto.app.ui.agora

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

// Mostra o texto numa barra breve, sem botão de ação.
suspend fun SnackbarHostState.exibirAvisoRecusa(texto: String) {
    // Returns only after the bar closes; waits behind any bar already showing.
    showSnackbar(
        message = texto,
        actionLabel = null,
        withDismissAction = false,
        duration = SnackbarDuration.Short,
    )
}
