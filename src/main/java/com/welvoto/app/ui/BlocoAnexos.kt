/*
 * Builds a reusable attachments block that lists the JSON entries held by a CaixaAnexos, each with
 * a thumbnail and a remove button. It offers three ways to add entries: the ML Kit document
 * scanner, the camera, or a multi-document picker, and each path passes the resulting Uris to
 * caixa.juntar. Scanning falls back to a plain camera shot when no Activity can be found or the
 * scan intent cannot be obtained. Tapping an image entry opens a full-screen dialog with pinch
 * zoom and pan, while other entries go to anexos.abrir. Thumbnails and the viewer image load
 * through produceState keyed on the entry, and an optional Leitura adds a status strip at the
 * bottom.
 */
package com.welvoto.app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.anexos.TextosAnexos
import org.json.JSONObject

/**
 * Built once at file level and shared by every scan request: full mode, JPEG pages only, gallery
 * import allowed, and at most 10 pages per scan, so results arrive as page image Uris.
 */
private val OPCOES_SCANNER = GmsDocumentScannerOptions.Builder()
    .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
    .setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
    .setGalleryImportAllowed(true)  // permite trazer uma imagem da galeria
    .setPageLimit(10)
    .build()

/**
 * Um bloco de anexos reutilizável: a lista dos anexos da [CaixaAnexos] com miniaturas,
 * os botões para digitalizar, tirar foto ou escolher ficheiros, e o estado da leitura.
 */
