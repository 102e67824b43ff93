/*
 * Shows the editing dialog for one expense, either fuel or another cost, built entirely from a
 * JSON object that supplies the labels, option lists and starting values. Field values live in one
 * state map keyed by field name. Two lists record which fields the driver has touched and which
 * were filled by reading attachments, and `mexeu` moves a field from the second list to the first.
 * Reading attachments, `localizar` and `restauranteEscrito` each fill only fields the driver has
 * not already set. Confirming sends every field to `guardarGasto`, and the attachment box is
 * confirmed only when that call reports no error.
 */
package com.welvoto.app.ui.despesas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Caixa
import com.welvoto.app.ui.CampoDataHora
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.Lido
import com.welvoto.app.ui.coresDoCampo

import java.text.Normalizer
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

// A janela de um gasto — abastecimento ou outra despesa. Os rótulos e as
// listas de opções vêm todos no JSON da janela.

/** Os campos de escrita livre. */
private val TEXTOS = listOf(
    "litros_a", "litros_b", "litros_adblue", "km", "valor",
    "descricao", "local", "restaurante",
)

/** Os campos de escolha — uma das opções que a plataforma diz. */
private val ESCOLHAS = listOf("categoria", "moeda", "pais", "pago_por", "parque", "avaliacao")

/**
 * Minute precision with no seconds; `paraCampo` writes this form and `LocalDateTime.parse` in
 * `paraMs` reads it back.
 */
private val CAMPO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

/**
 * All state below is remembered against `dados`, so a new JSON object resets the fields, the
 * touched and read lists, the position and the delete confirmation.
 */
