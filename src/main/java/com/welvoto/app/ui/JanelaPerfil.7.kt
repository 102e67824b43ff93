package com.welvoto.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.Sessao

/**
 * Account block of the profile window: the dialogs for signing in, changing the
 * password, deleting the account and signing out.
 */
@Composable
fun BlocoConta(
    conta: ContaModelo,
    onSessaoTerminada: () -> Unit,
) {
    var aEntrar by remember { mutableStateOf(false) }
    var confirmarSaida by remember { mutableStateOf(false) }
    var mudarPalavra by remember { mutableStateOf(false) }
    // Non-null while the delete confirmation is shown.
    var apagarDe by remember { mutableStateOf<String?>(null) }
    var apagada by remember { mutableStateOf(false) }
    val sessao by conta.sessao.collectAsState()

    if (apagada) {
        AlertDialog(
            onDismissRequest = onSessaoTerminada,
            confirmButton = { TextButton(onClick = onSessaoTerminada) { Text("OK") } },
            title = { Text("Conta apagada", color = Metalico) },
            text = {
                Text("A conta e todos os dados na Nuvem foram removidos. Os registos do telemóvel ficaram e não vão la sincronizar.", color = Cinzento)
            },
        )
        // Once the account is deleted, only this notice is composed. The sign-in, password and
        // sign-out dialogs below stay hidden until onSessaoTerminada leaves the block.
        return
    }

    if (aEntrar) {
        JanelaEntrar(
            conta = conta,
            onFechar = {
                aEntrar = false
                conta.recomecar()
            },
        )
    }

    if (mudarPalavra) {
        // When the session is not a Sessao.Conta, this returns from the whole block. The delete
        // and sign-out dialogs below are then not composed in that pass either.
        val email = (sessao as? Sessao.Conta)?.email ?: return
        AlertDialog(
            onDismissRequest = {
                mudarPalavra = false
                conta.limparErro()
            },
            confirmButton = {
                CampoTrabalho(
                    texto = "Mudar a palavra-passe",
                    aTrabalhar = conta.aTrabalhar,
                    onClick = {
                        conta.enviarEmailMudarPalavra()
                        mudarPalavra = false
                    },
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        mudarPalavra = false
                        conta.limparErro()
                    },
                    enabled = !conta.aTrabalhar,
                ) { Text("Cancelar") }
            },
            title = { Text("Mudar a palavra-passe", color = Metalico) },
            text = {
                Text("Enviamos um email de recuperacao para $email. Siga o link para escolher uma palavra-passe nova e volte a entrar.", color = Cinzento)
            },
        )
    }

    apagarDe?.let {
        AlertDialog(
            onDismissRequest = { apagarDe = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        conta.apagarConta {
                            // Both flags change only inside the callback handed to apagarConta, so
                            // the confirmation stays open until that callback runs.
                            apagarDe = null
                            apagada = true
                        }
                    },
                    enabled = !conta.aTrabalhar,
                ) { Text("Apagar", color = Alerta) }
            },
            dismissButton = {
                TextButton(
                    onClick = { apagarDe = null },
                    enabled = !conta.aTrabalhar,
                ) { Text("Cancelar") }
            },
            title = { Text("Apagar a conta?", color = Metalico) },
            text = {
                Text(
                    "Vai ser apagada a conta e todos os turnos e quilometros na Nuvem, de todos os dispositivos. Esta acao nao se pode desfazer.",
                    color = Cinzento,
                )
            },
        )
    }

    if (confirmarSaida) {
        AlertDialog(
            onDismissRequest = { confirmarSaida = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        conta.sair()
                        onSessaoTerminada()
                    },
                    enabled = !conta.aTrabalhar,
                ) { Text("Sair e apagar", color = Alerta) }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        conta.desligar()
                        onSessaoTerminada()
                    }
                ) { Text("Sair e manter") }
            },
            title = { Text("Sair da conta", color = Metalico) },
            text = {
                Text(
                    "A conta fica desligada neste telemovel. Os turnos e quilometros ja na Nuvem mantem-se.",
                    color = Cinzento,
                )
            },
        )
    }
}

/** Shows a progress indicator while the account is busy, otherwise the action button. */
@Composable
private fun CampoTrabalho(texto: String, aTrabalhar: Boolean, onClick: () -> Unit) {
    // Swapping the button for a spinner while the account is busy prevents a second click from
    // starting the action again.
    if (aTrabalhar) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp))
    } else {
        TextButton(onClick = onClick) { Text(texto, color = Laranja) }
    }
}
