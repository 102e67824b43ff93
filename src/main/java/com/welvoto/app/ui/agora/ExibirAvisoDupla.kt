package com.welvoto.app.ui.agora

import androidx.compose.material3.SnackbarHostState

// Mostra uma mensagem simples numa barra breve, sem botão de ação.
suspend fun SnackbarHostState.exibirAvisoDupla(texto: String) {
    // The default duration is Short; suspends until the bar closes, queuing behind others.
    showSnackbar(message = texto)
}
