/*
 * Shows the snackbars queued in the given SnackbarHostState, each as a default Material 3
 * Snackbar, using the caller's modifier plus fixed padding.
 */
package com.welvoto.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Mostra avisos breves (snackbars) com margem.
@Composable
fun AvisosRapidos(estado: SnackbarHostState, modifier: Modifier = Modifier) {
    // Padding goes after the caller's modifier, so it applies inside any size or position the
    // caller set.
    SnackbarHost(
        estado,
        modifier.padding(horizontal = 12.dp, vertical = 14.dp)
    ) { dados -> Snackbar(dados) }
}
