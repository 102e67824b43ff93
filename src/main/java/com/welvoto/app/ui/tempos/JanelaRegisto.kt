/*
 * Shows a full-screen dialog that edits one time record, keeping a local copy of each field seeded
 * from v. Saving sends the edited values, plus any captured coordinates, to modelo.guardarRegisto;
 * its callback closes the dialog on success or shows the returned error. The position button asks
 * modelo.usarPosicao for coordinates and fills location and country only where they are still
 * empty. Deleting an existing record takes two taps.
 */
package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.CampoDataHora
import com.welvoto.app.ui.Escolha
import org.json.JSONObject
import java.util.Locale

/** Janela de registo em ecrã inteiro: criar, editar ou apagar um registo de tempo,
 *  com a localização opcional obtida pela posição atual. */
@Composable
fun JanelaRegisto(v: VistaRegisto, modelo: TemposModelo, aoFechar: () -> Unit) {
    // Every edit state is keyed on v, so passing a different v resets all fields to its values.
    // The same v keeps the edits across recompositions.
    var tipo by remember(v) { mutableStateOf(v.tipo) }
    var inicio by remember(v) { mutableStateOf(v.inicio) }
    var fim by remember(v) { mutableStateOf(v.fim) }
    var local by remember(v) { mutableStateOf(v.local) }
    var pais by remember(v) { mutableStateOf(v.pais) }
    // The note field starts from v.nota2, while v.nota is only shown as read-only hint text above
    // the form.
    var nota by remember(v) { mutableStateOf(v.nota2) }
    // Holds the last message from a failed save or a failed position lookup, shown near the bottom
    // of the form.
    var erro by remember(v) { mutableStateOf<String?>(null) }
    // coordenadas obtidas pela posição (enviadas ao gravar) e indicador de localização em curso
    var posicao by remember(v) { mutableStateOf<JSONObject?>(null) }
    var aLocalizar by remember(v) { mutableStateOf(false) }
    // The first tap on delete arms this flag and relabels the button; only a second tap deletes.
    var confirmarApagar by remember(v) { mutableStateOf(false) }
    // The first locale of the current configuration, used to render country names in the picker.
    val loc = LocalConfiguration.current.locales[0]

    // Dismissing by back or outside touch calls aoFechar directly, so unsaved edits are dropped.
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
        Surface(
            Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(
                Modifier.fillMaxSize().systemBarsPadding().imePadding(),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // cabeçalho: título + cancelar/guardar (fixo, não rola com o conteúdo)
                Row(
                    Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The weight pushes cancel and save to the end of the header row.
                    Text(
                        v.titulo, Modifier.weight(1f),
                        style = MaterialTheme.typography.titleLarge)
                    TextButton(aoFechar) { Text(v.cancelar) }
                    // Sends the current state values; v.id can be null for a record that does not
                    // exist yet. A null error closes the dialog, otherwise the message is shown
                    // and the dialog stays open.
                    Botao({
                        modelo.guardarRegisto(
                            v.id, tipo, inicio, fim, local, pais, nota, posicao) { e ->
                            if (e == null) aoFechar() else erro = e
                        }
                    }) { Text(v.botao) }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                // Taking the remaining height keeps the header fixed while only this part scrolls.
                Column(
                    Modifier.weight(1f)
                        .verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (v.nota.isNotEmpty())
                        Text(
                            v.nota, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)

                    // A null choice is ignored and the previous type is kept, so tipo never
                    // becomes null.
                    Escolha(v.r("tipo"), v.tipos.map { it.first to it.second }, tipo) {
                        tipo = it ?: tipo
                    }
                    CampoDataHora(v.r("inicio"), inicio, { inicio = it })
                    // For an open record, the end field is shown disabled with no value and the
                    // "agora" label. The fim state stays at v.fim and is still sent on save.
                    if (v.aberta) {
                        CampoDataHora(v.r("fim"), null, {}, false, textoFixo = v.r("agora"))
                        Text(
                            v.r("aDecorrer"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    } else {
                        CampoDataHora(v.r("fim"), fim, { fim = it })
                    }

                    // localização do registo: texto livre, ou preenchido a partir da posição atual
                    OutlinedTextField(
                        local, { local = it }, Modifier.fillMaxWidth(),
                        label = { Text(v.r("local")) },
                        placeholder = { Text(v.r("localDica")) },
                        singleLine = true)
                    // Disabled while a lookup is running, so only one position request is
                    // outstanding at a time.
                    OutlinedButton(enabled = !aLocalizar, onClick = {
                        aLocalizar = true
                        modelo.usarPosicao { p, nome, paisSitio ->
                            aLocalizar = false
                            // On success the coordinates are kept for the save. Location text is
                            // filled only if blank, and the country only if none is chosen and the
                            // found code is in v.paises. For example, with pais null and the code
                            // in the list, pais takes it; a code outside the list leaves pais
                            // null.
                            if (p == null) {
                                erro = v.r("semPosicao")
                            } else {
                                posicao = p
                                if (local.isBlank() && nome != null) local = nome
                                if (pais == null && paisSitio != null
                                    && paisSitio in v.paises) pais = paisSitio
                            }
                        }
                    }) {
                        Text(if (aLocalizar) v.r("aLocalizar") else v.r("usarPosicao"))
                    }
                    // The leading null entry lets the user clear the country. Each code is treated
                    // as a region code and shown by its display name in loc.
                    val opcoes = listOf<Pair<String?, String>>(null to v.r("escolhe")) +
                        v.paises.map { c ->
                            c to Locale("", c).getDisplayCountry(loc)
                        }
                    // Unlike the type picker, a null choice is accepted here and clears the
                    // country.
                    Escolha(v.r("pais"), opcoes, pais) { pais = it }
                    Text(
                        v.r("paisNota"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(
                        nota, { nota = it }, Modifier.fillMaxWidth(),
                        label = { Text(v.r("nota")) },
                        minLines = 2)
                    erro?.let {
                        Text(
                            it, color = MaterialTheme.colorScheme.error)
                    }

                    // Delete is offered only for an existing record that has an id.
                    if (!v.novo && v.id != null) {
                        // The second tap calls apagarRegisto and closes at once, without waiting
                        // for any result.
                        OutlinedButton(
                            onClick = {
                                if (!confirmarApagar) confirmarApagar = true
                                else { modelo.apagarRegisto(v.id); aoFechar() }
                            },
                            modifier = Modifier.padding(top = 8.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = MaterialTheme.colorScheme.error),
                        ) { Text(if (confirmarApagar) v.apagarConfirmar else v.apagar) }
                    }
                }
            }
        }
    }
}
