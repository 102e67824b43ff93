package com.welvoto.app.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.conta.ContaModelo

// Dialog for choosing a new password; shows a toast and closes once the change succeeds.
@Composable
private fun JanelaPalavraPasse(conta: ContaModelo, aoFechar: () -> Unit) {
    var nova by remember { mutableStateOf("") }
    // Passed to both the label and the error text, so both cite the same minimum length.
    val minimo = 8
    // Resolved here because stringResource only works during composition, and the success callback
    // runs later, outside it.
    val mudada = stringResource(R.string.conta_palavra_mudada)
    // Captured during composition for the same reason, so the callback can show the toast.
    val contexto = LocalContext.current
    // OK stays disabled while conta.aTrabalhar is set, so a change can't be resent meanwhile.
    AlertDialog(
        onDismissRequest = aoFechar,
        confirmButton = {
            Botao(
                onClick = { conta.mudarPalavraPasse(nova) { Toast.makeText(contexto, mudada, Toast.LENGTH_SHORT).show(); aoFechar() } },
                habilitado = !conta.aTrabalhar,
            ) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = { TextButton(onClick = aoFechar) { Text(stringResource(android.R.string.cancel)) } },
        title = { Text(stringResource(R.string.conta_palavra_titulo)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                CampoPalavraPasse(valor = nova, aoMudar = { nova = it }, rotulo = stringResource(R.string.conta_palavra_escolher, minimo))
                conta.erro?.let { Text(stringResource(it, minimo), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}
