package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.Botao

// Confirmation dialog: the help title, its texts, a confirm button and a cancel button.
@Composable
private fun Pergunta(
    a: VistaTempos.Ajuda,
    cancelar: String,
    aoFechar: () -> Unit,
    aoConfirmar: () -> Unit,
) {
    // Tapping outside, pressing back and the cancel button all call aoFechar, so they behave
    // alike; each entry of a.textos gets its own line, spaced 8dp apart.
    AlertDialog(
        onDismissRequest = aoFechar,
        title = { Text(a.titulo) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { a.textos.forEach { Text(it) } } },
        confirmButton = { Botao(aoConfirmar) { Text(a.botao) } },
        dismissButton = { TextButton(onClick = aoFechar) { Text(cancelar) } },
    )
}
