/*
 * Compose dialogs for editing a freight entry, a client and a recurring cost, plus the form pieces
 * they share. Each dialog reads its labels, option lists and starting values from the JSONObject
 * in JanelaAberta, keeps edits in a Campos keyed by field name, and on confirm sends c.json() to
 * the matching save method of EmpresaModelo. The callback gets null on success, which closes the
 * dialog, or a message that is shown in place. The freight dialog also holds an attachment box:
 * its changes are committed only after a successful save and are discarded on cancel or delete.
 */
package com.welvoto.app.ui.empresa

import android.app.DatePickerDialog

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.despesas.JanelaAberta
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.normalizar
import com.welvoto.app.ui.despesas.pares
import com.welvoto.app.ui.despesas.rotulo
import com.welvoto.app.ui.despesas.textos

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/** Texto do formulário, ligado à chave `nome` de `Campos`. */
@Composable
private fun Texto(
    campos: Campos,
    nome: String,
    rotulo: String,
    dica: String? = null,
    nota: String? = null,
    numero: Boolean = false,
    linhas: Int = 1,
) = OutlinedTextField(
    value = campos.get(nome),
    onValueChange = { campos[nome] = it },
    modifier = Modifier.fillMaxWidth(),
    label = { Text(rotulo) },
    placeholder = dica?.let { { Text(it) } },
    supportingText = nota?.let { { Text(it) } },
    singleLine = linhas == 1,
    minLines = linhas,
    keyboardOptions = KeyboardOptions(keyboardType = if (numero) KeyboardType.Decimal else KeyboardType.Text),
)

/** Campo de data só de leitura: o valor é uma data ISO (`aaaa-MM-dd`), mostrada no formato local. */
@Composable
fun CampoData(rotulo: String, valor: String, nota: String? = null, limpar: Boolean = false, aoMudar: (String) -> Unit) {
    // DatePickerDialog is a platform dialog rather than a composable, so it needs the Android
    // context.
    val contexto = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    // The formatter is rebuilt only when the system locale changes, and it shows the stored ISO
    // value in the user's medium date style.
    val formato = remember(locale) { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale) }
    val toque = remember { MutableInteractionSource() }
    // Any value that fails to parse, the empty string included, becomes null. The field then shows
    // blank and the picker opens on today.
    val dia = runCatching { LocalDate.parse(valor) }.getOrNull()
    // The picker always answers to the latest aoMudar, even when valor stays the same.
    val aoMudarAgora by rememberUpdatedState(aoMudar)
    // Um toque no campo abre o seletor de data.
    LaunchedEffect(toque, valor) {
        // The effect is keyed on valor, so it restarts whenever the value changes and the dia
        // captured here is always the current one.
        toque.interactions.collect {
            // Reacting only to Release opens the picker once per tap, and a press that is
            // cancelled opens nothing.
            if (it is PressInteraction.Release) {
                val inicial = dia ?: LocalDate.now()
                // DatePickerDialog counts months from zero. That is why one is subtracted here and
                // added back in the callback, which stores the result as ISO text through
                // LocalDate.toString.
                DatePickerDialog(
                    contexto,
                    { _, ano, mes, diaDoMes -> aoMudarAgora(LocalDate.of(ano, mes + 1, diaDoMes).toString()) },
                    inicial.year,
                    inicial.monthValue - 1,
                    inicial.dayOfMonth,
                ).show()
            }
        }
    }
    // Even though the field is read-only, it still reports presses through toque, and those
    // presses are what open the picker.
    OutlinedTextField(
        value = dia?.format(formato) ?: "",
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        label = { Text(rotulo) },
        supportingText = nota?.let { { Text(it) } },
        readOnly = true,
        trailingIcon = if (limpar && dia != null) {
            { IconButton(onClick = { aoMudar("") }) { Icon(Icons.Outlined.Close, contentDescription = null) } }
        } else {
            null
        },
        interactionSource = toque,
    )
}

/** Apagar pede confirmação num segundo toque. */
@Composable
private fun BotaoApagar(j: JSONObject, aoApagar: () -> Unit) {
    // Keyed on j, so the armed state resets when a different entry is shown.
    var confirmar by remember(j) { mutableStateOf(false) }
    OutlinedButton(
        onClick = { if (!confirmar) confirmar = true else aoApagar() },
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        modifier = Modifier.padding(top = 8.dp),
    ) {
        Text(j.getString(if (confirmar) "apagarConfirmar" else "apagar"))
    }
}

@Composable
private fun Erro(erro: String?) {
    // Draws nothing while there is no error.
    erro?.let { _ -> Text(erro, color = MaterialTheme.colorScheme.error) }
}