@Composable
fun JanelaGasto(
    aberta: JanelaAberta,
    modelo: DespesasModelo,
    aoFechar: () -> Unit,
) {
    val dados = aberta.j
    val valores = dados.getJSONObject("valores")
    // Chooses the layout: litres and km fields for fuel, or category, restaurant and description
    // fields otherwise.
    val abast = dados.getBoolean("abast")
    // Remembered once per `dados` and passed to every helper, so all of them look labels up
    // through `dados.rotulo` in the same way.
    val r = remember(dados) { { k: String -> dados.rotulo(k) } }
    // The first configured locale, used only to show country codes as country names.
    val lingua = LocalConfiguration.current.locales[0]

    // As opções de cada escolha, já traduzidas
    val opcoes = remember(dados) {
        // Each list holds pairs of stored value and shown text. For `moeda` the code serves as
        // both. `pais` starts with an empty value labelled "escolhe`", so the country can be left
        // unset.
        mapOf(
            "categoria" to dados.getJSONArray("categorias").pares(),
            "moeda" to dados.getJSONArray("moedas").textos().map { it to it },
            "pago_por" to dados.getJSONArray("pagoPor").pares(),
            "pais" to listOf("" to dados.rotulo("escolhe")) +
                dados.getJSONArray("paises").textos()
                    .map { it to Locale("", it).getDisplayCountry(lingua) },
            "parque" to dados.getJSONArray("parques").pares(),
            "avaliacao" to dados.getJSONArray("avaliacoes").pares(),
        )
    }
    // Known restaurants are read later with `getString` for "nome", "parque" and "avaliacao", so
    // each entry needs all three keys.
    val conhecidos = remember(dados) {
        dados.getJSONArray("restaurantes").lista { it }
    }

    // Os valores da despesa, tal como vêm
    val campos = remember(dados) {
        // Every text and choice field gets an entry. `optString` gives "" for an absent key, so
        // these names are never missing from the map.
        mutableStateMapOf<String, String>().apply {
            for (c in TEXTOS + ESCOLHAS) put(c, valores.optString(c))
        }
    }
    // The date is kept as epoch milliseconds. `getLong` throws if "data" is missing.
    var data by remember(dados) { mutableStateOf(valores.getLong("data")) }
    var daViagem by remember(dados) {
        mutableStateOf(dados.optJSONObject("daViagem")?.optBoolean("marcado") == true)
    }
    // Stays null until `localizar` gets a position; on saving, null becomes `JSONObject.NULL`.
    var posicao by remember(dados) { mutableStateOf<JSONObject?>(null) }
    var aLocalizar by remember(dados) { mutableStateOf(false) }
    var erro by remember(dados) { mutableStateOf<String?>(null) }
    var confirmarApagar by remember(dados) { mutableStateOf(false) }

    // Os campos que o motorista já tocou — em despesa guardada os que trazem texto
    // e a data; em gasto novo nenhum. A leitura nunca os toca.
    val tocados = remember(dados) {
        // A field counts as touched so that a later reading cannot overwrite it. For example, in a
        // saved expense with `valor` "12.50" and an empty `km`, a reading may fill `km` but never
        // `valor`.
        mutableStateListOf<String>().apply {
            if (!dados.getBoolean("novo")) {
                addAll((TEXTOS + ESCOLHAS).filter { valores.optString(it).isNotEmpty() } + "data")
            }
        }
    }
    // Fields most recently filled by a reading; `Lido` and `coresDoCampo` use this list to mark
    // them.
    val lidos = remember(dados) { mutableStateListOf<String>() }

    // Adds the name to `tocados` at most once and drops its read mark. It returns `remove`'s
    // result, which no caller uses.
    val mexeu: (String) -> Boolean = remember(tocados, lidos) { { n ->
        if (n !in tocados) tocados.add(n)
        lidos.remove(n)
    } }

    // `contexto` is a lambda, so it reads `data` when the box calls it and not when the box is
    // created. A null `kmConhecido` is sent as JSON null.
    val (caixa, leitura) = remember(dados) {
        modelo.caixa(
            iniciais = valores.getJSONArray("anexos").lista { it },
            textos = TextosAnexos.de(dados.getJSONObject("anexos")),
            tipo = dados.getString("tipo"),
            contexto = { JSONObject()
                .put("dataAtual", paraCampo(data))
                .put("kmConhecido", if (dados.isNull("kmConhecido")) JSONObject.NULL
                    else dados.get("kmConhecido")) },
            preencher = { lidosAgora ->
                var postos = 0
                for (c in lidosAgora.keys()) {
                    // A value the driver set survives any later reading. A field filled only by an
                    // earlier reading can still be replaced.
                    if (c in tocados) continue
                    val v = lidosAgora.optString(c)
                    when {
                        // If the text does not parse, `paraMs` returns null, and the date is
                        // neither changed nor counted.
                        c == "data" -> paraMs(v)?.let { data = it; lidos += c; postos++ }
                        // Uma opção que não está na lista deste gasto não entra no campo
                        c in ESCOLHAS ->
                            if (opcoes[c].orEmpty().any { it.first == v }) {
                                // A read value that is not among this expense's options is dropped
                                // uncounted; for example, a currency code missing from `moedas`.
                                campos[c] = v; lidos += c; postos++
                            }
                        // Keys that are neither "data" nor listed fields are ignored. `postos`
                        // counts only the fields actually set and is returned to the box.
                        c in TEXTOS -> { campos[c] = v; lidos += c; postos++ }
                    }
                }
                postos
            },
        )
    }

    // Quando a plataforma o pede, a posição procura-se logo ao abrir
    LaunchedEffect(dados) {
        // Runs once per `dados` when the platform sets "posicaoSozinha".
        if (dados.optBoolean("posicaoSozinha")) {
            localizar(modelo, { aLocalizar = it }, r, campos, opcoes, { erro = it }, { posicao = it }, conhecidos)
        }
    }

    // Closing cancels the attachment box first. A failed save keeps the dialog open and shows the
    // error text.
    Janela(
        titulo = dados.getString("titulo"),
        cancelar = dados.getString("cancelar"),
        confirmar = dados.getString("botao"),
        aoFechar = { caixa.cancelar(); aoFechar() },
        aoConfirmar = {
            val f = JSONObject()
            for (c in TEXTOS + ESCOLHAS) f.put(c, campos[c].orEmpty())
            f.put("data", data)
                .put("posicao", posicao ?: JSONObject.NULL)
                .put("da_viagem", daViagem)
                .put("anexos", JSONArray(caixa.lista.toList()))
            modelo.guardarGasto(aberta.id, dados.getString("tipo"), f) { e ->
                if (e == null) { caixa.confirmar(); aoFechar() } else erro = e
            }
        },
    ) {
        // As fotos
        BlocoAnexos(r("fotos"), TextosAnexos.de(dados.getJSONObject("anexos")), caixa, modelo.anexos, leitura)

        if (!abast) {
            Lista(r, lidos, opcoes, campos, mexeu, "categoria")
            // Restaurant, park and rating appear only for "alimentacao". Their values stay in
            // `campos` and are still sent on confirm if the category changes.
            if (campos["categoria"] == "alimentacao") {
                Campo(r, campos, lidos, mexeu, conhecidos, "restaurante",
                    dica = r("restaurante_dica"), nota = r("restaurante_nota"))
                // Os restaurantes já conhecidos a corresponder ao que se vai escrevendo
                val escrito = normalizar(campos["restaurante"].orEmpty())
                // Names whose normalized form starts with the typed text but does not equal it, up
                // to four. Typing "cafe" offers "Café Central", but the chip disappears once "café
                // central" is typed in full.
                val sugestoes = conhecidos.map { it.getString("nome") }
                    .filter { escrito.isNotEmpty() && normalizar(it).startsWith(escrito) && normalizar(it) != escrito }
                    .take(4)
                if (sugestoes.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        for (s in sugestoes) {
                            // Picking a chip counts as the driver's own choice and also copies the
                            // park and rating of that restaurant.
                            AssistChip(
                                onClick = {
                                    campos["restaurante"] = s
                                    mexeu("restaurante")
                                    restauranteEscrito(conhecidos, campos, s)
                                },
                                label = { Text(s) },
                            )
                        }
                    }
                }
                Lista(r, lidos, opcoes, campos, mexeu, "parque")
                Lista(r, lidos, opcoes, campos, mexeu, "avaliacao")
            }
        }

        // Marks the date when a reading set it. Editing it calls `mexeu`, which removes that mark.
        Lido(lidos.contains("data")) {
            CampoDataHora(r("data"), data, { data = it; mexeu("data") })
        }

        if (abast) {
            // A decimal keyboard only; the text is stored as typed and is not parsed here.
            Campo(r, campos, lidos, mexeu, conhecidos, "litros_a", numero = true)
            Campo(r, campos, lidos, mexeu, conhecidos, "litros_b", nota = r("litros_b_nota"), numero = true)
            Campo(r, campos, lidos, mexeu, conhecidos, "litros_adblue", numero = true)
            Campo(r, campos, lidos, mexeu, conhecidos, "km", nota = r("opcional"), numero = true)
        }

        Campo(r, campos, lidos, mexeu, conhecidos, "valor", numero = true)
        Lista(r, lidos, opcoes, campos, mexeu, "moeda")

        Lista(r, lidos, opcoes, campos, mexeu, "pago_por")
        Text(text = r("pago_por_nota"), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)

        if (!abast) Campo(r, campos, lidos, mexeu, conhecidos, "descricao", dica = r("descricao_dica"))

        Campo(r, campos, lidos, mexeu, conhecidos, "local", dica = r("local_dica"))
        // Disabled while a lookup is running, so only one `usarPosicao` call is started from here
        // at a time.
        BotaoSec(
            { localizar(modelo, { aLocalizar = it }, r, campos, opcoes, { erro = it }, { posicao = it }, conhecidos) },
            enabled = !aLocalizar,
        ) {
            Text(r(if (aLocalizar) "aLocalizar" else "usarPosicao"))
        }

        Lista(r, lidos, opcoes, campos, mexeu, "pais")

        // A pergunta «da viagem», quando a plataforma a traz
        dados.optJSONObject("daViagem")?.let { dv ->
            Caixa(dv.getString("texto"), daViagem) { daViagem = it }
        }
        erro?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // Only a saved expense, one with an id, can be deleted. The first tap arms the button, and
        // the second cancels the box, deletes and closes.
        if (aberta.id != null) {
            // Apagar pede um segundo toque a confirmar
            OutlinedButton(
                onClick = {
                    if (!confirmarApagar) confirmarApagar = true
                    else { caixa.cancelar(); modelo.apagarGasto(aberta.id); aoFechar() }
                },
                modifier = Modifier.padding(top = 8.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text(dados.getString(if (confirmarApagar) "apagarConfirmar" else "apagar"))
            }
        }
    }
}

