/*
 * Draws the dialog windows of a folha sheet in Compose: one to start a trip with a plate and a km
 * reading, one to close a period with per-truck or total km and photo attachments, and one to
 * export a period to a file. Every label, option and starting value comes from the JSON object
 * carried by JanelaFolha. User actions go to FolhaModelo through callbacks, and the replies are
 * written back into remembered MutableState holders. The closing window asks for a new preview on
 * each input change and can require a second confirmation before saving. The export window runs a
 * lock check for the chosen period and format before exporting, then offers share and save buttons
 * for the resulting file.
 */
package com.welvoto.app.ui.folha

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.welvoto.app.R
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.coresDoCampo
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.pares
import com.welvoto.app.ui.despesas.rotulo
import com.welvoto.app.ui.tema.InstrumentApertada
import org.json.JSONArray
import org.json.JSONObject

// Picks which window to draw for a folha from its qualifier; unknown qualifiers draw nothing.
@Composable
fun JanelaDaFolha(
    folha: JanelaFolha,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
) {
    // Only the fecho and exportar windows get the whole JanelaFolha, because they read its fim or
    // chave; inicio needs only the JSON.
    when (folha.qual) {
        "inicio" -> JanelaInicio(folha.j, modelo, aoFechar)
        "fecho" -> JanelaFecho(folha, modelo, aoFechar)
        "exportar" -> JanelaExportar(folha, modelo, aoFechar, aoConta)
    }
}

/**
 * Closing window: builds all state from j once, derives a preview key from the inputs, and saves
 * through janelaFechoGuardar. Each remember is keyed on j, so a new JSON object resets every
 * field, the truck list and the attachment box.
 */
@Composable
private fun JanelaFecho(folha: JanelaFolha, modelo: FolhaModelo, aoFechar: () -> Unit) {
    val j = folha.j
    val rotuloDe = remember(j) { { k: String -> j.rotulo(k) } }
    // The "modo" object supplies both the starting mode value here and the picker's label and
    // options in ConteudoJanelaFecho.
    val m = j.getJSONObject("modo")
    val modo = remember(j) { mutableStateOf(m.getString("valor")) }
    // The trucks are built once per j and edited in place through their fields. Because the list
    // itself is remembered, those edits survive recomposition and feed both chave and montarJson.
    val camioes = remember(j) {
        j.getJSONArray("camioes").lista {
            Camiao(it.getString("matricula"), it.getString("inicio"), it.getString("fim"), it.getString("conhecida"))
        }
    }
    // Holds the single total used when the mode is not conta_km. It is sent in every request,
    // whatever the mode.
    val totalKm = remember(j) { mutableStateOf(j.getString("totalKm")) }
    val erro = remember(j) { mutableStateOf<String?>(null) }
    // Becomes true only after the model asks for confirmation, and it is sent back on the next
    // save.
    val confirmado = remember(j) { mutableStateOf(false) }
    val previa = remember(j) { mutableStateOf("") }
    val confirmarApagar = remember(j) { mutableStateOf(false) }
    // fimTocado blocks later automatic fills of the last truck's end km, and fimLido only changes
    // that field's colours.
    val fimTocado = remember(j) { mutableStateOf(false) }
    val fimLido = remember(j) { mutableStateOf(false) }
    val textos = remember(j) { TextosAnexos.de(j.getJSONObject("textos")) }
    // modelo.caixa returns the attachment box and its reader as a pair. kmConhecido is passed as
    // null when the JSON holds null, and fields read from an attachment are routed to
    // processarCampos.
    val (caixa, leitura) = remember(j) {
        val anexosLista = j.getJSONArray("anexos").lista { it }
        val km: Long? = if (j.isNull("kmConhecido")) null else j.getLong("kmConhecido")
        modelo.caixa(anexosLista, textos, km) { campos -> processarCampos(camioes, modo, fimTocado, fimLido, campos) }
    }

    // The lambda reads the state holders when it is called, not when it is created, so each call
    // builds the JSON from the current inputs.
    val entrada = remember(modo, totalKm, camioes) { { montarJson(camioes, modo, totalKm) } }
    // A pré-visualização volta a ser pedida sempre que o modo, os km ou os camiões mudam.
    val chave = listOf(modo.value, totalKm.value) +
        camioes.flatMap { listOf(it.matricula, it.inicio, it.fim) }
    LaunchedEffect(chave) {
        // Changing any input drops an earlier confirmation request, so the user must confirm again
        // against the new values.
        confirmado.value = false
        erro.value = null
        // The preview callback only fills previa. An empty string hides the preview line.
        modelo.previa(folha.fim, entrada()) { previa.value = it }
    }

    // Both the cancel button and dismissing the window discard the attachment box before closing.
    val cancelar = remember(caixa, aoFechar) { { caixa.cancelar(); aoFechar() } }
    val confirmar = remember(modelo, folha, entrada, caixa, confirmado, erro, aoFechar) {
        {
            janelaFechoGuardar(modelo, folha, entrada, caixa, confirmado, aoFechar, erro)
        }
    }
    Janela(
        titulo = j.getString("titulo"),
        cancelar = j.getString("cancelar"),
        confirmar = j.getString("botao"),
        aoFechar = cancelar,
        aoConfirmar = confirmar,
    ) {
        // ConteudoJanelaFecho gets the state holders themselves rather than their values, so it
        // can write them directly.
        ConteudoJanelaFecho(j, m, modo, camioes, rotuloDe, totalKm, textos, caixa, modelo, leitura,
            confirmarApagar, folha, aoFechar, fimTocado, fimLido, previa, erro,
        )
    }
}

