/*
 * Edits a restaurant note in a dialog. The form starts from the note's saved values and keeps its
 * edits in a state map. On confirm, the six fields and any position read from the device are sent
 * to modelo.guardarRestaurante. The dialog closes only when that call reports no error. The form
 * state, the error and the delete confirmation are all remembered per dados, so they reset when
 * the dialog opens with different data.
 */
package com.welvoto.app.ui.despesas

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import java.util.Locale
import org.json.JSONObject

// Fields of a restaurant note, read from "valores" and saved back in this order.
private val CAMPOS = listOf("nome", "local", "pais", "parque", "avaliacao", "nota")

@Composable
fun JanelaRestaurante(aberta: JanelaAberta, modelo: DespesasModelo, aoFechar: () -> Unit) {
    val dados = aberta.j
    val valores = dados.getJSONObject("valores")
    val rotuloDe = { k: String -> dados.rotulo(k) }
    val lingua = LocalConfiguration.current.locales[0]
    // optString yields "" for a missing key, so every field in CAMPOS starts as a string, never
    // null.
    val campos = remember(dados) { mutableStateMapOf<String, String>().apply { CAMPOS.forEach { put(it, valores.optString(it)) } } }
    // Stays null until the position button succeeds, so saving without pressing it sends
    // JSONObject.NULL as "posicao".
    val posicao = remember(dados) { mutableStateOf<JSONObject?>(null) }
    val aLocalizar = remember(dados) { mutableStateOf(false) }
    val erro = remember(dados) { mutableStateOf<String?>(null) }
    val confirmarApagar = remember(dados) { mutableStateOf(false) }

    // The first entry pairs "" with the "escolhe" label and acts as the empty choice. Each code is
    // shown as its country name in the UI language. For example, "PT" under a Portuguese locale
    // becomes "Portugal". The list is rebuilt when the language changes.
    val paises = remember(dados, lingua) {
        listOf("" to rotuloDe("escolhe")) +
            dados.getJSONArray("paises").textos().map { it to Locale("", it).getDisplayCountry(lingua) }
    }

    // Every field in CAMPOS is written, with "" for any missing value. If the save callback
    // reports an error, the dialog stays open and shows it.
    Janela(
        titulo = dados.getString("titulo"),
        cancelar = dados.getString("cancelar"),
        confirmar = dados.getString("botao"),
        aoFechar = aoFechar,
        aoConfirmar = {
            val f = JSONObject()
            CAMPOS.forEach { f.put(it, campos[it] ?: "") }
            f.put("posicao", posicao.value ?: JSONObject.NULL)
            modelo.guardarRestaurante(aberta.id, f) { e ->
                if (e == null) aoFechar() else erro.value = e
            }
        }
    ) {
        // The "visitas" line is shown only when the text is non-empty.
        dados.optString("visitas").takeIf { it.isNotEmpty() }?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }

        OutlinedTextField(
            value = campos["nome"].orEmpty(),
            onValueChange = { campos["nome"] = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(rotuloDe("nome")) },
            placeholder = { Text(rotuloDe("nome_dica")) },
            singleLine = true
        )
        OutlinedTextField(
            value = campos["local"].orEmpty(),
            onValueChange = { campos["local"] = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(rotuloDe("local")) },
            placeholder = { Text(rotuloDe("local_dica")) },
            singleLine = true
        )

        // Reads the current position and uses its place name and country as hints.
        OutlinedButton(
            enabled = !aLocalizar.value,
            onClick = {
                aLocalizar.value = true
                modelo.usarPosicao { p, nome, pais ->
                    aLocalizar.value = false
                    // With no position, only the error is set and the fields are left alone.
                    // aLocalizar was reset just above, so the button is enabled again.
                    if (p == null) {
                        erro.value = rotuloDe("semPosicao")
                        return@usarPosicao
                    }
                    posicao.value = p
                    // The person's text wins: a hint only fills empty fields.
                    if (campos["local"].isNullOrBlank() && nome != null) campos["local"] = nome
                    if (campos["pais"].isNullOrEmpty() && pais != null) {
                        // A country hint is used only if its code is one of the choices. For
                        // example, "ES" is set only when "ES" is in paises, so the picker never
                        // holds a code it cannot show.
                        if (paises.any { it.first == pais }) campos["pais"] = pais
                    }
                }
            }
        ) { Text(rotuloDe(if (aLocalizar.value) "aLocalizar" else "usarPosicao")) }

        // Escolha may hand back null, which is stored as "", the empty choice.
        Escolha(rotuloDe("pais"), paises, campos["pais"] ?: "") { campos["pais"] = it ?: "" }

        Escolha(rotuloDe("parque"), dados.getJSONArray("parques").pares(), campos["parque"] ?: "") { campos["parque"] = it ?: "" }

        Escolha(rotuloDe("avaliacao"), dados.getJSONArray("avaliacoes").pares(), campos["avaliacao"] ?: "") { campos["avaliacao"] = it ?: "" }

        OutlinedTextField(
            value = campos["nota"].orEmpty(),
            onValueChange = { campos["nota"] = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(rotuloDe("nota")) },
            placeholder = { Text(rotuloDe("nota_dica")) },
            minLines = 2
        )

        // The error stays visible until the dialog closes or a later failure replaces it.
        erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // Only an existing note, one with a non-null id, can be deleted.
        if (aberta.id != null) {
            // Deleting needs a second tap to confirm.
            Text(
                dados.optString("apagarNota"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            OutlinedButton(
                modifier = Modifier.padding(top = 8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                onClick = {
                    if (!confirmarApagar.value) {
                        // The first tap only arms the delete and switches the label to
                        // "apagarConfirmar".
                        confirmarApagar.value = true
                    } else {
                        // The dialog closes right after the delete request, without waiting for
                        // any result.
                        modelo.apagarRestaurante(aberta.id)
                        aoFechar()
                    }
                }
            ) { Text(dados.getString(if (confirmarApagar.value) "apagarConfirmar" else "apagar")) }
        }
    }
}
