package com.welvoto.app.ui

import android.app.ActivityManager
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.ContaModelo
import java.text.DateFormat

@Composable
private fun BlocoConta(conta: ContaModelo) {
    val sessao by conta.sessao.collectAsState()
    var aEntrar by remember { mutableStateOf(false) }
    var confirmarSaida by remember { mutableStateOf(false) }
    var mudarPalavra by remember { mutableStateOf(false) }
    // Holds the email captured when deletion was requested, so the dialog keeps showing it even if
    // the session goes null meanwhile.
    var apagarDe by remember { mutableStateOf<String?>(null) }
    var apagada by remember { mutableStateOf(false) }
    val contexto = LocalContext.current

    Seccao(R.string.conta_titulo)
    // Copied into a local val because a delegated property can't be smart-cast after the null
    // check.
    val sessaoAtual = sessao
    if (sessaoAtual != null) {
        val app = LocalContext.current.applicationContext as WelvotoApp
        val sincronizacao = app.sincronizacao
        val estado by sincronizacao.estado.collectAsState()
        // With no last sync, the "not yet" text is shown; formatSameDayTime shows only the time
        // for today and the date otherwise.
        val ultima = estado.ultima?.let {
            stringResource(
                R.string.conta_ultima,
                DateUtils.formatSameDayTime(it, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT),
            )
        } ?: stringResource(R.string.conta_ainda_nao)
        Text(
            stringResource(R.string.conta_ligado, sessaoAtual.email) + " · " +
                if (estado.aSincronizar) stringResource(R.string.conta_a_sincronizar)
                else ultima,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Hidden while a sync runs, so an old error doesn't appear beside the in-progress text.
        if (estado.erro != null && !estado.aSincronizar) {
            Nota(R.string.conta_erro_sincronizar)
        }
        if (estado.recusadas > 0) {
            Text(
                stringResource(R.string.conta_recusadas, estado.recusadas),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Remembered per sincronizacao so recomposition doesn't make a new lambda.
            BotaoSec(
                onClick = remember(sincronizacao) { { sincronizacao.agendar(0L) } },
                ativo = !estado.aSincronizar,
            ) {
                Text(stringResource(R.string.conta_sincronizar))
            }
            // Signing out is blocked while the account is busy.
            BotaoSec(
                onClick = { confirmarSaida = true },
                ativo = !conta.aTrabalhar,
            ) {
                Text(stringResource(R.string.conta_sair))
            }
        }
        // Clears any earlier error before the password dialog opens.
        TextButton(onClick = remember(conta) { { conta.limparErro(); mudarPalavra = true } }) {
            Text(stringResource(R.string.conta_mudar_palavra))
        }
        // Keyed on sessaoAtual so the lambda captures the current session's email, not a stale
        // one.
        TextButton(onClick = remember(conta, sessaoAtual) {
            {
                // Clears any earlier error so the delete dialog doesn't open showing it.
                conta.limparErro()
                apagarDe = sessaoAtual.email
            }
        }) {
            Text(stringResource(R.string.conta_apagar), color = MaterialTheme.colorScheme.error)
        }
    } else {
        Nota(R.string.conta_porque)
        Botao(onClick = { aEntrar = true }) {
            Text(stringResource(R.string.conta_entrar))
        }
    }

    if (aEntrar) JanelaConta(conta) { aEntrar = false }
    if (mudarPalavra) JanelaPalavraPasse(conta) { mudarPalavra = false }
    if (confirmarSaida) {
        AlertDialog(
            onDismissRequest = { confirmarSaida = false },
            title = { Text(stringResource(R.string.conta_sair)) },
            text = { Text(stringResource(R.string.conta_sair_texto)) },
            confirmButton = {
                Botao(
                    onClick = remember(conta) {
                        {
                            conta.sair()
                            confirmarSaida = false
                        }
                    },
                ) {
                    Text(stringResource(R.string.conta_sair_ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmarSaida = false }) {
                    Text(stringResource(R.string.cancelar))
                }
            },
        )
    }
    // Local copy so the null check smart-casts; the delegated property alone can't be.
    val email = apagarDe
    if (email != null) {
        // Enquanto a conta está a trabalhar, a janela não se fecha.
        AlertDialog(
            onDismissRequest = remember(conta) { { if (!conta.aTrabalhar) apagarDe = null } },
            title = { Text(stringResource(R.string.conta_apagar)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(stringResource(R.string.conta_apagar_texto, email))
                    conta.erro?.let {
                        Text(
                            stringResource(it, 8),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = remember(conta) {
                        {
                            // apagarDe and apagada change only inside the callback given to
                            // apagar, so the dialog stays open until that callback runs.
                            conta.apagar {
                                apagarDe = null
                                apagada = true
                            }
                        }
                    },
                    enabled = !conta.aTrabalhar,
                ) {
                    Text(
                        stringResource(R.string.conta_apagar_ok),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { apagarDe = null },
                    enabled = !conta.aTrabalhar,
                ) {
                    Text(stringResource(R.string.cancelar))
                }
            },
        )
    }
    // Checked outside the session branch, so this dialog still shows after the session is gone.
    if (apagada) {
        // Limpa todos os dados locais da app, o que também a fecha.
        val apagar: () -> Unit = remember(contexto) {
            { contexto.getSystemService(ActivityManager::class.java).clearApplicationUserData() }
        }
        // Dismissing and confirming both run the same wipe, so there is no way to leave the dialog
        // with local data kept.
        AlertDialog(
            onDismissRequest = apagar,
            title = { Text(stringResource(R.string.conta_apagada)) },
            text = { Text(stringResource(R.string.conta_apagada_texto)) },
            confirmButton = {
                Botao(onClick = apagar) {
                    Text(stringResource(R.string.conta_apagar_rasto))
                }
            },
        )
    }
}
