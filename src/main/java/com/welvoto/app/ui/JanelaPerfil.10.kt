package com.welvoto.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.ModoConta

/** A janela da conta: entrar, criar conta, mudar de modo ou repor a palavra-passe por código.
 *  O estado vive em [ContaModelo]; aqui só se desenha. */
@Composable
fun JanelaConta(conta: ContaModelo, aoFechar: () -> Unit) {
    // Read once per composition. The e-mail callback tests this copy of enviadoPara, not the field
    // at the moment of typing.
    val modo = conta.modo
    val enviado = conta.enviadoPara
    // The same minimum feeds the password label and every error text, so both always quote one
    // number.
    val minimo = 8
    AlertDialog(
        onDismissRequest = aoFechar,
        confirmButton = {
            Row(
                Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Stays disabled while a request runs, so repeated taps start no second one.
                Botao({ conta.continuar(aoFechar) }, enabled = !conta.aTrabalhar) {
                    Text(
                        stringResource(
                            when {
                                // ESQUECI with a code already sent falls to the last branch, so
                                // one button sends the code and the new password.
                                modo == ModoConta.CRIAR -> R.string.conta_criar
                                modo == ModoConta.ESQUECI && enviado == null ->
                                    R.string.conta_enviar_codigo
                                else -> R.string.conta_entrar
                            }
                        )
                    )
                }
            }
        },
        dismissButton = { TextButton(onClick = aoFechar) { Text(stringResource(R.string.conta_fechar)) } },
        title = { Text(stringResource(R.string.conta_titulo)) },
        text = {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    stringResource(R.string.conta_porque),
                    style = MaterialTheme.typography.bodySmall,
                )
                // No modo «esqueci», enquanto o código não foi enviado, pede-se só o e-mail.
                if (modo == ModoConta.ESQUECI && enviado == null) {
                    Text(
                        stringResource(R.string.conta_esqueci_texto),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                OutlinedTextField(
                    value = conta.email,
                    onValueChange = {
                        conta.email = it
                        // Com o código já enviado, mudar o e-mail volta a pedir o código.
                        if (enviado != null) conta.reenviar()
                    },
                    label = { Text(stringResource(R.string.conta_email)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Once a code is sent, show where it went and ask for it. The resend button clears
                // the sent state like an e-mail edit does.
                if (modo == ModoConta.ESQUECI && enviado != null) {
                    Text(
                        stringResource(R.string.conta_codigo_enviado, enviado),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = conta.codigo,
                        onValueChange = { novo ->
                            conta.codigo = novo.filter(Char::isDigit).take(6)
                        },
                        label = { Text(stringResource(R.string.conta_codigo)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                            imeAction = ImeAction.Next,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    TextButton(conta::reenviar) { Text(stringResource(R.string.conta_reenviar_codigo)) }
                }
                // The password field shows in ENTRAR and CRIAR, and in ESQUECI only once a code
                // was sent. Outside ENTRAR the label asks to choose one and quotes the minimum, so
                // after the code it is the new password.
                if (modo != ModoConta.ESQUECI || enviado != null) {
                    CampoPalavraPasse(
                        valor = conta.palavraPasse,
                        aoMudar = { conta.palavraPasse = it },
                        rotulo = if (modo == ModoConta.ENTRAR) stringResource(R.string.conta_palavra_passe)
                        else stringResource(R.string.conta_palavra_escolher, minimo),
                    )
                }
                // Every error gets the minimum as an argument; a message with no placeholder
                // simply ignores it.
                conta.erro?.let {
                    Text(
                        stringResource(it, minimo),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // ENTRAR leads to both other modes; CRIAR and ESQUECI only lead back to ENTRAR.
                when (modo) {
                    ModoConta.ENTRAR -> {
                        TextButton({ conta.mudarModo(ModoConta.CRIAR) }) {
                            Text(stringResource(R.string.conta_criar_pergunta))
                        }
                        TextButton({ conta.mudarModo(ModoConta.ESQUECI) }) {
                            Text(stringResource(R.string.conta_esqueci))
                        }
                    }
                    ModoConta.CRIAR ->
                        TextButton({ conta.mudarModo(ModoConta.ENTRAR) }) {
                            Text(stringResource(R.string.conta_ja_tenho))
                        }
                    ModoConta.ESQUECI ->
                        TextButton({ conta.mudarModo(ModoConta.ENTRAR) }) {
                            Text(stringResource(R.string.conta_voltar_entrar))
                        }
                }
            }
        },
    )
}
