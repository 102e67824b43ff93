/*
 * Shows the editing dialogs for a document or an archived file, each driven by the JSONObject in
 * `a.j`. Each dialog keeps its edit state under `remember(j)`, so opening different data starts
 * fresh. It builds an attachment box through `modelo.caixa`, whose reading callback fills only
 * fields the user has not touched. Saving goes through `modelo.guardarDocumento` or
 * `modelo.guardarArquivo`: a null error confirms the box and closes, and any other result is shown
 * as `erro`. Cancel and delete both call `caixa.cancelar()` before closing.
 */
package com.welvoto.app.ui.documentos

import android.app.DatePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.Lido
import com.welvoto.app.ui.corLido
import com.welvoto.app.ui.coresDoCampo
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.pares
import com.welvoto.app.ui.despesas.rotulo
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONObject

/** As janelas dos documentos, conforme a que [a] pede. */
@Composable
fun JanelaDosDocumentos(a: JanelaDocs, modelo: DocumentosModelo, aoFechar: () -> Unit) {
    // Any other value of `qual` shows nothing.
    when (a.qual) {
        "documento" -> JanelaDocumento(a, modelo, aoFechar)
        "arquivo" -> JanelaArquivo(a, modelo, aoFechar)
    }
}

/** Um campo de data: abre o calendário ao tocar e mostra o dia como dd/MM/yyyy. */
@Composable
private fun CampoDia(
    rotulo: String,
    valor: String,
    nota: String = "",
    lido: Boolean = false,
    aoMudar: (String) -> Unit,
) {
    // Expects the ISO form that `LocalDate.toString()` produces. An empty or invalid value gives
    // null, so the field shows blank and the picker opens on today.
    val data = runCatching { LocalDate.parse(valor) }.getOrNull()
    val contexto = LocalContext.current
    val c = MaterialTheme.colorScheme
    val breve = data?.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")).orEmpty()

    // A nota só aparece por baixo do campo quando não está vazia.
    val sufixo: (@Composable () -> Unit)? = if (nota.isNotEmpty()) { { Text(nota) } } else null

    // A highlighted background marks a value that was filled by reading rather than typed.
    val fundo = if (lido) corLido() else Color.Transparent
    // The field is disabled so that a tap reaches the `clickable` modifier instead of starting
    // text input. These disabled colours keep it looking like a normal field.
    val cores = OutlinedTextFieldDefaults.colors(
        disabledTextColor = c.onSurface,
        disabledContainerColor = fundo,
        disabledBorderColor = c.outline,
        disabledTrailingIconColor = c.onSurfaceVariant,
        disabledLabelColor = c.onSurfaceVariant,
        disabledSupportingTextColor = c.onSurfaceVariant,
    )

    OutlinedTextField(
        value = breve,
        onValueChange = {},
        enabled = false,
        readOnly = true,
        label = { Text(rotulo) },
        // Botão para limpar a data, só quando há uma.
        trailingIcon = { if (valor.isNotEmpty()) TextButton(onClick = { aoMudar("") }) { Text("✕") } },
        supportingText = sufixo,
        colors = cores,
        modifier = Modifier.fillMaxWidth().clickable {
            // Months are 0-based in `DatePickerDialog`, so one is subtracted going in and added
            // back in the callback.
            val base = data ?: LocalDate.now()
            DatePickerDialog(contexto, { _, ano, mes, dia -> aoMudar(LocalDate.of(ano, mes + 1, dia).toString()) },
                base.year, base.monthValue - 1, base.dayOfMonth).show()
        },
    )
}

/** Botão de apagar que pede confirmação ao primeiro toque. */
@Composable
private fun BotaoApagar(j: JSONObject, aoApagar: () -> Unit) {
    // Keyed by `j`, so the confirmation resets when the dialog gets new data. The first tap only
    // changes the label to `apagarConfirmar`; the second tap calls `aoApagar`.
    var confirmar by remember(j) { mutableStateOf(false) }
    OutlinedButton(
        onClick = { if (!confirmar) confirmar = true else aoApagar() },
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        modifier = Modifier.padding(top = 8.dp),
    ) { Text(j.getString(if (confirmar) "apagarConfirmar" else "apagar")) }
}