// Um campo de escolha, e um de escrita

@Composable
private fun Lista(
    r: (String) -> String,
    lidos: List<String>, opcoes: Map<String, List<Pair<String, String>>>,
    campos: MutableMap<String, String>,
    mexeu: (String) -> Boolean,
    nome: String, rotulo: String = r(nome),
) {
    // Clearing a choice stores "" rather than removing the key.
    Lido(nome in lidos) {
        Escolha(rotulo, opcoes[nome].orEmpty(), campos[nome].orEmpty()) {
            campos[nome] = it ?: ""; mexeu(nome)
        }
    }
}

@Composable
private fun Campo(
    r: (String) -> String,
    campos: MutableMap<String, String>,
    lidos: List<String>,
    mexeu: (String) -> Boolean,
    conhecidos: List<JSONObject>,
    nome: String, rotulo: String = r(nome),
    dica: String? = null, nota: String? = null, numero: Boolean = false,
) {
    // For `restaurante`, each keystroke looks for an exact known match and, if found, overwrites
    // the park and rating.
    OutlinedTextField(
        value = campos[nome].orEmpty(),
        onValueChange = {
            campos[nome] = it
            mexeu(nome)
            if (nome == "restaurante") restauranteEscrito(conhecidos, campos, it)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(rotulo) },
        placeholder = dica?.let { { Text(it) } },
        supportingText = nota?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = if (numero) KeyboardType.Decimal else KeyboardType.Text),
        singleLine = true,
        colors = coresDoCampo(nome in lidos),
    )
}

