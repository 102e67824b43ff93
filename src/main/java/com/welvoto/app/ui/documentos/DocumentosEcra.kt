/*
 * Builds the documents screen from the JSON view held by DocumentosModelo. While that view is null
 * only a loading indicator is shown; otherwise a scrolling column holds a validity card and an
 * archive card. Row taps and each card's button call back into the model with the row's type or
 * id, or with null from the button. For as long as the screen is composed, the model is given a
 * snackbar callback, and the model's dialog is drawn whenever one is set.
 */
package com.welvoto.app.ui.documentos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.Miniatura
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.tema.coresDasAtividades
import kotlinx.coroutines.launch
import org.json.JSONObject

@Composable
fun DocumentosEcra(modelo: DocumentosModelo) {
    // The early return leaves nothing else composed until vista is non-null; a later recomposition
    // reads it again.
    val v = modelo.vista ?: run { ACarregar(); return }
    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()
    // The undo label comes from the view, not from resources, and is captured by the callback
    // below.
    val desfazer = v.getString("desfazer")
    // Keyed on the model instance, so the callback is installed again for a new model. onDispose
    // clears it so the model never holds a lambda bound to this composition's scope and snackbar
    // state.
    DisposableEffect(modelo) {
        // Each notice launches its own coroutine, so the suspending snackbar call never blocks the
        // caller, even when several notices are sent in a row.
        modelo.avisar = { aviso, aDesfazer, aoFim ->
            ambito.launch { mostrarAviso(avisos, aviso, desfazer, aDesfazer, aoFim) }
        }
        onDispose { modelo.avisar = null }
    }
    // The dialog is composed whenever janela is non-null, and dismissing it goes through
    // fecharJanela.
    modelo.janela?.let { JanelaDosDocumentos(it, modelo) { modelo.fecharJanela() } }
    // The Box lets the snackbar host sit over the bottom of the scrolling column instead of
    // scrolling with it.
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // getJSONObject throws if the key is absent, so the view must always carry both
            // sections.
            CartaoValidades(v.getJSONObject("validades"), modelo)
            CartaoArquivo(v.getJSONObject("arquivo"), modelo)
        }
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

/** As validades dos documentos; cada linha abre o documento do seu tipo. */
@Composable
private fun CartaoValidades(c: JSONObject, modelo: DocumentosModelo) {
    val cores = coresDasAtividades()
    Cartao(c.getString("titulo"), c.getString("nota")) {
        c.getJSONArray("itens").lista { it }.forEach { d ->
            val estado = d.getString("estado")
            // "a_chegar" and "urgente" share one colour. Any other state, including "sem_data",
            // falls back to onSurfaceVariant.
            val cor = when (estado) {
                "caducado" -> cores.vermelho
                "a_chegar", "urgente" -> cores.conducao
                "ok" -> cores.descanso
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Row(
                Modifier.fillMaxWidth().clickable { modelo.abrirDocumento(d.getString("tipo")) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A "sem_data" row gets no tinted square. Every other state gets its colour at 15%
                // alpha.
                Box(
                    Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                        .background(if (estado == "sem_data") Color.Transparent
                            else cor.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only "ok" and "sem_data" show the document icon; caducado, a_chegar, urgente
                    // and unknown states show the alert icon.
                    Icon(
                        painterResource(
                            if (estado == "ok" || estado == "sem_data") R.drawable.ic_documentos
                            else R.drawable.ic_alerta),
                        null, Modifier.size(20.dp), tint = cor,
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(d.getString("nome"), style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold)
                    Text(d.getString("texto"),
                        color = if (estado == "sem_data" || estado == "ok") {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        } else cor,
                        style = MaterialTheme.typography.bodySmall)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // An empty date string hides the date text rather than leaving a blank line.
                    if (d.getString("data").isNotEmpty()) {
                        Text(d.getString("data"), style = MaterialTheme.typography.bodyMedium)
                    }
                    val fotos = d.getInt("fotos")
                    // A photo count of 0 hides the counter; 2 shows "📎 2".
                    if (fotos > 0) {
                        Text("📎 $fotos",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        BotaoSec({ modelo.abrirDocumento(null) }) { Text(c.getString("juntar")) }
    }
}

/** O arquivo; cada linha mostra a primeira fotografia e o número de anexos. */
@Composable
private fun CartaoArquivo(c: JSONObject, modelo: DocumentosModelo) {
    Cartao(c.getString("titulo")) {
        Fraco(c.getString("nota"))
        c.getJSONArray("itens").lista { it }.forEach { d ->
            val anexos = d.getJSONArray("anexos").lista { x -> x }
            Row(
                Modifier.fillMaxWidth().clickable { modelo.abrirArquivo(d.getString("id")) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With no attachments there is no thumbnail, and the spacer starts the row.
                anexos.firstOrNull()?.let { Miniatura(it, modelo.anexos) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(d.getString("titulo"), style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold)
                    Text(d.getString("detalhe"),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
                // The counter appears only above one attachment, since a single attachment is
                // already shown by the thumbnail: 1 shows nothing, 3 shows "📎 3". This differs
                // from the validity card, which shows any count above zero.
                if (anexos.size > 1) {
                    Text("📎 ${anexos.size}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Unlike a row tap, the button passes null instead of an archive id.
        BotaoSec({ modelo.abrirArquivo(null) }) { Text(c.getString("juntar")) }
    }
}
