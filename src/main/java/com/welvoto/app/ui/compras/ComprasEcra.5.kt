package com.welvoto.app.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * getString throws if "id" is absent or null.
 */
private fun artigoCarrinho(modelo: ComprasModelo, a: JSONObject) {
    modelo.carrinho(a.getString("id"))
}

private fun artigoAbrir(modelo: ComprasModelo, a: JSONObject) {
    modelo.abrirArtigo("lista", a.getString("id"))
}

/**
 * Caixa de «juntar»: nome e quantidade, com sugestões de artigos
 * à medida que se escreve o nome.
 */
@Composable
private fun CaixaJuntar(onde: String, rotulo: String, qtdRotulo: String, modelo: ComprasModelo) {
    // remember keeps these across recomposition but not across configuration changes.
    val nome = remember { mutableStateOf("") }
    val qtd = remember { mutableStateOf("") }
    val sugestoes = remember { mutableStateOf<List<String>>(emptyList()) }
    // Keyed on the name text, so each keystroke cancels the previous run and starts a new one. A
    // blank name clears the suggestions without asking the model.
    LaunchedEffect(nome.value) {
        if (nome.value.isBlank()) sugestoes.value = emptyList()
        else modelo.sugestoes(nome.value) { sugestoes.value = it }
    }
    // Rebuilt only when modelo or onde changes. It holds the state objects rather than their
    // values, so juntarCaixa reads the current name and quantity at call time. Both Done actions
    // and the button share it.
    val juntar = remember(modelo, onde) { { juntarCaixa(modelo, onde, nome, qtd) } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = nome.value,
                onValueChange = { nome.value = it },
                modifier = Modifier.weight(1f),
                label = { Text(rotulo) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { juntar() }),
            )
            OutlinedTextField(
                value = qtd.value,
                onValueChange = { qtd.value = it },
                modifier = Modifier.width(84.dp),
                label = { Text(qtdRotulo) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { juntar() }),
            )
            FilledIconButton(
                onClick = juntar,
                // O botão só de ícone recebe o rótulo da caixa para leitores de ecrã.
                modifier = Modifier.semantics { contentDescription = rotulo },
            ) { Icon(Icons.Default.Add, contentDescription = null) }
        }
        // The chip row is composed only while there are suggestions, and it wraps onto extra
        // lines.
        if (sugestoes.value.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                sugestoes.value.forEach { s ->
                    AssistChip(onClick = { escolherSugestao(s, qtd) }, label = { Text(s) })
                }
            }
        }
    }
}
