package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ICONE_ATIVIDADE
import com.welvoto.app.ui.Leitura
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.Painel

// The Registo composable draws one time-entry row with its icon, title,
// details, duration and hours.
@Composable
private fun Registo(r: VistaTempos.Registo, cores: CoresAtividades, aoTocar: (() -> Unit)?) {
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    val linha = Painel.cores.linha
    // Durações que começam por "0 " são mostradas em formato compacto.
    val curto = !r.vazio && r.dur.trim().startsWith("0 ")
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (aoTocar != null) Modifier.clickable(onClick = aoTocar) else Modifier)
            .drawBehind {
                // The divider is added before the padding, so it sits on the row's outer bottom
                // edge. The alpha comes later in the chain, so it does not fade the divider.
                drawLine(linha, Offset(0f, size.height), Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx())
            }
            .padding(vertical = if (curto) 6.dp else 12.dp)
            .then(if (curto) Modifier.alpha(0.7f) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null check on tipo means the else branch only ever looks up an icon and a colour for
        // a real type.
        if (r.vazio || r.tipo == null) {
            // 7dp of padding on each side plus the 10dp dot gives 24dp, the full-size icon width.
            // This keeps titles aligned between placeholder rows and icon rows.
            Box(Modifier.padding(horizontal = 7.dp).size(10.dp)
                .background(fraco.copy(alpha = 0.3f), CircleShape))
        } else {
            // Types with no entry in ICONE_ATIVIDADE fall back to ic_cama.
            Icon(painterResource(ICONE_ATIVIDADE[r.tipo] ?: R.drawable.ic_cama),
                contentDescription = null, modifier = Modifier.size(if (curto) 18.dp else 24.dp),
                tint = cores.daAtividade(r.tipo))
        }
        Spacer(Modifier.width(12.dp))
        // The weight gives this column all leftover width, which pushes the duration to the row's
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(r.titulo, style = if (curto) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge,
                color = if (r.vazio) fraco else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold)
            // Compact rows never show the detail line.
            if (!curto && r.detalhe.isNotEmpty()) {
                Text(r.detalhe, style = MaterialTheme.typography.bodySmall, color = fraco,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Spacer(Modifier.width(8.dp))
        if (curto) {
            Text("${r.dur} · ${r.horas}", style = MaterialTheme.typography.bodySmall, color = fraco)
        } else {
            Column(horizontalAlignment = Alignment.End) {
                Leitura(r.dur, 22f, MaterialTheme.colorScheme.onSurface)
                Text(r.horas, style = MaterialTheme.typography.bodySmall, color = fraco)
            }
        }
    }
}
