/*
 * Draws the GPS panel from the state that Gps exposes in vista, and draws nothing while that state
 * is null. The parte argument picks what to show: Controlos skips the question boxes, Perguntas
 * shows only the boxes, and null shows everything. Every button reports back through gps.tocar
 * with a kind and a value. The switch only turns the GPS on after the location permission is
 * granted; a refusal passes g.permissao to aoRecusar.
 */
package com.welvoto.app.ui.agora

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.gps.Gps
import com.welvoto.app.gps.VistaGps
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Comutador
import com.welvoto.app.ui.Tecla

// BlocoGps — o painel do GPS: as caixas com os botões de resposta, o título/estado
// com o comutador, o lugar e a saída.
@Composable
internal fun BlocoGps(
    gps: Gps,
    parte: ParteGps? = null,
    aoRecusar: (String) -> Unit,
) {
    val contexto = LocalContext.current
    // collectAsState makes the panel recompose on every new vista. A null vista returns here,
    // before the permission launcher is registered.
    val g = gps.vista.collectAsState().value ?: return

    // Only the fine location result decides the outcome. If it is false or missing, aoRecusar is
    // called, even when coarse location or notifications were granted.
    val pedir = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { r ->
        if (r[Manifest.permission.ACCESS_FINE_LOCATION] == true) gps.ligar(contexto)
        else aoRecusar(g.permissao)
    }

    // Acima do título: as caixas e os botões de resposta
    if (parte != ParteGps.Controlos) {
        // Each box is shown as a tinted, rounded, full-width card with its text above its answer
        // buttons.
        g.caixas.forEach { caixa ->
            Column(
                Modifier.fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        RoundedCornerShape(14.dp),
                    )
                    .padding(12.dp),
            ) {
                Text(caixa.texto, style = MaterialTheme.typography.bodyMedium)
                FlowRow(
                    Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each entry is a (valor, rotulo) pair. The first is drawn as the primary
                    // Botao and the rest as BotaoSec, and every tap sends caixa.tipo with that
                    // pair's valor to gps.tocar.
                    caixa.botoes.forEachIndexed { i, (valor, rotulo) ->
                        if (i == 0) Botao({ gps.tocar(caixa.tipo, valor) }) { Text(rotulo) }
                        else BotaoSec({ gps.tocar(caixa.tipo, valor) }) { Text(rotulo) }
                    }
                }
            }
        }
    }
    // In Perguntas mode the panel ends after the boxes, so the title, switch, place and exit are
    // not drawn.
    if (parte == ParteGps.Perguntas) return

    // Título + comutador
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(g.titulo, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge)
            Text(g.estado, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
        // The switch shows g.ligado. Switching on calls ligar only through the permission callback
        // above, while switching off calls desligar at once.
        Comutador(g.ligado, { ligar ->
            if (ligar) {
                val permissoes = mutableListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // ask for location alone.
                if (Build.VERSION.SDK_INT >= 33)
                    permissoes += Manifest.permission.POST_NOTIFICATIONS
                pedir.launch(permissoes.toTypedArray())
            } else gps.desligar(contexto)
        })
    }

    // O lugar e o botão que nos leva
    g.lugar?.let { lugar ->
        Column(
            Modifier.padding(top = 4.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(lugar.texto, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            Tecla(lugar.botao, icone = R.drawable.ic_volante) {
                // The tap sends the kind "lugar" with lugar.para as its value.
                gps.tocar("lugar", lugar.para)
            }
        }
    }

    // Sair de um sítio, com a nota por baixo
    g.sair?.let { sair ->
        Column(
            Modifier.padding(top = 4.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The exit tap sends the kind "sair" without a value, and the note is drawn under the
            // button.
            Tecla(sair.texto) { gps.tocar("sair") }
            Text(sair.nota, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}
