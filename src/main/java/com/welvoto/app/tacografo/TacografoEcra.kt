/*
 * Builds a full-screen test dialog around a single TacografoBle object. Buttons call its actions:
 * scan, connect, download a card slot, send raw hex steps, step to the next part, query RHMI
 * state, and disconnect. On each recomposition the screen reads its state (aProcurar,
 * aDescarregar, ficheiro, encontrados, registo) to enable buttons, list nearby devices and show
 * the log. Scanning always goes through the permission launcher first. A downloaded file leaves
 * through a FileProvider share intent, and the log leaves through the clipboard.
 */
package com.welvoto.app.tacografo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider

/**
 * Ecrã de teste do descarregamento do tacógrafo por Bluetooth.
 * Usa uma janela de diálogo que ocupa o ecrã todo.
 *
 * Como se usa:
 *   1. "Procurar"
 *   2. toca no "SE5000-..." da lista
 *   3. "Cartão ranhura 1" ou "Cartão ranhura 2"
 *   4. "Partilhar" envia o ficheiro descarregado
 */
@SuppressLint("MissingPermission")
@Composable
fun TacografoEcra(aoFechar: () -> Unit) {
    // The remembered TacografoBle gets the application context, so the long-lived object does not
    // hold on to the dialog's own context.
    val contexto = LocalContext.current
    // remember keeps one TacografoBle while this composable stays in composition, so recomposing
    // does not drop the connection, the device list or the log.
    val ble = remember { TacografoBle(contexto.applicationContext) }
    // Leaving composition (a closed dialog, or the activity recreated on rotation) drops this
    // object, so its connection is closed with it.
    DisposableEffect(ble) { onDispose { ble.desligar() } }

    // This is the editable request for the free-text field, kept across recompositions; nothing is
    // sent until "Enviar" is pressed.
    var pedido by remember { mutableStateOf("36 06 01") }

    // The callback starts the scan once the permission request returns, whatever answer the map of
    // results holds.
    val pedir = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { ble.procurar() }

    // Dismissing with back or an outside tap disconnects before closing, the same as the "Fechar"
    // button, so both ways out shown here end the link first.
    Dialog(
        onDismissRequest = { ble.desligar(); aoFechar() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Because decorFitsSystemWindows is false the dialog draws behind the system bars, and
            // systemBarsPadding keeps the controls clear of them.
            Column(
                modifier = Modifier.fillMaxSize().systemBarsPadding().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row {
                    Text(
                        "Tacógrafo por Bluetooth (teste)",
                        style = MaterialTheme.typography.titleLarge,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { ble.desligar(); aoFechar() }) { Text("Fechar") }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Disabling the button while aProcurar is true stops a second permission
                    // request and scan from starting. From API 31 scanning needs the
                    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions, and older versions
                    // need fine location for BLE scans.
                    Button(
                        enabled = !ble.aProcurar,
                        onClick = {
                            pedir.launch(
                                if (Build.VERSION.SDK_INT >= 31) arrayOf(
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT
                                ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                            )
                        }
                    ) { Text(if (ble.aProcurar) "A procurar…" else "Procurar") }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both slot buttons read the same aDescarregar flag, so only one download,
                    // slot 1 or slot 2, can be started from here at a time.
                    Button(enabled = !ble.aDescarregar, onClick = { ble.descarregarCartao(1) }) {
                        Text(if (ble.aDescarregar) "A descarregar…" else "Cartão ranhura 1")
                    }
                    Button(enabled = !ble.aDescarregar, onClick = { ble.descarregarCartao(2) }) {
                        Text(if (ble.aDescarregar) "A descarregar…" else "Cartão ranhura 2")
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The button is enabled only when a file exists. The click reads ficheiro
                    // again and returns early if it has become null since composition. The
                    // authority must match a FileProvider declared for this package. The
                    // read-grant flag lets the chosen app open the content URI, and NEW_TASK lets
                    // startActivity work from a non-Activity context.
                    OutlinedButton(
                        enabled = ble.ficheiro != null,
                        onClick = {
                            val f = ble.ficheiro ?: return@OutlinedButton
                            val uri = FileProvider.getUriForFile(
                                contexto, "${contexto.packageName}.ficheiros", f
                            )
                            contexto.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND)
                                        .setType("application/octet-stream")
                                        .putExtra(Intent.EXTRA_STREAM, uri)
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                    f.name
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    ) { Text("Partilhar") }
                    // The log text from ble.textoRegisto() is copied as plain text under the label
                    // "Tacógrafo"; the safe call skips the copy if no clipboard service is
                    // returned.
                    OutlinedButton(
                        onClick = {
                            val cb = contexto.getSystemService(ClipboardManager::class.java)
                            cb?.setPrimaryClip(ClipData.newPlainText("Tacógrafo", ble.textoRegisto()))
                            Toast.makeText(contexto, "Registo copiado", Toast.LENGTH_SHORT).show()
                        }
                    ) { Text("Copiar registo") }
                }

                // Passos manuais do protocolo
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // These fixed hex strings go through ble.passo, the same path the free-text
                    // field uses.
                    OutlinedButton(onClick = { ble.passo("81") }) { Text("81") }
                    OutlinedButton(onClick = { ble.passo("10 81") }) { Text("10 81") }
                    OutlinedButton(onClick = { ble.passo("35 00 00 00 00 00 FF FF FF FF") }) { Text("35") }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = pedido,
                        onValueChange = { pedido = it },
                        label = { Text("Pedido (hex)") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // The field text is passed exactly as typed, and no format check is done on
                    // this side.
                    Button(onClick = { ble.passo(pedido) }) { Text("Enviar") }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = { ble.seguinte() }) { Text("Seguinte") }
                    OutlinedButton(onClick = { ble.passo("82") }) { Text("82") }
                    // This sends the ESTADO_RHMI constant, together with a readable name for the
                    // request.
                    OutlinedButton(onClick = { ble.pedir(TacografoBle.ESTADO_RHMI, "GetRHMISessionStatus") }) {
                        Text("Estado RHMI")
                    }
                }

                // Lista de aparelhos encontrados
                val encontrados = ble.encontrados.sortedByDescending { it.rssi }.take(8)
                // Devices are sorted by descending RSSI, so -50 dBm comes before -80 dBm, and only
                // the first eight are kept. The list is rebuilt on every recomposition, and
                // tapping a row connects by its address.
                encontrados.forEach { a ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { ble.ligar(a.endereco) }
                            .padding(vertical = 4.dp)
                    ) {
                        // The arrow suffix appears only when comServico is true, but bold also
                        // covers names starting with SE5000. For example, "SE5000-1" without the
                        // service is bold and has no arrow.
                        Text(
                            a.nome + if (a.comServico) "  ← serviço do tacógrafo" else "",
                            fontWeight = if (a.nome.startsWith("SE5000") || a.comServico)
                                FontWeight.Bold else FontWeight.Normal
                        )
                        Text(
                            "${a.endereco} · ${a.rssi} dBm · toca para ligar",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                HorizontalDivider()

                // weight(1f) gives the log all remaining height, so the controls above keep their
                // size and the log scrolls on its own.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    items(ble.registo) { linha ->
                        Text(linha)
                    }
                }
            }
        }
    }
}
