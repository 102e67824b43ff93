/*
 * Shows an update dialog driven by an Atualizacoes object: it asks once for a check in the
 * language of the first configured locale, then observes its nova and progresso flows as state.
 * When nova holds a version, the dialog shows the notes and offers to install or postpone. Install
 * uses the store flow with an activity-result launcher when the version has a loja, and otherwise
 * runs instalar in a coroutine. progresso drives the state: null means idle, 0 or more means
 * downloading and locks the buttons and dismissal, and -1 shows an error.
 */
package com.welvoto.app.atualizar

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.Botao
import kotlinx.coroutines.launch

/**
 * Janela que avisa quando há atualização. Verifica uma vez, no idioma da app, e,
 * se houver versão nova, mostra as notas e o botão para instalar — pela loja, se
 * vier de uma, ou descarregando o APK e instalando-o.
 */
@Composable
fun JanelaAtualizacao(atualizacoes: Atualizacoes) {
    val lingua = LocalConfiguration.current.locales[0].language
    // The Unit key runs the check only when the composable enters composition, not on
    // recomposition or a later locale change.
    LaunchedEffect(Unit) { atualizacoes.verificar(lingua) }

    val versao by atualizacoes.nova.collectAsState()
    val progresso by atualizacoes.progresso.collectAsState()
    val escopo = rememberCoroutineScope()
    // The launcher hands the store's IntentSender flow to instalarDaPlay; its result is ignored.
    val abrirInstalacao = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { /* concluído ou cancelado pelo sistema; sem ação */ }

    // While nova is null, nothing is drawn.
    versao?.let { v ->
        val p = progresso
        // Enquanto descarrega, a janela não se deixa fechar nem adiar.
        val aDescarregar = p != null && p >= 0
        // Dismissing by tapping outside or pressing back calls adiar, the same as the Depois
        // button, unless a download is running.
        AlertDialog(
            onDismissRequest = { if (!aDescarregar) atualizacoes.adiar() },
            confirmButton = {
                Botao(
                    enabled = !aDescarregar,
                    onClick = {
                        if (v.loja != null) atualizacoes.instalarDaPlay(v, abrirInstalacao)
                        else escopo.launch { atualizacoes.instalar(v) }
                    },
                ) { Text(stringResource(R.string.atualizacao_atualizar)) }
            },
            dismissButton = {
                TextButton(
                    enabled = !aDescarregar,
                    onClick = { atualizacoes.adiar() },
                ) { Text(stringResource(R.string.atualizacao_depois)) }
            },
            title = {
                Text(
                    if (v.loja != null)
                        stringResource(R.string.atualizacao_titulo_loja)
                    else
                        stringResource(R.string.atualizacao_titulo, v.nome),
                )
            },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(stringResource(R.string.atualizacao_texto))
                    if (v.notas.isNotEmpty()) {
                        Text(
                            v.notas,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Progress is read as a percentage, so p = 45 gives 0.45 on the bar. The text
                    // formats the same number.
                    if (p != null && p >= 0) {
                        LinearProgressIndicator(
                            progress = { p / 100f },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(stringResource(R.string.atualizacao_a_descarregar, p))
                    }
                    // -1 indica que o download falhou
                    if (p == -1) {
                        Text(
                            stringResource(R.string.atualizacao_erro),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            },
        )
    }
}
