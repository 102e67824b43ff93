/*
 * Shows the shopping-screen dialogs picked by the `qual` string of a JanelaCompras. Each dialog is
 * built from the JSON object `compras.j`. Its "valores" give the starting field values, and its
 * other keys give titles, button texts and labels. Edits live in Compose state remembered per that
 * JSON object, so passing a new object resets them. On confirm the edits are packed into a fresh
 * JSONObject and handed to a ComprasModelo method with a callback: a null error closes the dialog,
 * a string is shown in red. The trip dialog also ties the attachment box to saving, confirming it
 * on success and cancelling it on dismiss or delete.
 */
package com.welvoto.app.ui.compras

import android.app.DatePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.Caixa
import com.welvoto.app.ui.CampoDataHora
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.Lido
import com.welvoto.app.ui.coresDoCampo
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.paraCampo
import com.welvoto.app.ui.despesas.paraMs
import com.welvoto.app.ui.despesas.pares
import com.welvoto.app.ui.despesas.rotulo
import com.welvoto.app.ui.despesas.textos
import java.text.NumberFormat
import java.time.LocalDate
import java.util.Currency
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** A janela certa para a `qual` do ecrã das compras; qualquer outra não mostra nada. */
@Composable
fun JanelaDasCompras(compras: JanelaCompras, modelo: ComprasModelo, aoFechar: () -> Unit) {
    // "ida" and "terminar" share one dialog. The flag only switches which model call saves it and
    // adds the note and the truck checkbox.
    when (compras.qual) {
        "artigo" -> JanelaArtigo(compras, modelo, aoFechar)
        "ida" -> JanelaIda(compras, modelo, aoFechar, terminar = false)
        "terminar" -> JanelaIda(compras, modelo, aoFechar, terminar = true)
        "habitual" -> JanelaHabitual(compras, modelo, aoFechar)
        else -> Unit
    }
}