// Escolher um restaurante conhecido põe-lhe o parque, e a avaliação, por si
private fun restauranteEscrito(
    conhecidos: List<JSONObject>, campos: MutableMap<String, String>, nome: String,
) {
    // Names are compared after `normalizar`, so case, accents and extra spaces are ignored. With
    // no match, nothing changes. Park and rating are set without `mexeu`, so they are neither
    // marked touched nor cleared from `lidos`.
    val r = conhecidos.firstOrNull { normalizar(it.getString("nome")) == normalizar(nome) } ?: return
    campos["parque"] = r.getString("parque")
    campos["avaliacao"] = r.getString("avaliacao")
}

/**
 * Tira-se a posição, e no fim põem-se o local, o país a que cai e — para uma
 * alimentação — o restaurante mais perto, e o parque e a avaliação de um
 * restaurante conhecido.
 */
private fun localizar(
    modelo: DespesasModelo,
    aLocalizar: (Boolean) -> Unit,
    r: (String) -> String,
    campos: MutableMap<String, String>,
    opcoes: Map<String, List<Pair<String, String>>>,
    erro: (String?) -> Unit,
    posicao: (JSONObject?) -> Unit,
    conhecidos: List<JSONObject>,
) {
    // The flag is cleared at the start of the callback, before any field is filled.
    aLocalizar(true)
    modelo.usarPosicao { p, nome, pais ->
        aLocalizar(false)
        // With no position, an error label is shown and no field changes.
        if (p == null) { erro(r("semPosicao")); return@usarPosicao }
        posicao(p)
        // Place and country are filled only when empty, and the country only if it appears in the
        // platform's list.
        if (campos["local"].orEmpty().isBlank() && nome != null) campos["local"] = nome
        if (campos["pais"].orEmpty().isEmpty() && pais != null) {
            // Um país que não está na lista da plataforma não entra no campo
            if (opcoes["pais"].orEmpty().any { it.first == pais }) campos["pais"] = pais
        }
        // The emptiness check is repeated inside `aquiPerto`'s callback because the driver may
        // have typed a restaurant while the lookup ran.
        if (campos["categoria"] == "alimentacao" && campos["restaurante"].orEmpty().isBlank()) {
            // O restaurante mais perto entra sozinho, se o campo ainda estiver vazio
            modelo.aquiPerto(p) { aqui ->
                if (campos["restaurante"].orEmpty().isBlank()) {
                    campos["restaurante"] = aqui.getString("nome")
                    restauranteEscrito(conhecidos, campos, aqui.getString("nome"))
                }
            }
        }
    }
}

// Os nomes dos restaurantes comparam-se sem maiúsculas, acentos nem espaços a mais
fun normalizar(s: String): String = s.trim()
    .lowercase()
    .let { Normalizer.normalize(it, Normalizer.Form.NFD) }
    .replace("\\p{M}+".toRegex(), "")
    .replace("\\s+".toRegex(), " ")

/**
 * Uses the device's default time zone, the same one `paraMs` uses, so the two convert back and
 * forth.
 */
fun paraCampo(ms: Long): String =
    Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).format(CAMPO)

/**
 * Accepts ISO local date-time text, with seconds optional, read in the default zone. Any parse
 * failure yields null instead of throwing.
 */
fun paraMs(texto: String): Long? =
    runCatching { LocalDateTime.parse(texto).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull()
