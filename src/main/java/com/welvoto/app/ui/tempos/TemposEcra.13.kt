package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.tema.coresDasAtividades

@Composable
private fun TacografoDoDia(c: VistaTempos.TacoDia, aoUsar: (() -> Unit)?) {
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant

    Column(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Cabeçalho com os nomes das colunas deste dia.
        Row(verticalAlignment = Alignment.Top) {
            // The weight-1 spacer matches the weight-1 label in each row, so the fixed 76dp
            // headers sit above the card and app values.
            Spacer(Modifier.weight(1f))
            c.colunas.forEach { col ->
                Text(col, color = fraco, style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.width(76.dp))
            }
        }

        // Linhas: leitura do cartão vs registo da app.
        c.linhas.forEach { linha ->
            Row(verticalAlignment = Alignment.Top) {
                Text(linha.rotulo, Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium)
                // Keep this width equal to the header width; otherwise the columns drift out of
                // line.
                Text(linha.cartao, Modifier.width(76.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold)
                Text(linha.app, Modifier.width(76.dp),
                    style = MaterialTheme.typography.bodyMedium)
            }
        }

        // An empty string means this optional line is left out, and the same rule applies below.
        if (c.semCartao.isNotEmpty()) {
            Text(c.semCartao, color = fraco, style = MaterialTheme.typography.bodySmall)
        }
        if (c.titulo.isNotEmpty()) {
            Text(c.titulo, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
        }

        // As diferenças deste dia.
        c.diferencas.forEach { d ->
            Row(verticalAlignment = Alignment.Top) {
                // The fixed 92dp keeps the times lined up across differences, and the duration
                // takes only its own width.
                Text(d.horas, Modifier.width(92.dp),
                    style = MaterialTheme.typography.bodySmall)
                Text(d.texto, Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall)
                Text(d.dur, color = fraco,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        if (c.mais.isNotEmpty()) {
            Text(c.mais, color = fraco, style = MaterialTheme.typography.bodySmall)
        }
        if (c.batem.isNotEmpty()) {
            Text("✓ ${c.batem}", color = coresDasAtividades().descanso, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
        }
        // The button appears only when there is a label and a callback, so passing a null aoUsar
        // hides it even if usar has text.
        if (c.usar.isNotEmpty() && aoUsar != null) {
            BotaoSec(aoUsar) { Text(c.usar) }
        }
        // The note is always shown, even when empty.
        Text(c.nota, color = fraco, style = MaterialTheme.typography.labelSmall)
    }
}
