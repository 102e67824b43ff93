/*
 * Shows a dialog for setting a day type over a date range, with its labels, type choices and
 * starting values read from the JSON object. The local state is recreated whenever a different
 * object is passed. Each change of type or range asks the model for a fill warning. Confirming
 * sends all fields to the model, and the dialog closes only when the model reports no error.
 */
package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.welvoto.app.ui.Caixa
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.empresa.CampoData

import org.json.JSONObject

@Composable
fun JanelaTipoDia(j: JSONObject, modelo: TemposModelo, aoFechar: () -> Unit) {
    val rotulos = j.getJSONObject("rotulos")
    // Each entry of "tipos" is a two-element array read as key then display text, so ["a","B"]
    // becomes "a" to "B".
    val tipos = j.getJSONArray("tipos").let { arr ->
        (0 until arr.length()).map { val p = arr.getJSONArray(it); p.getString(0) to p.getString(1) }
    }
    var tipo by remember(j) { mutableStateOf(j.getString("tipo")) }
    var de by remember(j) { mutableStateOf(j.getString("de")) }
    var ate by remember(j) { mutableStateOf(j.getString("ate")) }
    var nota by remember(j) { mutableStateOf(j.getString("notaDia")) }
    var preencher by remember(j) { mutableStateOf(true) }
    var notaPreencher by remember(j) { mutableStateOf("") }
    var erro by remember(j) { mutableStateOf<String?>(null) }

    // Recalcula o aviso de preenchimento sempre que muda o tipo ou o intervalo
    LaunchedEffect(tipo, de, ate) {
        // A null warning is stored as an empty string, which hides the checkbox and makes the fill
        // flag false when saving.
        modelo.espacosTipoDia(tipo, de, ate) { aviso -> notaPreencher = aviso ?: "" }
    }

    Janela(j.getString("titulo"), j.getString("cancelar"), j.getString("botao"),
        aoFechar, {
            // Filling is requested only while the box is ticked and a warning is showing; a
            // returned error stays on screen instead of closing.
            modelo.guardarTipoDia(tipo, de, ate, nota, preencher && notaPreencher.isNotEmpty()) { e ->
                if (e == null) aoFechar() else erro = e
            }
        }) {
        Text(j.getString("nota"), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
        // A cleared choice becomes an empty string rather than null.
        Escolha(rotulos.getString("tipo"), tipos.map { (chave, texto) -> chave to texto }, tipo) { tipo = it ?: "" }
        CampoData(rotulos.getString("de"), de) { data ->
            de = data
            // The dates are compared as strings, so picking a start after the current end moves
            // the end to that same date.
            if (ate < data) ate = data
        }
        CampoData(rotulos.getString("ate"), ate, rotulos.getString("ateNota")) { data -> ate = data }
        // The note is cut to its first 200 characters on every edit.
        OutlinedTextField(nota, { nota = it.take(200) }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(rotulos.getString("nota")) })
        if (notaPreencher.isNotEmpty()) {
            Caixa(rotulos.getString("preencher"), preencher) { marcado -> preencher = marcado }
            Text(notaPreencher, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