// ── Fecho ──

// Readers and writers of the closing window's state holders
private fun modo(estado: MutableState<String>): String = estado.value
/**
 * Each name is overloaded: the one-argument form reads the holder and the two-argument form writes
 * it.
 */
private fun modo(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun totalKm(estado: MutableState<String>): String = estado.value
private fun totalKm(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun erro(estado: MutableState<String>): String = estado.value
private fun erro(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun confirmado(estado: MutableState<Boolean>): Boolean = estado.value
private fun confirmado(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun previa(estado: MutableState<String>): String = estado.value
private fun previa(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun confirmarApagar(estado: MutableState<Boolean>): Boolean = estado.value
private fun confirmarApagar(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun fimTocado(estado: MutableState<Boolean>): Boolean = estado.value
private fun fimTocado(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun fimLido(estado: MutableState<Boolean>): Boolean = estado.value
private fun fimLido(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }

// Fills the last truck's end km from the read fields, unless the user already edited it
private fun processarCampos(
    camioes: List<Camiao>,
    modoEstado: MutableState<String>,
    fimTocadoEstado: MutableState<Boolean>,
    fimLidoEstado: MutableState<Boolean>,
    campos: JSONObject
): Int {
    // The end km is filled only when the fields carry a non-null km, the mode is conta_km and the
    // user has not edited the last end field. For example, {"km": 48210} sets the last truck's fim
    // to "48210", marks it as read and returns 1; any other case returns 0. last() needs at least
    // one truck, since it throws on an empty list.
    return if (campos.has("km") && !campos.isNull("km") && modo(modoEstado) == "conta_km" && !fimTocado(fimTocadoEstado)) {
        camioes.last().fim = campos.optLong("km").toString(); fimLido(fimLidoEstado, true); 1
    } else 0
}

/**
 * Produces {"modo", "total_km", "camioes": [{"matricula", "inicio", "fim"}]}. The conhecida field
 * is left out, and both total_km and camioes are sent in either mode.
 */
private fun montarJson(camioes: List<Camiao>, modoEstado: MutableState<String>, totalKmEstado: MutableState<String>): JSONObject {
    val arr = camioes.map { JSONObject().put("matricula", it.matricula).put("inicio", it.inicio).put("fim", it.fim) }
    return JSONObject().put("modo", modo(modoEstado)).put("total_km", totalKm(totalKmEstado)).put("camioes", JSONArray(arr))
}

/**
 * Adds the attachments to the current inputs and sends the current confirmation flag with them.
 */
private fun janelaFechoGuardar(modelo: FolhaModelo, janela: JanelaFolha, entrada: () -> JSONObject, caixa: CaixaAnexos, confirmado: MutableState<Boolean>, aoFechar: () -> Unit, erro: MutableState<String?>) {
    val fim = janela.fim
    val json = entrada().put("anexos", caixa.json())
    // pedir is checked before voltar. A request for confirmation sets confirmado and shows its
    // text, so the next press resends with confirmation true. A plain error only shows voltar.
    // Only when both are null are the attachments committed and the window closed.
    modelo.guardarFecho(fim, json, confirmado.value) { voltar, pedir ->
        when {
            pedir != null -> { confirmado.value = true; erro.value = pedir }
            voltar != null -> erro.value = voltar
            else -> { caixa.confirmar(); aoFechar() }
        }
    }
}

/**
 * Conteúdo da janela de fecho: cabeçalho, escolha do modo, km (por camião ou um só total),
 * prévia, bloco de fotos, erro e o botão de apagar com confirmação.
 */
@Composable
private fun ColumnScope.ConteudoJanelaFecho(
    labels: JSONObject,
    campo: JSONObject,
    modo: MutableState<String>,
    camioes: List<Camiao>,
    traduzir: (String) -> String,
    totalKm: MutableState<String>,
    textos: TextosAnexos,
    caixa: CaixaAnexos,
    modelo: FolhaModelo,
    leitura: Leitura,
    confirmarApagar: MutableState<Boolean>,
    janela: JanelaFolha,
    aoFechar: () -> Unit,
    fimTocado: MutableState<Boolean>,
    fimLido: MutableState<Boolean>,
    previa: MutableState<String>,
    erro: MutableState<String?>,
) {
    Text(labels.getString("periodo"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Fraco(labels.getString("nota"))
    // A null choice from Escolha keeps the current mode.
    Escolha(campo.getString("rotulo"), campo.getJSONArray("opcoes").pares(), modo.value) { modo.value = it ?: modo.value }
    if (modo.value == "conta_km") {
        // Each truck gets a plate field and a start and end km field.
        camioes.forEachIndexed { i, c ->
            val oUltimo = i == camioes.lastIndex // só o último camião mostra o fim lido e marca o toque
            // The plate is written straight into the Camiao. The new text reaches chave on the
            // next recomposition, which triggers a new preview.
            OutlinedTextField(c.matricula, { c.matricula = it }, label = { Text(traduzir("camiao")) },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
            // The start km is never filled automatically, so it carries no read flag.
            CampoKm(traduzir("inicio"), c.inicio) { c.inicio = it }
            // Mexer no fim do último camião marca-o como tocado e deixa de o mostrar como lido.
            CampoKm(traduzir("fim"), c.fim, c.conhecida, lido = oUltimo && fimLido.value) {
                // The end km is written into the truck first; only the last truck then changes the
                // touched and read flags.
                c.fim = it
                if (oUltimo) { fimTocado.value = true; fimLido.value = false }
            }
        }
    } else CampoKm(traduzir("total"), totalKm.value) { totalKm.value = it }
    if (previa.value.isNotEmpty()) Fraco(previa.value)
    // The photo block shares the same box and reader that processarCampos is wired to, so a
    // reading from a photo can fill the last end km.
    BlocoAnexos(traduzir("foto"), textos, caixa, modelo.anexos, leitura)
    // The error line shows either a save error or the model's request to confirm.
    erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // The delete button appears only when its label is not empty. The first tap only arms it and
    // switches the label; the second deletes the closing for janela.fim, discards attachments and
    // closes. The !! means janela.fim must be set whenever this label is shown.
    if (labels.getString("apagar").isNotEmpty()) OutlinedButton(
        onClick = {
            if (!confirmarApagar.value) confirmarApagar.value = true
            else { modelo.apagarFecho(janela.fim!!); caixa.cancelar(); aoFechar() }
        },
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        modifier = Modifier.padding(top = 8.dp),
    ) {
        Text(labels.getString(if (confirmarApagar.value) "apagarConfirmar" else "apagar"))
    }
}

/*
 * Janela de início: pede a matrícula e a leitura de km, grava-as no modelo e fecha
 * quando a gravação corre bem; caso contrário mostra o erro devolvido.
 */
@Composable
private fun JanelaInicio(
    j: JSONObject,
    modelo: FolhaModelo,
    aoFechar: () -> Unit
) {
    // Label lookup bound to this JSON, remembered so the lambda is reused across recompositions.
    val t = remember(j) { { chave: String -> j.rotulo(chave) } }
    // Both inputs start from the JSON and reset whenever a new j arrives.
    var matricula by remember(j) { mutableStateOf(j.getString("matricula")) }
    var leitura by remember(j) { mutableStateOf(j.getString("leitura")) }
    var erro by remember(j) { mutableStateOf<String?>(null) }

    // Only the plate and reading are sent. A null reply means success, and any other text is shown
    // as the error.
    Janela(
        titulo = j.getString("titulo"),
        cancelar = j.getString("cancelar"),
        confirmar = j.getString("botao"),
        aoFechar = aoFechar,
        aoConfirmar = {
            val campos = JSONObject().put("matricula", matricula).put("leitura", leitura)
            modelo.guardarInicio(campos) { resposta ->
                if (resposta == null) aoFechar() else erro = resposta
            }
        }
    ) {
        Fraco(j.getString("nota"))
        OutlinedTextField(
            value = matricula,
            onValueChange = { matricula = it },
            label = { Text(t("matricula")) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The sugestao text is shown under the field. Editing the reading clears the error, but
        // editing the plate does not.
        CampoKm(
            rotulo = t("leitura"), valor = leitura, nota = j.getString("sugestao"),
            aoMudar = { leitura = it; erro = null }
        )
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Shared km input: numeric keyboard, no helper line when nota is empty, and colours that depend on
 * whether the value was read automatically. The keyboard type does not filter what is typed.
 */
@Composable
private fun CampoKm(rotulo: String, valor: String, nota: String = "", lido: Boolean = false, aoMudar: (String) -> Unit) =
    OutlinedTextField(
        value = valor, onValueChange = aoMudar, label = { Text(rotulo) },
        supportingText = if (nota.isEmpty()) null else ({ Text(nota) }),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        colors = coresDoCampo(lido)
    )

/**
 * Export window: picks a type and period, checks the lock, exports, then offers the file. All
 * state is keyed on j, and the dialog is drawn at screen width so the period picker fits.
 */
@Composable
private fun JanelaExportar(
    janela: JanelaFolha,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
) {
    val j = janela.j
    val contexto = LocalContext.current
    val tipos = remember(j) { j.getJSONArray("tipos").lista { it } }
    val formatos = remember(j) { j.getJSONArray("formatos").lista { it } }
    // The starting type is the part of chave before ":", kept only when it names a known type;
    // otherwise it is "mes". For a chave of "mes:x" that part is "mes", and a chave without ":" is
    // used whole.
    val tipo = remember(j) { mutableStateOf(janela.chave?.substringBefore(":")?.takeIf { tipos.any { t -> t.getString("tipo") == it } } ?: "mes") }
    // Recomputed on each recomposition. An unknown type falls back to the last one, which requires
    // a non-empty type list.
    val oTipo = tipos.find { it.getString("tipo") == tipo.value } ?: tipos.last()
    val periodos = oTipo.getJSONArray("periodos").pares()
    // The whole chave is used as the period only when it equals one of the current type's period
    // keys; otherwise the first period is used. Being remembered, this runs once per j.
    val periodo = remember(j) { mutableStateOf(janela.chave?.takeIf { c -> periodos.any { it.first == c } } ?: periodos.first().first ?: "") }
    val estado = remember(j) { mutableStateOf("") }
    // True while an export is running, which disables the format cards.
    val aFazer = remember(j) { mutableStateOf(false) }
    val pronto = remember(j) { mutableStateOf<Ficheiro?>(null) }
    val cartao = remember(j) { mutableStateOf<JSONObject?>(null) }
    // The format whose lock was last requested. It is used to drop stale replies and to re-request
    // the card when the period changes.
    val formatoDoCartao = remember(j) { mutableStateOf("pdf") }
    // The launcher takes a Ficheiro as input; the chosen Uri, or null if none is chosen, goes to
    // guardarEmUri.
    val guardar = rememberLauncherForActivityResult(CriarFicheiro()) { uri ->
        guardarEmUri(modelo, pronto, j, estado, uri)
    }
    // Binds escolherFormato to this window's state, so callers pass only the format and what to
    // run when the lock allows it.
    val pedirCadeado: (String, (() -> Unit)?) -> Unit = { formato, acao ->
        escolherFormato(modelo, periodo, formatoDoCartao, cartao, pronto, estado, formato, acao)
    }
    // A locked starting type asks for the PDF lock card straight away, with nothing to run after
    // it.
    LaunchedEffect(j) {
        if (oTipo.getBoolean("cadeado")) pedirCadeado("pdf", null)
    }
    val rolar = rememberScrollState()
    // Rolar até ao fim quando aparece o estado, o ficheiro ou o cartão.
    LaunchedEffect(estado.value, pronto.value, cartao.value) {
        if (estado.value.isNotEmpty() || pronto.value != null || cartao.value != null) rolar.animateScrollTo(rolar.maxValue)
    }
    AlertDialog(
        onDismissRequest = aoFechar,
        // A janela à largura do ecrã (com margem): a largura da plataforma, a envolver o conteúdo, não
        // assenta com a Escolha dos períodos dentro.
        modifier = Modifier.padding(horizontal = 16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text(j.getString("titulo")) },
        text = {
            ConteudoJanelaExportar(
                rolar, j, tipos, tipo, periodo, pronto, estado,
                cartao, pedirCadeado, periodos, formatoDoCartao, oTipo,
                formatos, aFazer, modelo, aoFechar, aoConta, contexto,
                guardar,
            )
        },
        confirmButton = { janelaExportarFechar(aoFechar, j) },
    )
}

/**
 * Read and write pairs over the export window's holders, used by escolherFormato and guardarEmUri.
 */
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
private fun guardarEmUri(modelo: FolhaModelo, pronto: MutableState<Ficheiro?>, j: JSONObject, estado: MutableState<String>, alvo: Uri?) {
    // The file is read once at call time, so a later change to pronto does not affect this save.
    val f by pronto
    val pedido = f
    // Nothing happens when the picker was cancelled (null Uri) or no file is ready.
    if (alvo == null || pedido == null) return
    // Only a failure updates the status; success leaves the current text in place.
    modelo.guardarEm(pedido, alvo) { ok ->
        if (ok.not()) writeEstado(estado, j.getString("falhou"))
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
    // The period and format are captured before the request, and the reply is checked against
    // them. If the user switches from period A to B before the reply arrives, the comparison fails
    // and the reply is dropped.
    val p = readPeriodo(periodoDelegate)
    // The format is recorded before the request so the reply check and later period changes see
    // it.
    writeFormatoDoCartao(formatoDoCartaoDelegate, formato)
    modelo.cadeado(p, formato) { c ->
        if (readPeriodo(periodoDelegate) == p && readFormatoDoCartao(formatoDoCartaoDelegate) == formato) {
            val cartao = c
            writeCartao(cartaoDelegate, cartao)
            // A card means the action is blocked: any ready file and the status are cleared so
            // only the card shows. A null reply means the action is allowed, and aoPoder runs if
            // it was given.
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

// Content of the export window: the scrolling column with the plan and note lines, the type and
// period pickers, the format cards, the locked card, the status line and the file buttons.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ConteudoJanelaExportar(
    rolar: ScrollState,
    j: JSONObject,
    tipos: List<JSONObject>,
    tipo: MutableState<String>,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    pedirCadeado: (String, (() -> Unit)?) -> Unit,
    periodos: List<Pair<String, String>>,
    formatoDoCartao: MutableState<String>,
    oTipo: JSONObject,
    formatos: List<JSONObject>,
    aFazer: MutableState<Boolean>,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
    contexto: Context,
    guardar: ManagedActivityResultLauncher<Ficheiro, Uri?>
) {
    // Scrolls with the state that JanelaExportar moves to the end when status, file or card
    // appear.
    Column(
        Modifier.verticalScroll(rolar),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The plan and note lines appear only when their texts are not empty.
        if (j.getString("plano").isNotEmpty()) AvisoLinha(j.getString("plano"))
        if (j.getString("nota").isNotEmpty()) Fraco(j.getString("nota"))

        // Choosing a type resets the period and clears the file, status and card.
        Tipos(tipos, tipo.value, j.getString("qual")) { valor ->
            janelaExportarCarregado(pedirCadeado, tipo, periodo, pronto, estado, cartao, valor)
        }

        // The period picker uses the same "qual" text as its label, so it matches the type tabs'
        // description.
        Escolha(j.getString("qual"), periodos, periodo.value) {
            janelaExportarPeriodoMudou(pedirCadeado, periodo, pronto, estado, cartao, formatoDoCartao, it)
        }

        // Format cards appear only for types without a lock. For a locked type the card comes from
        // the PDF lock request instead.
        if (!oTipo.getBoolean("cadeado")) {
            for (f in formatos) {
                val formato = f.getString("formato")
                // Each tap goes through the lock check before exporting. Cards are disabled while
                // an export runs, which blocks repeated taps.
                Surface(
                    onClick = { janelaExportarPedirCadeado(pedirCadeado, formato, j, modelo, periodo, aFazer, pronto, estado) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !aFazer.value,
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                f.getString("titulo"),
                                Modifier.weight(1f, fill = false),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            // The padlock is only an indicator; every format still goes through
                            // the same lock check.
                            if (f.getBoolean("cadeado")) {
                                Spacer(Modifier.width(6.dp))
                                Icon(
                                    painterResource(R.drawable.ic_cadeado),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        Text(
                            f.getString("nota"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // Reading the value into a local lets the null check hold for the call below.
        val cartaoAtual = cartao.value
        // The ColumnScope receiver is passed on to janelaExportarAcao.
        if (cartaoAtual != null) CartaoCadeado(cartaoAtual) { janelaExportarAcao(aoFechar, aoConta, this, contexto, it) }
        // The status line shows progress, the file's ready text or the failure text.
        if (estado.value.isNotEmpty()) Text(estado.value, style = MaterialTheme.typography.bodyMedium)
        // Share and save buttons appear only once an export has produced a file.
        pronto.value?.let { ficheiro ->
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                janelaExportarBotoes(modelo, ficheiro, guardar, j)
            }
        }
    }
}

/**
 * Handles a type tab tap, even on the type already selected: it takes the first period of the new
 * type and clears the file, status and card. first() requires the type to have at least one
 * period.
 */
private fun janelaExportarCarregado(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    tipo: MutableState<String>,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    x: JSONObject
) {
    tipo.value = x.getString("tipo")
    val ps = x.getJSONArray("periodos").pares()
    periodo.value = ps.first().first ?: ""
    pronto.value = null
    estado.value = ""
    // Clearing the card here means a card left from the previous type never stays on screen.
    cartao.value = null   // periodo de outro tipo: recarrega o cartão
    // Tipo com cadeado: pede-o logo para o PDF.
    if (x.getBoolean("cadeado")) pedirCadeado("pdf", null)
}

/**
 * A null or unchanged period is ignored. Otherwise the file and status are cleared.
 */
private fun janelaExportarPeriodoMudou(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    formatoDoCartao: MutableState<String>,
    novo: String?
) {
    if (novo != null && novo != periodo.value) {
        periodo.value = novo
        pronto.value = null
        estado.value = ""
        // If a card was showing, it is requested again with its last format so it matches the new
        // period.
        if (cartao.value != null) pedirCadeado(formatoDoCartao.value, null)
    }
}

/**
 * Runs the export only when the lock check for this period and format replies null. The !!
 * requires a non-null format, which the format cards always supply from their JSON.
 */
private fun janelaExportarPedirCadeado(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    formato: String?,
    j: JSONObject,
    modelo: FolhaModelo,
    periodo: MutableState<String>,
    aFazer: MutableState<Boolean>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>
) {
    // Só exporta depois de passar no cadeado.
    pedirCadeado(formato!!) {
        janelaExportarExportar(j, modelo, formato, periodo, aFazer, pronto, estado)
    }
}

/**
 * The period is captured, the cards are disabled and the progress text is shown before the request
 * starts.
 */
private fun janelaExportarExportar(
    j: JSONObject,
    modelo: FolhaModelo,
    formato: String?,
    periodo: MutableState<String>,
    aFazer: MutableState<Boolean>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>
) {
    val p = periodo.value
    aFazer.value = true
    pronto.value = null
    estado.value = j.getString("aFazer")
    // The busy flag is always cleared. The file and status are set only if the period on screen is
    // still the one exported. A null file shows the "falhou" text; otherwise the file's own pronto
    // text is shown.
    modelo.exportar(p, formato!!) { f: Ficheiro? ->
        aFazer.value = false
        if (periodo.value == p) {   // ainda é este o periodo no ecrã
            pronto.value = f
            estado.value = f?.pronto ?: j.getString("falhou")
        }
    }
}

/**
 * The "conta" action closes this window before opening the account screen. Any other action opens
 * the card's url with ACTION_VIEW.
 */
private fun janelaExportarAcao(
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
    thisColumn: androidx.compose.foundation.layout.ColumnScope,
    contexto: android.content.Context,
    b: JSONObject
) {
    if (b.getString("acao") == "conta") {
        aoFechar()
        aoConta()
    } else {
        // runCatching swallows any failure to start the viewer, for example when no app handles
        // the url, and nothing is shown to the user.
        runCatching {
            contexto.startActivity(
                android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(b.getString("url")))
            )
        }
    }
}

/**
 * Share goes straight to the model. Save starts the file creation launcher, whose result lands in
 * guardarEmUri.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun FlowRowScope.janelaExportarBotoes(
    modelo: FolhaModelo,
    f: Ficheiro,
    guardar: androidx.activity.compose.ManagedActivityResultLauncher<Ficheiro, *>,
    j: JSONObject
) {
    // Both click lambdas are remembered per file, so they are rebuilt only when a new file is
    // produced.
    val partilhar: () -> Unit = remember(modelo, f) { { modelo.partilhar(f) } }
    Botao(partilhar) { Text(j.getString("partilhar")) }
    val guardarClique = remember(guardar, f) { { guardar.launch(f) } }
    BotaoSec(guardarClique) { Text(j.getString("guardar")) }
}

/**
 * Segmented tab row for export types. Each tab takes an equal share of the width, and the selected
 * one is drawn on the surface colour and marked as selected for accessibility.
 */
@Composable
private fun Tipos(
    tipos: List<JSONObject>,
    escolhido: String,
    descricao: String,
    aoEscolher: (JSONObject) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant,
                RoundedCornerShape(14.dp),
            )
            .padding(4.dp)
            .semantics { contentDescription = descricao },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (t in tipos) {
            val sel = t.getString("tipo") == escolhido
            Row(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (sel) MaterialTheme.colorScheme.surface else Color.Transparent,
                    )
                    .clickable(role = Role.Tab) { aoEscolher(t) }
                    .semantics { selected = sel }
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val cor = if (sel) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                // Locked types show a padlock tinted the same as their label.
                if (t.getBoolean("cadeado")) {
                    Icon(
                        painterResource(R.drawable.ic_cadeado), null,
                        Modifier.size(14.dp), tint = cor,
                    )
                    Spacer(Modifier.width(2.dp))
                }
                // Names are kept to one line without wrapping, so a long name is cut to fit its
                // equal-width tab.
                Text(
                    t.getString("nome"),
                    Modifier.weight(1f),
                    color = cor,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = InstrumentApertada,
                    textAlign = TextAlign.Center,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

// Card with a padlock icon and title, an optional summary and price, and an optional action button.
@Composable
private fun CartaoCadeado(cartao: JSONObject, aoBotao: (JSONObject) -> Unit) {
    // Tinted card holding the lock message from the model's reply.
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.primary.copy(alpha = .12f),
                RoundedCornerShape(14.dp),
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.drawable.ic_cadeado),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
            // titulo and texto are required; getString throws if either is missing.
            Text(cartao.getString("titulo"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        // optString returns an empty string for a missing key, so a missing summary or price
        // simply hides its line.
        cartao.optString("resumo").takeIf { it.isNotEmpty() }?.let {
            Text(it, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold)
        }
        Text(cartao.getString("texto"), style = MaterialTheme.typography.bodyMedium)
        cartao.optString("preco").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        // The action button appears only when the card has a "botao" object, and that object is
        // passed back to the caller on tap.
        cartao.optJSONObject("botao")?.let { botao ->
            Botao(onClick = { aoBotao(botao) }) { Text(botao.getString("texto")) }
        }
    }
}