@Composable
private fun JanelaDocumento(a: JanelaDocs, modelo: DocumentosModelo, aoFechar: () -> Unit) {
    val j = a.j
    val r = { k: String -> j.rotulo(k) }
    val novo = j.getBoolean("novo")

    // All state is keyed by `j`, so reopening with another document discards unsaved edits.
    var tipoNovo by remember(j) { mutableStateOf(j.getString("tipo")) }
    var nome by remember(j) { mutableStateOf(j.getString("nome")) }
    var validade by remember(j) { mutableStateOf(j.getString("validade")) }
    // A JSON null here hides the date field entirely. An empty string keeps the field but leaves
    // it without a date.
    var codigo95 by remember(j) { mutableStateOf(if (j.isNull("codigo95")) null else j.optString("codigo95")) }
    var nascimento by remember(j) { mutableStateOf(if (j.isNull("nascimento")) null else j.optString("nascimento")) }
    var cartaDesde by remember(j) { mutableStateOf(if (j.isNull("carta_desde")) null else j.optString("carta_desde")) }
    var erro by remember(j) { mutableStateOf<String?>(null) }
    // Linhas da revalidação: o texto e, se houver, a data que se pode usar.
    var linhas by remember(j) { mutableStateOf<List<Pair<String, String?>>>(emptyList()) }
    // `tocados` holds fields the user changed, and reading never overwrites them. `lidos` holds
    // fields filled by reading, which are shown highlighted; any user edit removes the field from
    // `lidos` through `mexeu`.
    val tocados = remember(j) { mutableStateListOf<String>() }
    val lidos = remember(j) { mutableStateListOf<String>() }
    val mexeu: (String) -> Unit = { k -> if (k !in tocados) tocados += k; lidos -= k }

    val lida = j.getBoolean("lida")
    val textos = remember(j) { TextosAnexos.de(j.getJSONObject("textos")) }
    // For an existing document the type is the key, so `a.chave` must be non-null whenever `novo`
    // is false.
    val qual = { if (novo) tipoNovo else a.chave!! }
    // Built once per `j`. The context lambda reads `qual()` and `nome` each time it runs, so it
    // sends the current choice. Types starting with "outro" are sent as "outro", and the trimmed
    // name is added only if it is not blank. The callback returns how many fields it filled.
    val (caixa, leitura) = remember(j) {
        modelo.caixa(
            j.getJSONArray("anexos").lista { it },
            textos,
            if (lida) "validade" else null,
            { JSONObject().put("documento", qual().let { t -> if (t.startsWith("outro")) "outro" else t })
                .apply { if (nome.isNotBlank()) put("nome", nome.trim()) } },
        ) { campos ->
            var postos = 0
            // `validade` is overwritten only while the user has not edited it.
            if (campos.has("validade") && "validade" !in tocados) {
                validade = campos.getString("validade"); lidos += "validade"; postos++
            }
            // `codigo95` is filled only when its field exists (non-null) and is untouched.
            if (campos.has("codigo95") && codigo95 != null && "codigo95" !in tocados) {
                codigo95 = campos.getString("codigo95"); lidos += "codigo95"; postos++
            }
            postos
        }
    }

    // Runs once per `j`. It does nothing when the box offers no reader (`leitura` is null).
    LaunchedEffect(j) {
        // Se for pedido, lê ao abrir as fotos já anexadas e as que vêm da carta.
        if (j.getBoolean("lerAoAbrir") && leitura != null) {
            (j.getJSONArray("anexos").lista { it } + j.getJSONArray("daCarta").lista { it })
                .filter { Anexos.eFoto(it) }.forEach { leitura.juntou(it) }
        }
    }

    // Recalcula as linhas da revalidação sempre que mudam as datas.
    if (j.getBoolean("revalidacao")) {
        // Restarts on every change of the three dates, cancelling the previous run. Missing dates
        // are sent as empty strings, and the result replaces `linhas`.
        LaunchedEffect(validade, nascimento, cartaDesde) {
            modelo.revalidacao(a.chave!!, JSONObject()
                .put("validade", validade).put("nascimento", nascimento ?: "").put("carta_desde", cartaDesde ?: "")) { linhas = it }
        }
    }

    // Any change in the number of attachments clears the last save error.
    LaunchedEffect(caixa.lista.size) { erro = null }

    // Attachment changes are discarded before the dialog closes.
    val cancelar = { caixa.cancelar(); aoFechar() }
    Janela(
        j.getString("titulo"),
        j.getString("cancelar"),
        j.getString("botao"),
        cancelar,
        {
            // `a.chave` is null for a new document. Null dates are saved as empty strings.
            modelo.guardarDocumento(a.chave, JSONObject()
                .put("tipo", tipoNovo).put("nome", nome).put("validade", validade)
                .put("codigo95", codigo95 ?: "").put("nascimento", nascimento ?: "").put("carta_desde", cartaDesde ?: "")
                .put("anexos", caixa.json())) { e ->
                if (e == null) { caixa.confirmar(); aoFechar() } else erro = e
            }
        },
    ) {
        // A null choice keeps the current type.
        if (novo) Escolha(r("qual"), j.getJSONArray("tipos").pares(), tipoNovo) { tipoNovo = it ?: tipoNovo }
        // The name field appears only for "proprio" data, either when editing or when the new type
        // is "outro". Input over 60 characters is rejected whole, not truncated.
        if (j.getBoolean("proprio") && (!novo || tipoNovo == "outro")) OutlinedTextField(
            value = nome, onValueChange = { if (it.length <= 60) nome = it },
            label = { Text(r("nome")) }, placeholder = { Text(r("nomeDica")) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            singleLine = true, modifier = Modifier.fillMaxWidth(),
        )

        // When `lida` is set, the photos come before the dates; otherwise they are placed after
        // them.
        if (lida) BlocoAnexos(r("fotos"), textos, caixa, modelo.anexos, leitura)

        val nota = j.getString("notaDaCarta")
        if (nota.isNotEmpty()) Fraco(nota)
        // Editing marks the field as touched and drops its highlight.
        CampoDia(r("validade"), validade, r("validadeNota"), "validade" in lidos) {
            validade = it; mexeu("validade")
        }
        codigo95?.let { v -> CampoDia(r("codigo95"), v, r("codigo95Nota"), "codigo95" in lidos) { codigo95 = it; mexeu("codigo95") } }
        // These edits bypass `mexeu`, which is harmless because the reading callback never fills
        // these two fields.
        nascimento?.let { v -> CampoDia(r("nascimento"), v) { nascimento = it } }
        cartaDesde?.let { v -> CampoDia(r("carta_desde"), v, r("cartaDesdeNota")) { cartaDesde = it } }

        if (linhas.isNotEmpty()) Column {
            linhas.forEach { (texto, data) ->
                Fraco(texto)
                // Using a suggested date highlights it as read but does not mark it as touched, so
                // a later reading can still replace it.
                data?.let { d -> BotaoSec({ validade = d; lidos += "validade" }) { Text(r("usar")) } }
            }
        }

        if (!lida) BlocoAnexos(r("fotos"), textos, caixa, modelo.anexos, leitura)

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The delete button appears only when the delete label is non-empty. Deleting needs a
        // non-null `a.chave`.
        j.getString("apagar").takeIf { it.isNotEmpty() }?.let {
            BotaoApagar(j) { caixa.cancelar(); modelo.apagarDocumento(a.chave!!); aoFechar() }
        }
    }
}

@Composable
private fun JanelaArquivo(a: JanelaDocs, modelo: DocumentosModelo, aoFechar: () -> Unit) {
    val j = a.j
    val r = { k: String -> j.rotulo(k) }
    // The file's current values come from `valores`, not from `j` itself.
    val v = j.getJSONObject("valores")
    val novo = j.getBoolean("novo")
    val tipos = j.getJSONArray("tipos").pares()

    var tipo by remember(j) { mutableStateOf(v.getString("tipo")) }
    var titulo by remember(j) { mutableStateOf(v.getString("titulo")) }
    var data by remember(j) { mutableStateOf(v.getString("data")) }
    var erro by remember(j) { mutableStateOf<String?>(null) }
    // Num arquivo que já existe, os campos preenchidos contam como tocados e a leitura não os muda.
    val tocados = remember(j) { mutableStateListOf<String>().also {
        // For an existing file, `tipo` is always protected, and `titulo` and `data` are protected
        // when non-empty, so reading fills only blanks.
        if (!novo) { it += "tipo"; if (titulo.isNotEmpty()) it += "titulo"; if (data.isNotEmpty()) it += "data" }
    } }
    val lidos = remember(j) { mutableStateListOf<String>() }
    val mexeu: (String) -> Unit = { k -> if (k !in tocados) tocados += k; lidos -= k }

    val textos = remember(j) { TextosAnexos.de(j.getJSONObject("textos")) }
    val (caixa, leitura) = remember(j) {
        // Unlike documents, this box gets an empty context object.
        modelo.caixa(v.getJSONArray("anexos").lista { it }, textos, "arquivo", { JSONObject() }) { campos ->
            var postos = 0
            val t = campos.optString("tipo")
            // A read type is accepted only if it matches a key among the offered `tipos`.
            if ("tipo" !in tocados && tipos.any { it.first == t }) { tipo = t; lidos += "tipo"; postos++ }
            val nome = campos.optString("titulo")
            if ("titulo" !in tocados && nome.isNotEmpty()) { titulo = nome; lidos += "titulo"; postos++ }
            // A data lida só se aceita se for uma data válida.
            val d = campos.optString("data")
            // For example, text that does not parse as an ISO date leaves `data` unchanged and is
            // not counted.
            if ("data" !in tocados && runCatching { LocalDate.parse(d) }.isSuccess) {
                data = d; lidos += "data"; postos++
            }
            postos
        }
    }
    // Any change in the number of attachments clears the last save error.
    LaunchedEffect(caixa.lista.size) { erro = null }

    // Attachment changes are discarded before the dialog closes.
    val cancelar = { caixa.cancelar(); aoFechar() }
    Janela(
        j.getString("titulo"),
        j.getString("cancelar"),
        j.getString("botao"),
        cancelar,
        {
            modelo.guardarArquivo(a.chave, JSONObject()
                .put("tipo", tipo).put("titulo", titulo).put("data", data).put("anexos", caixa.json())) { e ->
                if (e == null) { caixa.confirmar(); aoFechar() } else erro = e
            }
        },
    ) {
        // Files come first here, so reading them can fill the fields below.
        BlocoAnexos(r("ficheiros"), textos, caixa, modelo.anexos, leitura)
        Lido("tipo" in lidos) {
            // A null choice is ignored and does not count as an edit.
            Escolha(r("tipo"), tipos, tipo) { x -> if (x != null) { tipo = x; mexeu("tipo") } }
        }
        OutlinedTextField(
            value = titulo, onValueChange = { titulo = it; mexeu("titulo") },
            label = { Text(r("titulo")) }, placeholder = { Text(r("tituloDica")) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            colors = coresDoCampo("titulo" in lidos),
        )
        // No note is passed, so this date field has no supporting text.
        CampoDia(r("data"), data, lido = "data" in lidos) { data = it; mexeu("data") }
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        j.getString("apagar").takeIf { it.isNotEmpty() }?.let {
            // Delete needs a non-null `a.chave` and discards pending attachment changes first.
            BotaoApagar(j) { caixa.cancelar(); modelo.apagarArquivo(a.chave!!); aoFechar() }
        }
    }
}