// ── Editar artigo — nome, quantidade, secção, validade (só no camião) e "é habitual".
@Composable
private fun JanelaArtigo(compras: JanelaCompras, modelo: ComprasModelo, aoFechar: () -> Unit) {
    // The JSON object keys every remember below, so a different instance discards local edits and
    // rereads "valores".
    val dados = compras.j
    val f = dados.getJSONObject("valores")
    // Label lookup by key through rotulo, so each field passes only its key.
    val rt = { k: String -> dados.rotulo(k) }
    var nome by remember(dados) { mutableStateOf(f.getString("nome")) }
    var qtd by remember(dados) { mutableStateOf(f.getString("quantidade")) }
    var seccao by remember(dados) { mutableStateOf(f.getString("seccao")) }
    // Kept as text. The picker stores it in ISO form through LocalDate.toString, and clearing
    // stores an empty string.
    var validade by remember(dados) { mutableStateOf(f.getString("validade")) }
    var habitual by remember(dados) { mutableStateOf(f.getBoolean("habitual")) }
    var erro by remember(dados) { mutableStateOf<String?>(null) }
    // Makes delete two-step: the first tap only flips this flag, which also changes the button
    // text.
    var confirmarApagar by remember(dados) { mutableStateOf(false) }
    val contexto = LocalContext.current

    Janela(
        dados.getString("titulo"),
        dados.getString("cancelar"),
        dados.getString("botao"),
        aoFechar,
        {
            // All five fields are sent even when the validity field is hidden; validade then keeps
            // the value read from "valores".
            val valores = JSONObject().put("nome", nome).put("quantidade", qtd)
                .put("seccao", seccao).put("validade", validade).put("habitual", habitual)
            // An item dialog needs both onde and id non-null, or the !! throws. The dialog stays
            // open on error, so the user's edits survive a failed save.
            modelo.guardarArtigo(compras.onde!!, compras.id!!, valores) { e ->
                if (e == null) aoFechar() else erro = e
            }
        },
    ) {
        OutlinedTextField(nome, { nome = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(rt("nome")) })
        OutlinedTextField(qtd, { qtd = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(rt("quantidade")) }, placeholder = { Text(rt("quantidadeDica")) })
        // Sugestões de quantidade: um toque substitui o texto.
        val sugestoes = dados.getJSONArray("sugestoes").textos()
        // With an empty suggestion list no chip row is drawn at all.
        if (sugestoes.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            sugestoes.forEach { u -> AssistChip(onClick = { qtd = u }, label = { Text(u) }) }
        }
        // A null choice keeps the current section instead of clearing it.
        Escolha(rt("seccao"), dados.getJSONArray("seccoes").pares(), seccao) { seccao = it ?: seccao }
        // A validade escolhe-se num calendário; o campo em si não se edita.
        if (dados.getBoolean("camiao")) {
            // The field only displays the value; the clickable modifier opens the date picker.
            OutlinedTextField(validade, {}, Modifier.fillMaxWidth().clickable {
                // An empty or unparseable value starts the picker at today. DatePickerDialog
                // months are zero-based, hence the -1 here and the +1 in the callback: choosing
                // the third month arrives as m = 2 and is stored as month 3.
                val d = runCatching { LocalDate.parse(validade) }.getOrElse { LocalDate.now() }
                DatePickerDialog(contexto, { _, y, m, day ->
                    validade = LocalDate.of(y, m + 1, day).toString()
                }, d.year, d.monthValue - 1, d.dayOfMonth).show()
            }, enabled = false, readOnly = true,
                label = { Text(rt("validade")) },
                trailingIcon = { if (validade.isNotEmpty()) TextButton(onClick = { validade = "" }) {} },
                supportingText = { Text(rt("validadeNota")) })
        }
        // Toggles the "habitual" flag sent on save.
        Caixa(rt("habitual"), habitual) { habitual = it }
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Apagar pede um segundo toque de confirmação.
        OutlinedButton(
            onClick = {
                if (!confirmarApagar) confirmarApagar = true
                else { modelo.apagarArtigo(compras.onde!!, compras.id!!); aoFechar() }
            },
            Modifier.padding(top = 8.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text(dados.getString(if (confirmarApagar) "apagarConfirmar" else "apagar")) }
    }
}

// ── Ida às compras — nova, editar uma já feita, ou terminar as compras.
@Composable
private fun JanelaIda(compras: JanelaCompras, modelo: ComprasModelo, aoFechar: () -> Unit, terminar: Boolean) {
    val dados = compras.j
    val f = dados.getJSONObject("valores")
    val rt = { k: String -> dados.rotulo(k) }
    // The four text fields share one state map so the attachment reader and campoIda can address
    // them by key; only these four keys exist in it.
    val campos = remember(dados) {
        mutableStateMapOf<String, String>().apply {
            for (c in listOf("valor", "casa", "moeda", "loja")) put(c, f.getString(c))
        }
    }
    // A Long time value taken from "valores", edited by CampoDataHora or set from a reading
    // through paraMs.
    var data by remember(dados) { mutableStateOf(f.getLong("data")) }
    // Always starts true and only the finishing dialog shows a checkbox for it, yet it is sent in
    // every save.
    var camiao by remember(dados) { mutableStateOf(true) }
    var erro by remember(dados) { mutableStateOf<String?>(null) }
    var confirmarApagar by remember(dados) { mutableStateOf(false) }
    // Receipt lines. An empty list is sent as JSON null rather than an empty array.
    val linhas = remember(dados) { mutableStateListOf<JSONObject>().apply { addAll(f.getJSONArray("linhas").lista { it }) } }

    // Campos já mexidos à mão não são sobrescritos pela leitura dos anexos; numa ida existente
    // contam como mexidos os que já têm valor, e a data.
    val tocados = remember(dados) { mutableStateListOf<String>().apply { if (!dados.getBoolean("novo")) addAll(campos.filterValues { it.isNotEmpty() }.keys + "data") } }
    // Fields last filled by the reader. They are drawn highlighted through Lido or coresDoCampo
    // until the user edits them.
    val lidos = remember(dados) { mutableStateListOf<String>() }
    // Marca o campo como tocado e tira-lhe a marca de "lido".
    val mexeu = { c: String ->
        if (c !in tocados) tocados.add(c)
        lidos.remove(c)
    }
    // Only currencies in this list are accepted from a reading.
    val moedas = remember(dados) { dados.getJSONArray("moedas").textos() }
    val anexos = remember(dados) { TextosAnexos.de(dados.getJSONObject("anexos")) }
    // Built once per dados. The first lambda gives the reader the current date as context. The
    // second applies a result and returns how many fields it filled.
    val (caixa, leitura) = remember(dados) {
        modelo.caixa(f.getJSONArray("anexos").lista { it }, anexos, dados.getJSONArray("lista"),
            { JSONObject().put("dataAtual", paraCampo(data)) },
            { l ->
                // Aplica o que foi lido aos campos não tocados; devolve quantos preencheu.
                var m = 0
                // A read "linhas" array replaces the lines wholesale, discarding any ticks, and
                // counts as one filled field.
                l.optJSONArray("linhas")?.let { ls -> linhas.clear(); linhas.addAll(ls.lista { it }); m++ }
                for (k in l.keys()) {
                    // Example: on an existing trip with valor "12,50" and an empty loja, tocados
                    // holds valor and data. A reading with valor, loja and data then fills only
                    // loja, so m is 1.
                    if (k == "linhas" || k in tocados) continue
                    val s = l.optString(k)
                    when {
                        // A date string paraMs cannot convert is skipped and not counted.
                        k == "data" -> paraMs(s)?.let { data = it; lidos.add(k); m++ }
                        // A read currency outside the offered list is ignored.
                        k == "moeda" -> if (moedas.any { it == s }) { campos[k] = s; lidos.add(k); m++ }
                        // Keys that are neither special nor in campos are ignored.
                        k in campos -> { campos[k] = s; lidos.add(k); m++ }
                    }
                }
                m
            })
    }

    // Dismissing first cancels pending attachment changes through caixa.cancelar.
    Janela(
        dados.getString("titulo"),
        dados.getString("cancelar"),
        dados.getString("botao"),
        { caixa.cancelar(); aoFechar() },
        {
            // Combines data, camiao, lines and attachment list; the four text fields are added
            // right after.
            val valores = JSONObject().put("data", data).put("camiao", camiao)
                .put("linhas", if (linhas.isEmpty()) JSONObject.NULL else JSONArray(linhas.toList()))
                .put("anexos", JSONArray(caixa.lista.toList()))
            // The campos keys differ from the keys above, so nothing is overwritten.
            for ((k, v) in campos) valores.put(k, v)
            val fim: (String?) -> Unit = { e ->
                if (e == null) {
                    // The attachment box is confirmed only after a successful save. On error it
                    // stays pending and the dialog stays open with the message.
                    caixa.confirmar()
                    aoFechar()
                } else erro = e
            }
            // Finishing goes through modelo.terminar. Otherwise guardarIda gets the id, which is
            // null for a new trip.
            if (terminar) modelo.terminar(valores, fim)
            else modelo.guardarIda(compras.id, valores, fim)
        },
    ) {
        if (terminar) {
            Text(dados.getString("nota"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            Caixa(dados.getString("guardarCamiao"), camiao) { camiao = it }
        }

        // Receives leitura so reading an attached receipt can fill the fields through the callback
        // above.
        BlocoAnexos(rt("talao"), anexos, caixa, modelo.anexos, leitura)

        if (linhas.isNotEmpty()) {
            Text(rt("linhas"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            // Marcar uma linha recalcula a casa a partir das linhas e do valor.
            linhas.forEachIndexed { i, o ->
                Caixa("${o.optString("nome")} · ${dinheiro(o.optDouble("valor"), campos["moeda"] ?: "")}", o.optBoolean("casa")) {
                    // The element is replaced with a copy, not mutated in place, so the snapshot
                    // list registers the change and recomposes.
                    linhas[i] = JSONObject(o.toString()).put("casa", it)
                    // Marks casa as touched so a later reading will not overwrite the recalculated
                    // value.
                    mexeu("casa")
                    // The model recalculates casa from the ticked lines and the total, and the
                    // result is written back through the callback.
                    modelo.casaDasLinhas(JSONArray(linhas.toList()), campos["valor"] ?: "") { v -> campos["casa"] = v }
                }
            }
            Text(rt("linhasNota"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        // valor and casa use a decimal keyboard; loja uses text.
        campoIda(campos, lidos, mexeu, rt, "valor", nota = rt("valorNota"), numero = true)
        // Highlights the currency picker while its value came from a reading.
        Lido("moeda" in lidos) {
            // A null choice keeps the current currency, falling back to an empty string.
            Escolha(rt("moeda"), moedas.map { it to it }, campos["moeda"] ?: "") { v ->
                campos["moeda"] = v ?: campos["moeda"] ?: ""; mexeu("moeda")
            }
        }
        campoIda(campos, lidos, mexeu, rt, "casa", nota = rt("casaNota"), numero = true)
        campoIda(campos, lidos, mexeu, rt, "loja", dica = rt("lojaDica"), nota = rt("lojaNota"))
        // Picking a date by hand marks it touched, so readings no longer replace it.
        Lido("data" in lidos) { CampoDataHora(rt("data"), data, { data = it; mexeu("data") }) }

        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Apagar uma ida existente pede um segundo toque de confirmação.
        if (!terminar && compras.id != null) OutlinedButton(
            onClick = {
                if (!confirmarApagar) confirmarApagar = true
                else { caixa.cancelar(); modelo.apagarIda(compras.id); aoFechar() }
            },
            Modifier.padding(top = 8.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text(dados.getString(if (confirmarApagar) "apagarConfirmar" else "apagar")) }
    }
}

// Um campo de texto da ida; a cor assinala os valores vindos da leitura dos anexos.
@Composable
private fun campoIda(
    campos: SnapshotStateMap<String, String>, lidos: SnapshotStateList<String>, mexeu: (String) -> Boolean,
    rt: (String) -> String, c: String, dica: String? = null, nota: String? = null,
    numero: Boolean = false,
) {
    // Chooses the field colours through coresDoCampo. Any keystroke calls mexeu, which drops the
    // highlight.
    val lido = c in lidos
    // A missing key shows as an empty field.
    OutlinedTextField(campos[c] ?: "", { campos[c] = it; mexeu(c) }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(rt(c)) },
        placeholder = dica?.let { { Text(it) } },
        supportingText = nota?.takeIf { it.isNotEmpty() }?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = if (numero) KeyboardType.Decimal else KeyboardType.Text),
        colors = coresDoCampo(lido))
}

// O valor formatado na moeda dada; se a moeda não for reconhecida, "0,00 ISO".
private fun dinheiro(valor: Double, moeda: String): String =
    if (valor.isNaN()) ""
    else runCatching { NumberFormat.getCurrencyInstance(Locale.getDefault()).apply { currency = Currency.getInstance(moeda) }.format(valor) }
        .getOrElse { "%.2f %s".format(Locale.getDefault(), valor, moeda) }

// ── Habitual — escolher artigos habituais para juntar; "tirar" remove-o logo dos habituais.
@Composable
private fun JanelaHabitual(compras: JanelaCompras, modelo: ComprasModelo, aoFechar: () -> Unit) {
    // Each section has "titulo" and "linhas". Each line has k, nome, qtd, estado, marcado and
    // bloqueado.
    val dados = compras.j
    val seccoes = dados.getJSONArray("seccoes").lista { it }
    // Começam escolhidas as linhas marcadas que não estão bloqueadas.
    val marcas = remember(dados) {
        // Holds the k values of chosen lines; blocked lines never enter it. Example: a marked line
        // with k = 3 starts chosen, while a marked but blocked line with k = 5 stays out of the
        // list yet is drawn ticked.
        mutableStateListOf<Int>().apply {
            seccoes.forEach { s -> s.getJSONArray("linhas").lista { it }.filter { it.getBoolean("marcado") && !it.getBoolean("bloqueado") }.forEach { add(it.getInt("k")) } }
        }
    }
    // Confirming with nothing chosen just closes. Otherwise habitualJuntar gets the chosen k
    // values and the dialog closes in its callback whatever that reports.
    Janela(
        dados.getString("titulo"),
        dados.getString("cancelar"),
        dados.getString("botao"),
        aoFechar,
        { if (marcas.isEmpty()) aoFechar()
        else modelo.habitualJuntar(marcas.toList()) { aoFechar() } },
    ) {
        Text(dados.getString("nota"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        for (s in seccoes) {
            Text(s.getString("titulo"), Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            for (l in s.getJSONArray("linhas").lista { it }) {
                val k = l.getInt("k")
                val preso = l.getBoolean("bloqueado")
                // Blocked lines always appear ticked and disabled, though they are not in marcas.
                val on = preso || k in marcas
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping anywhere on the row toggles the choice like the checkbox does; it is
                    // disabled for blocked lines.
                    Row(Modifier.weight(1f).clickable(enabled = !preso) {
                        if (k in marcas) marcas.remove(k) else marcas.add(k)
                    }, verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(on, { if (it) marcas.add(k) else marcas.remove(k) }, enabled = !preso)
                        Column {
                            Text(l.getString("nome"), style = MaterialTheme.typography.bodyLarge)
                            // Quantity and state joined with " · ", dropping empty parts. For
                            // example "2 kg" with an empty state gives just "2 kg".
                            val nota = listOf(l.getString("qtd"), l.getString("estado")).filter { it.isNotEmpty() }.joinToString(" · ")
                            if (nota.isNotEmpty()) Text(nota, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // An empty "tirar" text hides the remove button.
                    val tirar = dados.getString("tirar")
                    // Removal takes effect at once through habitualTirar, independent of
                    // confirming the dialog, and also drops the line from the current choice.
                    if (tirar.isNotEmpty()) TextButton({ marcas.remove(k); modelo.habitualTirar(k) }) { Text(tirar) }
                }
            }
        }
    }
}
