package com.welvoto.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** Janela de formulário em ecrã inteiro: título, cancelar e confirmar no topo fixo, e o
 *  [conteudo] a rolar por baixo. Voltar atrás ou tocar fora fecha sem guardar. */
@Composable
fun Janela(
    titulo: String,
    cancelar: String,
    confirmar: String,
    aoFechar: () -> Unit,
    aoConfirmar: () -> Unit,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
                Row(
                    Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(titulo, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                    TextButton(aoFechar) { Text(cancelar) }
                    Botao(aoConfirmar) { Text(confirmar) }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = conteudo,
                )
            }
        }
    }
}

/** Caixa de marcar com o seu texto; tocar na linha toda também marca. */
@Composable
fun Caixa(texto: String, marcado: Boolean, aoMudar: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { aoMudar(!marcado) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(marcado, aoMudar)
        Text(texto, style = MaterialTheme.typography.bodyLarge)
    }
}

/** Realça o campo que veio da leitura de uma foto, até o utilizador o mudar. */
@Composable
fun Lido(lido: Boolean, conteudo: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxWidth()
            .background(if (lido) corLido() else Color.Transparent, RoundedCornerShape(4.dp))
    ) { conteudo() }
}

/** Cores de um campo de texto: o fundo fica realçado enquanto o valor for o lido da foto. */
@Composable
fun coresDoCampo(lido: Boolean): TextFieldColors {
    val fundo = if (lido) corLido() else Color.Transparent
    return OutlinedTextFieldDefaults.colors(focusedContainerColor = fundo, unfocusedContainerColor = fundo)
}
