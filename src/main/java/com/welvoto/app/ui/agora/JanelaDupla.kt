package com.welvoto.app.ui.agora

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization

import com.welvoto.app.conta.ErroDaConta
import com.welvoto.app.conta.Sincronizacao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.tema.coresDasAtividades

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Janela da dupla. Dois caminhos: convidar um colega (gera o código dele) ou entrar com o código
 * de um colega. Com a dupla ligada, só dá pra desligar. Os textos vêm de `sinc.janelaDupla`.
 */
@Composable
fun JanelaDupla(sinc: Sincronizacao, aoFechar: () -> Unit, aoAvisar: (String) -> Unit) {
    val ambito = rememberCoroutineScope()
    var codigoCriado by remember { mutableStateOf<String?>(null) }
    var textos by remember { mutableStateOf<JSONObject?>(null) }
    var codigo by remember { mutableStateOf("") }
    var erro by remember { mutableStateOf("") }
    var ocupado by remember { mutableStateOf(false) }

    // Keyed on codigoCriado, so the texts reload once a code is created and the invite note can
    // show it.
    LaunchedEffect(codigoCriado) { textos = sinc.janelaDupla(codigoCriado) }
    // Until the texts arrive nothing is drawn.
    val j = textos ?: return
    // The pair counts as linked when "ligado" is present and not null. This choice sets both the
    // confirm button label and the body.
    val ligado = !j.isNull("ligado")

    Janela(
        j.getString("titulo"),
        j.getString("cancelar"),
        j.getString(if (ligado) "desligar" else "ligarBotao"),
        aoFechar,
        {
            if (ligado) {
                rodar(ambito, { ocupado }, { ocupado = it }, { erro = it }, sinc) {
                    // The window closes only after leaving succeeds. On an ErroDaConta it stays
                    // open with the message.
                    sinc.sairDaDupla(); aoAvisar(sinc.aviso(null, "desligou")); aoFechar()
                }
            } else {
                // Drops everything but letters and digits, then uppercases, so "ab-12 cd34"
                // becomes "AB12CD34", which passes the 8-character check.
                val limpo = codigo.replace("[^A-Za-z0-9]".toRegex(), "").uppercase()
                if (limpo.length != 8) {
                    // Código com tamanho errado: só mostra o aviso.
                    ambito.launch { erro = sinc.aviso(null, "codigo") }
                    return@Janela
                }
                rodar(ambito, { ocupado }, { ocupado = it }, { erro = it }, sinc) {
                    sinc.aceitarConvite(limpo); aoAvisar(sinc.aviso(null, "ligou")); aoFechar()
                }
            }
        },
    ) {
        Text(j.getString("comoFunciona"), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

        if (ligado) {
            // Na dupla: não dá pra entrar em outra dupla sem sair desta antes.
            Text(j.getString("ligado"), style = MaterialTheme.typography.bodyLarge)
        } else {
            // Jeito 1: convidar (gera o código).
            Text(j.getString("convidarTitulo"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Selecionável pra poder copiar/colar em outro app.
            SelectionContainer { Text(j.getString("convidarNota"), style = MaterialTheme.typography.bodyLarge) }
            // Once a code exists this button is gone, so only one code is requested per opening.
            if (codigoCriado == null) {
                BotaoSec(
                    onClick = { rodar(ambito, { ocupado }, { ocupado = it }, { erro = it }, sinc) { codigoCriado = sinc.convidarColega() } },
                    enabled = !ocupado,
                ) { Text(j.getString("criarCodigo")) }
            }

            // Jeito 2: aceitar (cola o código do colega).
            Text(j.getString("aceitarTitulo"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = codigo,
                onValueChange = { codigo = it.take(12) },
                label = { Text(j.getString("codigo")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, autoCorrectEnabled = false),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        if (erro.isNotEmpty()) {
            Text(erro, style = MaterialTheme.typography.bodyMedium, color = coresDasAtividades().vermelho)
        }
    }
}

/**
 * Roda uma operação numa corrotina com "ocupado" ligado e erro mostrado na tela.
 * Não faz nada se já houver uma em andamento.
 */
private fun rodar(
    ambito: CoroutineScope,
    estaOcupado: () -> Boolean,
    setOcupado: (Boolean) -> Unit,
    setErro: (String) -> Unit,
    sinc: Sincronizacao,
    acao: suspend () -> Unit,
) {
    // Blocks a second tap while one operation runs.
    if (estaOcupado()) return
    setOcupado(true)
    // Clears the previous message before the new attempt.
    setErro("")
    ambito.launch {
        try {
            acao()
        } catch (e: ErroDaConta) {
            setErro(sinc.aviso(e))
        } finally {
            // Clears ocupado even on other exceptions or cancellation. Only ErroDaConta becomes an
            // on-screen message.
            setOcupado(false)
        }
    }
}
