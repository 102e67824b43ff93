/*
 * Three Compose dialogs for a trip: create or edit the trip, end it, and edit one of its
 * documents. Each dialog keeps its editable values in state keyed on the view object v, so a new
 * view starts from fresh values. On confirm, each dialog hands its values to ViagemModelo, and the
 * model's callback either closes the dialog (null error) or shows the message. The trip and
 * document dialogs also hold an attachment box from modelo.caixa. They confirm the box only after
 * a successful save and cancel it when dismissed. In the trip dialog, the chosen tipo picks a
 * porTipo entry that hides fields, renames labels and sets which stop kinds exist.
 */
package com.welvoto.app.ui.viagem

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.Caixa
import com.welvoto.app.ui.CampoDataHora
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.Tecla
import org.json.JSONArray
import org.json.JSONObject

/** Janela de criar/editar a viagem: os campos de [VistaJanelaViagem.CAMPOS], as datas, as paragens
 *  (juntar, tirar, subir na ordem) e os anexos. O tipo escolhido esconde e renomeia campos. */
@Composable
fun JanelaViagem(v: VistaJanelaViagem, modelo: ViagemModelo, aoFechar: () -> Unit) {
    // The texts are copied into a snapshot state map, so each keystroke through textos[k] = it
    // recomposes the field.
    val textos = remember(v) { mutableStateMapOf<String, String>().apply { putAll(v.textos) } }
    var partida by remember(v) { mutableStateOf(v.partida) }
    var descarga by remember(v) { mutableStateOf(v.descarga) }
    var emEquipa by remember(v) { mutableStateOf(v.emEquipa) }
    var adr by remember(v) { mutableStateOf(v.adr) }
    var idaVolta by remember(v) { mutableStateOf(v.idaVolta) }
    var ltflow by remember(v) { mutableStateOf(v.ltflow) }
    var tipo by remember(v) { mutableStateOf(v.tipo?.valor) }
    var erro by remember(v) { mutableStateOf<String?>(null) }
    // The stops are copied into LinhaParagem rows in a snapshot state list, so adding, removing or
    // moving a row recomposes the list.
    val paragens = remember(v) { v.paragens.map { LinhaParagem(it.id, it.tipo, it.nome, it.quando) }.toMutableStateList() }
    // Only the first element of the pair returned by modelo.caixa is used.
    val caixa = remember(v) { modelo.caixa(emptyList(), v.anexos).first }
    // O que o tipo escolhido muda: campos escondidos e rótulos trocados.
    val porTipo = tipo?.let { v.tipo?.porTipo?.get(it) }
    val esconder = porTipo?.esconder.orEmpty()
    // A label comes from the type's rotulos first and falls back to v.r. For example, if
    // porTipo.rotulos maps "partida" to another text, only that label changes.
    val r = { k: String -> porTipo?.rotulos?.get(k) ?: v.r(k) }
    // This one list drives both the per-stop kind chooser and the add buttons: "paragem" alone
    // when the type carries passengers, otherwise "carga" and "descarga".
    val tiposParagem = if (porTipo?.passageiros == true) listOf("paragem") else listOf("carga", "descarga")

    // Cancelling the box before closing drops attachments that were added but never saved.
    val cancelar = { caixa.cancelar(); aoFechar() }
    Janela(v.titulo, v.cancelar, v.botao, cancelar, {
        // Every CAMPOS key is sent, with an unfilled field as "". Absent values are written as
        // JSONObject.NULL because org.json's put with a Kotlin null would remove the key instead.
        val campos = JSONObject()
        VistaJanelaViagem.CAMPOS.forEach { campos.put(it, textos[it].orEmpty()) }
        campos.put("partida", partida).put("descarga", descarga ?: JSONObject.NULL)
            .put("em_equipa", emEquipa).put("adr", adr).put("ida_volta", idaVolta).put("ltflow", ltflow)
            .put("tipo", tipo ?: JSONObject.NULL).put("anexos", caixa.json())
        // Stops are sent in their on-screen order; rows added here carry a null id.
        val ordem = JSONArray(paragens.map {
            JSONObject().put("id", it.id ?: JSONObject.NULL).put("tipo", it.tipo).put("nome", it.nome)
                .put("quando", it.quando ?: JSONObject.NULL)
        })
        // !v.novo tells the model whether this is an existing trip. On failure, the dialog stays
        // open with the message and the box unconfirmed.
        modelo.guardar(!v.novo, campos, ordem) { e -> if (e == null) { caixa.confirmar(); aoFechar() } else erro = e }
    }) {
        // A field is hidden when the type lists it, and valor_viagem also needs v.combinado. Keys
        // starting with "km_" get a numeric keyboard.
        val campo = @Composable { k: String ->
            if (k !in esconder && (k != "valor_viagem" || v.combinado)) OutlinedTextField(
                textos[k].orEmpty(), { textos[k] = it }, Modifier.fillMaxWidth(),
                label = { Text(r(k)) }, singleLine = true,
                keyboardOptions = if (k.startsWith("km_")) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default)
        }
        val escolhaTipo = @Composable {
            // A null choice keeps the previous tipo, so a chosen type cannot be cleared from here.
            v.tipo?.let { t -> Escolha(r("tipo"), t.opcoes, tipo) { tipo = it ?: tipo } }
        }
        // The type chooser appears either here or at the end, depending on topo; exactly one of
        // the two calls runs.
        if (v.tipo?.topo == true) escolhaTipo()
        // take(2) here and drop(2) further down split CAMPOS, so every key is drawn exactly once.
        VistaJanelaViagem.CAMPOS.take(2).forEach { campo(it) }
        CampoDataHora(r("partida"), partida, { partida = it })

        // Paragens: cada linha com o tipo, o sítio e a hora; a seta sobe-a na ordem.
        if ("paragens" !in esconder) {
            Text(r("mais_paragens"), style = MaterialTheme.typography.titleSmall)
            paragens.forEachIndexed { i, p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${i + 1}.", Modifier.weight(1f))
                    // Moving a stop up removes it and reinserts it one place earlier. For example,
                    // [A,B,C] with i=2 becomes [A,B] and then [A,C,B]. The first row has no arrow.
                    if (i > 0) IconButton({ paragens.add(i - 1, paragens.removeAt(i)) }) {
                        Icon(Icons.Filled.KeyboardArrowUp, r("ordem"))
                    }
                    IconButton({ paragens.removeAt(i) }) { Icon(Icons.Filled.Close, r("paragem_tirar")) }
                }
                Escolha(r("paragem_tipo"), tiposParagem.map { it to r(it) }, p.tipo) { p.tipo = it ?: p.tipo }
                OutlinedTextField(p.nome, { p.nome = it }, Modifier.fillMaxWidth(),
                    label = { Text(r("paragem_onde")) }, singleLine = true)
                CampoDataHora(r("paragem_quando"), p.quando, { p.quando = it })
            }
            Text(r("mais_paragens_nota"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
            // One add button per allowed kind, with label key "juntar_" plus the kind (e.g.
            // "juntar_carga"). Each new row has no id, an empty name and no time.
            tiposParagem.forEach { t ->
                Tecla(r("juntar_$t"), Modifier, true) { paragens += LinhaParagem(null, t, "", null) }
            }
        }

        if ("descarga" !in esconder) {
            CampoDataHora(r("descarga"), descarga, { descarga = it })
            // The unloading note appears only when the chosen type has a non-empty one.
            porTipo?.notaDescarga?.takeIf { it.isNotEmpty() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The round-trip box appears only for types that enable it, yet idaVolta is always sent.
        if (porTipo?.idaVolta == true) Caixa(r("ida_volta"), idaVolta) { idaVolta = it }
        VistaJanelaViagem.CAMPOS.drop(2).forEach { campo(it) }
        if ("em_equipa" !in esconder) Caixa(r("em_equipa"), emEquipa) { emEquipa = it }
        if ("adr" !in esconder) Caixa(r("adr"), adr) { adr = it }
        // An empty ltflow label also hides the box.
        if ("ltflow" !in esconder && r("ltflow").isNotEmpty()) Caixa(r("ltflow"), ltflow) { ltflow = it }
        if (v.tipo?.topo != true) escolhaTipo()
        BlocoAnexos(r("anexos"), v.anexos, caixa, modelo.anexos, null)
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** Janela de terminar a viagem: os km finais (opcionais); o erro das regras fica à vista. */
@Composable
fun JanelaTerminar(v: VistaTerminar, modelo: ViagemModelo, aoFechar: () -> Unit) {
    // km starts empty and goes to terminarViagem as raw text, so any check on the final km happens
    // in the model.
    var km by remember(v) { mutableStateOf("") }
    var erro by remember(v) { mutableStateOf<String?>(null) }
    Janela(v.titulo, v.cancelar, v.botao, aoFechar, {
        modelo.terminarViagem(km) { e -> if (e == null) aoFechar() else erro = e }
    }) {
        Text(v.rota, style = MaterialTheme.typography.titleMedium)
        // Typing clears the previous rule error.
        OutlinedTextField(km, { km = it; erro = null }, Modifier.fillMaxWidth(),
            label = { Text(v.kmFim) }, supportingText = { Text(v.opcional) }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/** Janela de um documento da viagem: tipo, nota e anexos; apagar pede um segundo toque. */
@Composable
fun JanelaDocViagem(v: VistaDocViagem, modelo: ViagemModelo, aoFechar: () -> Unit) {
    var tipo by remember(v) { mutableStateOf(v.tipo) }
    var nota by remember(v) { mutableStateOf(v.nota) }
    var erro by remember(v) { mutableStateOf<String?>(null) }
    // The first tap on delete only arms it by relabelling the button; the second tap deletes.
    var confirmarApagar by remember(v) { mutableStateOf(false) }
    val caixa = remember(v) { modelo.caixa(v.anexos, v.textos).first }

    val cancelar = { caixa.cancelar(); aoFechar() }
    Janela(v.titulo, v.cancelar, v.botao, cancelar, {
        modelo.guardarDoc(v.id, v.viagemId, tipo, nota, caixa.json()) { e ->
            if (e == null) { caixa.confirmar(); aoFechar() } else erro = e
        }
    }) {
        if (v.rota.isNotEmpty()) Text(v.rota, style = MaterialTheme.typography.titleMedium)
        Escolha(v.r("tipo"), v.tipos, tipo) { tipo = it ?: tipo }
        BlocoAnexos(v.r("anexos"), v.textos, caixa, modelo.anexos, null)
        OutlinedTextField(nota, { nota = it }, Modifier.fillMaxWidth(), label = { Text(v.r("nota")) }, minLines = 2)
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Delete is offered only for an existing document that has an id.
        if (!v.novo && v.id != null) OutlinedButton(
            onClick = {
                if (!confirmarApagar) confirmarApagar = true
                else { caixa.cancelar(); modelo.apagarDoc(v.id, v.viagemId); aoFechar() }
            },
            modifier = Modifier.padding(top = 8.dp),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) { Text(if (confirmarApagar) v.apagarConfirmar else v.apagar) }
    }
}