@Composable
fun JanelaFrete(aberta: JanelaAberta, modelo: EmpresaModelo, aoFechar: () -> Unit) {
    val entrada = aberta.j
    val r = { k: String -> entrada.rotulo(k) }
    // A fresh Campos is built for each new entrada, holding exactly the listed keys.
    val c = remember(entrada) {
        Campos(
            entrada,
            listOf(
                "cliente",
                "data", "valor", "moeda",
                "viagem_id", "descricao", "estado", "fatura_numero", "fatura_data",
                "vencimento", "pago_em", "nota",
            ),
        )
    }
    val clientes = remember(entrada) {
        // Pairs of client name and payment term in days, used for both name suggestions and
        // due-date suggestions.
        entrada.getJSONArray("clientes").lista { it.getString("nome") to it.getInt("prazo") }
    }
    // O vencimento acompanha a fatura e o prazo do cliente, até ser mexido à mão.
    val vencimentoTocado = remember(entrada) { mutableStateOf(c.get("vencimento").isNotEmpty()) }
    // Sets vencimento to the invoice date plus the matched client's term. For example, a term of
    // 30 gives the invoice date plus 30 days. Nothing changes if the due date was edited by hand,
    // the invoice date is blank, no client matches, or the term is negative. The invoice date must
    // be ISO text.
    fun sugerir() {
        if (vencimentoTocado.value || c.get("fatura_data").isEmpty()) return
        // Names are compared after normalizar on both sides, and the first match wins.
        val prazo = clientes.firstOrNull { normalizar(it.first) == normalizar(c.get("cliente")) }?.second ?: return
        if (prazo < 0) return
        c["vencimento"] = LocalDate.parse(c.get("fatura_data")).plusDays(prazo.toLong()).toString()
    }
    val erro = remember(entrada) { mutableStateOf<String?>(null) }
    // Built once per entry from the entry's current attachment list and attachment texts.
    val caixa = remember(entrada) {
        modelo.caixa(
            entrada.getJSONObject("valores").getJSONArray("anexos").lista { it },
            TextosAnexos.de(entrada.getJSONObject("anexos")),
        )
    }
    val hoje = entrada.getString("hoje")
    // Cancelling throws away any attachment changes before closing.
    val desistir = { caixa.cancelar(); aoFechar() }
    // A copy of the current attachment list is saved under "anexos". On failure the error is shown
    // and the dialog stays open with its edits.
    val guardar = {
        modelo.guardarFrete(aberta.id, c.json().put("anexos", JSONArray(caixa.lista.toList()))) { e ->
            if (e == null) {
                caixa.confirmar()
                aoFechar()
            } else {
                erro.value = e
            }
        }
    }

    // Janela takes the title, the cancel label, the confirm label, the cancel action, the confirm
    // action and the content.
    Janela(entrada.getString("titulo"), entrada.getString("cancelar"), entrada.getString("botao"), desistir, guardar) {
        OutlinedTextField(
            value = c.get("cliente"),
            onValueChange = { c["cliente"] = it; sugerir() },
            label = { Text(r("cliente")) },
            supportingText = { Text(r("cliente_nota")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Sugestões do cadastro: o que já se começou a escrever, preenche-se a um toque.
        val pedaco = normalizar(c.get("cliente"))
        // Offers up to four stored names that start with what has been typed after normalizing.
        // Once the typed text equals a name, its chip disappears.
        val parecidos = clientes.map { (nome, _) -> nome }.filter { v ->
            val nome = normalizar(v); pedaco.isNotEmpty() && nome.startsWith(pedaco) && nome != pedaco
        }.take(4)
        if (parecidos.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Picking a chip fills in the full name and recomputes the due date.
                parecidos.forEach { v -> AssistChip(onClick = { c["cliente"] = v; sugerir() }, label = { Text(v) }) }
            }
        }
        CampoData(r("data"), c.get("data")) { c["data"] = it }
        Texto(c, "valor", r("valor"), numero = true)
        // Currencies are plain codes, used as both the value and the label.
        Escolha(r("moeda"), entrada.getJSONArray("moedas").textos().map { it to it }, c.get("moeda")) {
            c["moeda"] = it ?: ""
        }
        // A null choice is stored as the empty string.
        Escolha(r("viagem_id"), entrada.getJSONArray("viagens").pares(), c.get("viagem_id")) { c["viagem_id"] = it ?: "" }
        Texto(c, "descricao", r("descricao"), dica = r("descricao_dica"), nota = r("opcional"))
        Escolha(r("estado"), entrada.getJSONArray("estados").pares(), c.get("estado")) {
            c["estado"] = it ?: ""
            // Any state other than por_faturar fills a blank invoice date with today and reruns
            // the suggestion. Moving to pago also fills a blank payment date. Dates already set
            // are kept.
            if (it != "por_faturar" && c.get("fatura_data").isEmpty()) { c["fatura_data"] = hoje; sugerir() }
            if (it == "pago" && c.get("pago_em").isEmpty()) c["pago_em"] = hoje
        }
        // The invoice fields appear only once the freight has left the por_faturar state.
        if (c.get("estado") != "por_faturar") {
            Texto(c, "fatura_numero", r("fatura_numero"))
            CampoData(r("fatura_data"), c.get("fatura_data")) { c["fatura_data"] = it; sugerir() }
            // Picking or clearing a due date marks it as touched, which stops sugerir from
            // refilling it.
            CampoData(r("vencimento"), c.get("vencimento"), nota = r("vencimento_nota"), limpar = true) {
                c["vencimento"] = it; vencimentoTocado.value = true
            }
        }
        if (c.get("estado") == "pago") CampoData(r("pago_em"), c.get("pago_em")) { c["pago_em"] = it }
        BlocoAnexos(r("ficheiros"), TextosAnexos.de(entrada.getJSONObject("anexos")), caixa, modelo.anexos, null)
        Texto(c, "nota", r("nota"), linhas = 2)

        Erro(erro.value)
        // Deleting is offered only for stored entries. It discards attachment changes, asks the
        // model to delete and closes without waiting for any result.
        aberta.id?.let { BotaoApagar(entrada) { caixa.cancelar(); modelo.apagar("frete", it); aoFechar() } }
    }
}

/** Janela de cliente: nome, NIF, país e prazo de pagamento. */
@Composable
fun JanelaCliente(aberta: JanelaAberta, modelo: EmpresaModelo, aoFechar: () -> Unit) {
    val entrada = aberta.j
    val r = { k: String -> entrada.rotulo(k) }
    val c = remember(entrada) { Campos(entrada, listOf("nome", "nif", "pais", "prazo_dias", "nota")) }
    val erro = remember(entrada) { mutableStateOf<String?>(null) }
    // Nomes dos países na língua do sistema.
    val lingua = LocalConfiguration.current.locales[0]
    // Starts with a blank choice labelled escolhe, followed by each country code paired with its
    // name in the system language. Locale with an empty language and only a country code yields
    // that name.
    val paises = remember(entrada) {
        listOf("" to r("escolhe")) + entrada.getJSONArray("paises").textos().map {
            it to Locale("", it).getDisplayCountry(lingua)
        }
    }

    Janela(entrada.getString("titulo"), entrada.getString("cancelar"), entrada.getString("botao"), aoFechar, {
        // On a save error the dialog stays open and shows the message.
        modelo.guardarCliente(aberta.id, c.json()) { e -> if (e == null) aoFechar() else { erro.value = e } }
    }) {
        Texto(c, "nome", r("nome"))
        Texto(c, "nif", r("nif"), nota = r("opcional"))
        Escolha(r("pais"), paises, c.get("pais")) { c["pais"] = it ?: "" }
        Texto(c, "prazo_dias", r("prazo_dias"), nota = r("prazo_nota"), numero = true)
        Texto(c, "nota", r("nota"), linhas = 2)
        // The notice is shown only when the entry carries a non-empty naoApaga text.
        entrada.optString("naoApaga").takeIf { it.isNotEmpty() }?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        Erro(erro.value)
        // Delete is shown only for an existing client whose entry sets podeApagar.
        if (aberta.id != null && entrada.optBoolean("podeApagar")) {
            BotaoApagar(entrada) { modelo.apagar("cliente", aberta.id); aoFechar() }
        }
    }
}

/** Janela de custo recorrente. */
@Composable
fun JanelaCusto(aberta: JanelaAberta, modelo: EmpresaModelo, aoFechar: () -> Unit) {
    val entrada = aberta.j
    val r = { k: String -> entrada.rotulo(k) }
    // Fields edited for a recurring cost.
    val c = remember(entrada) {
        Campos(entrada, listOf("tipo", "descricao", "valor", "moeda", "periodicidade", "inicio", "fim"))
    }
    val erro = remember(entrada) { mutableStateOf<String?>(null) }

    Janela(entrada.getString("titulo"), entrada.getString("cancelar"), entrada.getString("botao"), aoFechar, {
        modelo.guardarCusto(aberta.id, c.json()) { e -> if (e == null) aoFechar() else { erro.value = e } }
    }) {
        Escolha(r("tipo"), entrada.getJSONArray("tipos").pares(), c.get("tipo")) { c["tipo"] = it ?: "" }
        Texto(c, "descricao", r("descricao"), dica = r("descricao_dica"), nota = r("opcional"))
        Texto(c, "valor", r("valor"), numero = true)
        Escolha(r("moeda"), entrada.getJSONArray("moedas").textos().map { it to it }, c.get("moeda")) {
            c["moeda"] = it ?: ""
        }
        Escolha(r("periodicidade"), entrada.getJSONArray("periodicidades").pares(), c.get("periodicidade")) {
            c["periodicidade"] = it ?: ""
        }
        // Both dates are optional and can be cleared with the trailing icon.
        CampoData(r("inicio"), c.get("inicio"), nota = r("opcional"), limpar = true) { c["inicio"] = it }
        CampoData(r("fim"), c.get("fim"), nota = r("fim_nota"), limpar = true) { c["fim"] = it }

        Erro(erro.value)
        // Only a stored cost can be deleted.
        if (aberta.id != null) {
            BotaoApagar(entrada) { modelo.apagar("custo", aberta.id); aoFechar() }
        }
    }
}
