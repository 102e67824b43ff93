package com.welvoto.app.ui.agora

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

// Mostra cada aviso recebido numa barra (Snackbar) longa, sem botão de ação.
internal class ColetorAvisos(private val avisos: SnackbarHostState) :
    FlowCollector<String> {
    /**
     * showSnackbar suspends until the bar closes, so the flow hands over the next notice only
     * afterwards.
     */
    override suspend fun emit(texto: String) {
        avisos.showSnackbar(
            message = texto,
            actionLabel = null,
            withDismissAction = false,
            duration = SnackbarDuration.Long,
        )
    }
}
