package com.welvoto.app.ui.compras

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.tema.coresDasAtividades
import org.json.JSONObject

@Composable
private fun CaixaJuntar(
    onde: String,
    modelo: ComprasModelo,
    nome: MutableState<String>,
    qtd: MutableState<String>,
) {
    val cores = coresDasAtividades()
    // remember keeps the MutableState passed on first composition, so edits here write straight
    // into the caller's state; a different state passed later is ignored.
    var caixaJuntarNome by remember { nome }
    var caixaJuntarQtd by remember { qtd }
    // Recomputed on every recomposition, so the suggestions follow changes in the model.
    val sugestoes = itensUnicos(modelo)
    var caixaJuntarSugestoes by remember { mutableStateOf<List<String>>(emptyList()) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Box(Modifier.weight(0.7f)) {
            OutlinedTextField(
                value = caixaJuntarNome,
                onValueChange = {
                    caixaJuntarNome = it
                    caixaJuntarSugestoes = if (it.isNotBlank()) {
                        // Case-insensitive substring match, so "lei" matches "Leite"; a blank
                        // entry clears the list instead of matching everything.
                        sugestoes.filter { s -> s.contains(it, ignoreCase = true) }
                    } else {
                        emptyList()
                    }
                },
                singleLine = true,
                textStyle = MaterialTheme.typography.bodySmall,
                label = { Text("+ junur item") },
                modifier = Modifier.fillMaxWidth(),
            )
            // The menu is open only while there are matches; dismissing empties the list, so it
            // reopens only on the next edit.
            DropdownMenu(
                expanded = caixaJuntarSugestoes.isNotEmpty(),
                onDismissRequest = { caixaJuntarSugestoes = emptyList() },
            ) {
                for (s in caixaJuntarSugestoes) {
                    DropdownMenuItem(text = { Text(s, style = MaterialTheme.typography.bodySmall) }, onClick = {
                        caixaJuntarQtd = s
                    })
                }
            }
        }
        OutlinedTextField(
            value = caixaJuntarQtd,
            onValueChange = {
                caixaJuntarQtd = it
            },
            singleLine = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text("qtd") },
            modifier = Modifier.weight(0.3f),
        )
        IconButton(onClick = {
            if (caixaJuntarNome.isNotBlank()) {
                modelo.juntar(onde, caixaJuntarNome, caixaJuntarQtd)
                caixaJuntarNome = ""
                caixaJuntarQtd = ""
            }
        }) { Icon(Icons.Filled.Add, contentDescription = "Juntar", tint = cores.verde) }
    }
}

@Composable
private fun CartaoCamiao(c: JSONObject, modelo: ComprasModelo) {
    val cores = coresDasAtividades()
    // getString throws JSONException if "titulo" or "nota" is missing.
    Cartao(c.getString("titulo"), c.getString("nota")) {
        cartaoCamiaoConteudo(c, modelo, cores, this)
    }
}