@Composable
fun BlocoAnexos(
    rotulo: String,
    textos: TextosAnexos,
    caixa: CaixaAnexos,
    anexos: Anexos,
    /** Se vier, mostra o estado da leitura. */
    leitura: Leitura?,
) {
    val contexto = LocalContext.current
    // The TakePicture callback only receives a Boolean, so the target Uri is kept here, and
    // rememberSaveable keeps it if the activity is recreated while the camera app is in front.
    val fotoPendente = rememberSaveable { mutableStateOf<Uri?>(null) }
    val tirarFoto =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
            val uri = fotoPendente.value
            // A cancelled or failed shot gives ok false and adds nothing; the pending Uri is left
            // as it was.
            if (ok && uri != null) caixa.juntar(listOf(uri))
        }
    // The Uri must be stored before launch, or the result callback would find null and drop the
    // photo.
    val tirarFotoNormal = {
        val uri = anexos.uriDaCamara()
        fotoPendente.value = uri
        tirarFoto.launch(uri)
    }

    // Resultado do scanner: as imagens das páginas digitalizadas.
    val lerScanner =
        rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { resultado ->
            if (resultado.resultCode == Activity.RESULT_OK) {
                // fromActivityResultIntent can yield null, and the safe calls then skip adding
                // anything.
                val scan = GmsDocumentScanningResult.fromActivityResultIntent(resultado.data)
                val uris = scan?.pages?.map { it.imageUri }
                // A null result or a missing page list adds nothing, while an empty page list is
                // passed on as an empty list.
                if (uris != null) caixa.juntar(uris)
            }
        }
    // getStartScanIntent needs an Activity, so the Compose context is first unwrapped down to one.
    val digitalizar = {
        val act = contexto.atividade()
        if (act == null) {
            tirarFotoNormal() // fora de Activity não dá para abrir o scanner
        } else {
            // A client is created on each tap; on success the scanner's IntentSender is launched
            // through lerScanner, whose callback receives the pages.
            GmsDocumentScanning.getClient(OPCOES_SCANNER).getStartScanIntent(act)
                .addOnSuccessListener { plano ->
                    lerScanner.launch(IntentSenderRequest.Builder(plano).build())
                }
                .addOnFailureListener {
                    // Sem o scanner disponível, abre a câmara normal.
                    tirarFotoNormal()
                }
        }
    }

    // When the picker is cancelled, the contract returns an empty list, and that list is still
    // passed to caixa.juntar.
    val escolherFicheiros =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            caixa.juntar(uris)
        }

    // Anexo a mostrar no visor (null = fechado). Só imagens têm visor próprio; os
    // outros anexos abrem-se por fora.
    var ampliado by remember { mutableStateOf<JSONObject?>(null) }
    // The dialog stays composed while ampliado is non-null; its close callback sets it back to
    // null, which removes it.
    ampliado?.let { foto ->
        Visor(foto, anexos, textos.naoEsta) { ampliado = null }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(rotulo, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Rebuilt from the box's current entries on each recomposition; the left part of a row
        // opens the entry and the trailing button removes it.
        for (f in caixa.lista) {
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
                // optString returns an empty string when the key is missing, so the label and the
                // removal description are then empty.
                val nome = f.optString("nome")
                Row(
                    Modifier
                        .weight(1f)
                        .clickable {
                            // Images open in the in-app viewer; anything else goes to
                            // anexos.abrir, and a false result is reported with a short toast
                            // showing textos.naoEsta.
                            if (Anexos.eFoto(f)) {
                                ampliado = f
                            } else if (!anexos.abrir(f)) {
                                Toast.makeText(contexto, textos.naoEsta, Toast.LENGTH_SHORT).show()
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Miniatura(f, anexos)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        nome,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The accessibility label is textos.tirar with its {nome} placeholder replaced by
                // this entry's name, so each remove button is told apart by screen readers.
                IconButton(
                    onClick = { caixa.tirar(f) },
                    modifier = Modifier.semantics { contentDescription = textos.tirar.replace("{nome}", nome) },
                ) { Icon(Icons.Filled.Close, null) }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BotaoSec(onClick = { digitalizar() }) { Text(textos.digitalizar) }
            BotaoSec(onClick = { tirarFotoNormal() }) { Text(textos.foto) }
            // Anexos.ACEITA is passed as the MIME type filter array the picker accepts.
            BotaoSec(onClick = { escolherFicheiros.launch(Anexos.ACEITA) }) { Text(textos.ficheiro) }
        }
        Text(textos.nota, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The warning appears only while caixa.aviso is non-empty, in the error colour.
        if (caixa.aviso.isNotEmpty()) Text(caixa.aviso, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)

        // A null leitura or a null estado both become an empty string, which hides the strip.
        val estadoLeitura = leitura?.estado.orEmpty()
        if (estadoLeitura.isNotEmpty()) {
            // The strip spans the full width on the tinted background from corLido.
            Text(
                estadoLeitura,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.fillMaxWidth().background(corLido(), RoundedCornerShape(10.dp)).padding(10.dp),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Contexto → Activity (desce pelos ContextWrapper). */
private fun Context.atividade(): Activity? {
    // Follows the baseContext chain. A theme wrapper around an Activity returns that Activity on
    // the second step, while an Application reaches a base context that is not a ContextWrapper,
    // so the loop ends and returns null.
    var c: Context = this
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/** Miniatura 48×48 do anexo; sem imagem, mostra a extensão do ficheiro. */
@Composable
fun Miniatura(f: JSONObject, anexos: Anexos) {
    // The value starts as null, so the extension label shows until anexos.miniatura returns, and
    // it stays if that returns null; keying on f restarts loading when the row shows another
    // entry.
    val img by produceState(initialValue = null as Bitmap?, f) { value = anexos.miniatura(f) }
    Box(
        Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.outline),
        Alignment.Center,
    ) {
        val bmp = img
        if (bmp != null) Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            contentScale = ContentScale.Crop,
        )
        else Text(extensao(f), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * Visor em ecrã inteiro de uma imagem anexa, com zoom (pinça) e arrastamento. Fecha
 * com um toque no fundo ou com o retroceder.
 */
@Composable
private fun Visor(f: JSONObject, anexos: Anexos, naoEsta: String, aoFechar: () -> Unit) {
    // The same entry is loaded with Anexos.MAX_LADO passed as the second argument, for the larger
    // full-screen view.
    val img by produceState(initialValue = null as Bitmap?, f) { value = anexos.miniatura(f, Anexos.MAX_LADO) }
    // Zoom and pan live in this composition, so they start again at 1 and zero each time the
    // viewer opens.
    var escala by remember { mutableFloatStateOf(1f) }
    var desloca by remember { mutableStateOf(Offset.Zero) }
    Dialog(onDismissRequest = aoFechar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    // Pinça com dois dedos: zoom e arrastamento. Com um dedo os eventos
                    // passam, para o toque poder fechar o visor.
                    awaitEachGesture {
                        // One gesture keeps reading events until every pointer has been lifted.
                        do {
                            val ev = awaitPointerEvent(PointerEventPass.Main)
                            // Only events with two or more pointers change zoom and pan;
                            // single-finger events are left unconsumed so the clickable can treat
                            // a tap as close.
                            if (ev.changes.size >= 2) {
                                // The pinch factor multiplies the current scale, which is then
                                // clamped to 1..5. For example, scale 4 times a factor of 1.5
                                // gives 6, which is capped at 5, and pinching in at scale 1 stays
                                // at 1.
                                escala = (escala * ev.calculateZoom()).coerceIn(1f, 5f)
                                // Pan accumulates without bounds and is not reset when the scale
                                // returns to 1.
                                desloca += ev.calculatePan()
                                // Changes are consumed only while zoomed in, so that the clickable
                                // does not take the end of a pinch as a tap; at scale 1 they are
                                // left unconsumed.
                                if (escala > 1f) ev.changes.forEach { it.consume() }
                            }
                        } while (ev.changes.any { it.pressed })
                    }
                }
                .clickable(onClick = aoFechar), // toque (sem gesto de zoom) fecha
            Alignment.Center,
        ) {
            val bmp = img
            if (bmp != null) {
                // graphicsLayer scales around the layer centre and then translates by the pan in
                // pixels, on top of the Fit layout.
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = f.optString("nome"),
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(
                            scaleX = escala, scaleY = escala,
                            translationX = desloca.x, translationY = desloca.y,
                        ),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // Shown both while the image is loading and when no bitmap comes back.
                Text(naoEsta, color = Color.White)
            }
        }
    }
}

private fun extensao(f: JSONObject): String {
    // Takes a 2 to 5 character letter-or-digit suffix after a final dot, ignoring case, so
    // "Scan.Jpeg" gives "JPEG", while "nota" or "x.abcdef" have no such suffix and give "FICH".
    val m = Regex("\\.([a-z0-9]{2,5})$", RegexOption.IGNORE_CASE).find(f.optString("nome"))
    return m?.groupValues?.get(1)?.uppercase() ?: "FICH"
}

/** Cor de fundo da faixa de estado da leitura. */
@Composable
fun corLido(): Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f)
