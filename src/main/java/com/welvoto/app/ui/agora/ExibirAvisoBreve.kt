package com.welvoto.app.ui.agora

import androidx.compose.material3.SnackbarHostState

// Mostra uma mensagem simples numa barra breve, sem botão de ação.
suspend fun SnackbarHostState.exibirAvisoBreve(texto: String) {
    // Returns only after the bar closes; waits behind any bar already shown.
    showSnackbar(message = texto)
}
