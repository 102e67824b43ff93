package com.welvoto.app.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.welvoto.app.avisos.AvisosTempos

/** Fica em silêncio até haver textos para mostrar. */
@Composable
private fun BlocoAvisos(avisos: AvisosTempos) {
    val textos by avisos.textos.collectAsState()
    val ligados by avisos.ligados.collectAsState()
    // While there are no texts, nothing is drawn, including the switch and the permission request.
    val t = textos ?: return

    // fica ligado quando o pedido de autorização foi recusado
    var semAutorizacao by remember { mutableStateOf(false) }
    val pedir = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { deu ->
        semAutorizacao = !deu
        if (deu) {
            avisos.ligar(true)
        }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(t.titulo, modifier = Modifier.weight(1f))
        // o interruptor só liga quando o sistema também autorizou — não há aviso que chegue ao ecrã sem isso
        Comutador(ligados && avisos.podeNotificar()) { sim ->
            // sem permissão não há aviso que chegue ao ecrã — por isso só se liga depois de autorizar
            val permitir = sim && !avisos.podeNotificar() && Build.VERSION.SDK_INT >= 33
            if (permitir) {
                pedir.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                avisos.ligar(sim)
            }
        }
    }
    Text(t.nota, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

    if (semAutorizacao) {
        Text(t.permissao, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
    }
    // The exact-alarm access screen exists from API 31, and this hint only matters once notices
    // are on and allowed.
    if (ligados && avisos.podeNotificar() && !avisos.podeExatos() && Build.VERSION.SDK_INT >= 31) {
        val pt = LocalContext.current
        Text(t.exatos, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        BotaoSec(onClick = {
            pt.startActivity(
                Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${pt.packageName}"),
                ),
            )
        }) {
            Text(t.autorizar)
        }
    }
}
