package com.welvoto.app.ui.folha

import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import org.json.JSONObject

private fun readTipo(tipoDelegate: MutableState<String>): String = tipoDelegate.value
private fun writeTipo(tipoDelegate: MutableState<String>, value: String) { tipoDelegate.value = value }
private fun readPeriodo(periodoDelegate: MutableState<String>): String = periodoDelegate.value
private fun writePeriodo(periodoDelegate: MutableState<String>, value: String) { periodoDelegate.value = value }
private fun readEstado(estadoDelegate: MutableState<String>): String = estadoDelegate.value
private fun writeEstado(estadoDelegate: MutableState<String>, value: String) { estadoDelegate.value = value }
private fun readAFazer(aFazerDelegate: MutableState<Boolean>): Boolean = aFazerDelegate.value
private fun writeAFazer(aFazerDelegate: MutableState<Boolean>, value: Boolean) { aFazerDelegate.value = value }
private fun readPronto(prontoDelegate: MutableState<Ficheiro?>): Ficheiro? = prontoDelegate.value
private fun writePronto(prontoDelegate: MutableState<Ficheiro?>, value: Ficheiro?) { prontoDelegate.value = value }
private fun readCartao(cartaoDelegate: MutableState<JSONObject?>): JSONObject? = cartaoDelegate.value
private fun writeCartao(cartaoDelegate: MutableState<JSONObject?>, value: JSONObject?) { cartaoDelegate.value = value }
private fun readFormatoDoCartao(formatoDoCartaoDelegate: MutableState<String>): String = formatoDoCartaoDelegate.value
private fun writeFormatoDoCartao(formatoDoCartaoDelegate: MutableState<String>, value: String) { formatoDoCartaoDelegate.value = value }

// Saves the prepared file to the chosen location; on failure the status shows the "falhou" text.
private fun guardarEmUri(modelo: FolhaModelo, prontoDelegate: MutableState<Ficheiro?>, j: JSONObject, estadoDelegate: MutableState<String>, uri: Uri?) {
    val f by prontoDelegate
    val alvo = uri
    // The delegate is read once here, so the null check and the save use the same file.
    val pedido = f
    // With no target or no prepared file, nothing is saved and the status is left unchanged.
    if (alvo == null || pedido == null) return
    modelo.guardarEm(pedido, alvo) { ok ->
        if (ok.not()) writeEstado(estadoDelegate, j.getString("falhou"))
    }
}

// Answers are ignored when the period or format changed while the lock was being checked.
private fun escolherFormato(
    modelo: FolhaModelo,
    periodoDelegate: MutableState<String>,
    formatoDoCartaoDelegate: MutableState<String>,
    cartaoDelegate: MutableState<JSONObject?>,
    prontoDelegate: MutableState<Ficheiro?>,
    estadoDelegate: MutableState<String>,
    formato: String,
    aoPoder: (() -> Unit)?,
) {
    val p = readPeriodo(periodoDelegate)
    // The format is stored before the lock check starts, so the check above can tell a newer
    // choice apart.
    writeFormatoDoCartao(formatoDoCartaoDelegate, formato)
    modelo.cadeado(p, formato) { c ->
        if (readPeriodo(periodoDelegate) == p && readFormatoDoCartao(formatoDoCartaoDelegate) == formato) {
            val cartao = c
            writeCartao(cartaoDelegate, cartao)
            // A non-null card clears the prepared file and the status text. A null card only calls
            // aoPoder, if one was given.
            if (cartao != null) {
                writePronto(prontoDelegate, null)
                writeEstado(estadoDelegate, "")
            }
            else aoPoder?.invoke()
        }
    }
}

@Composable
private fun janelaExportarFechar(aoFechar: () -> Unit, j: JSONObject) {
    TextButton(onClick = aoFechar) { Text(j.getString("fechar")) }
}
