package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.Leitura
import com.welvoto.app.ui.enchimento
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.Painel

// Medidor: rótulo, leitura e total numa linha, barra de preenchimento
// e, se existirem, nota e fonte por baixo.
@Composable
fun Medidor(m: VistaTempos.Medidor, cores: CoresAtividades) {
    // Cor da barra conforme o nível do medidor
    val cor = when (m.nivel) {
        "aviso" -> cores.conducao
        "forte", "excedido" -> cores.vermelho
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Uses the same level-to-colour mapping as the bar, but from nivelNota, so the note can warn
    // in a different colour than the bar; an unknown level falls back to onSurfaceVariant.
    val corNota = when (m.nivelNota) {
        "aviso" -> cores.conducao
        "forte", "excedido" -> cores.vermelho
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The empty semantics block with mergeDescendants makes screen readers announce label,
    // reading, total, note and source as one item.
    Column(Modifier.padding(vertical = 6.dp).semantics(mergeDescendants = true) {}) {
        // Leitura em destaque; total discreto ao lado
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                m.rotulo,
                // weight empurra a leitura e o total para a direita
                Modifier.weight(1f).padding(bottom = 2.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // The row aligns to the bottom, so the size-26 reading sets its height and the smaller
            // texts sit on its lower edge, 2 dp up.
            Leitura(
                m.valor,
                size = 26f,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The leading space keeps the total from touching the reading.
            Text(
                " ${m.total}",
                Modifier.padding(bottom = 2.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Box(
            Modifier.padding(top = 8.dp).fillMaxWidth().height(8.dp)
                .clip(RoundedCornerShape(3.dp)).background(Painel.cores.apagado),
        ) {
            // The fill takes the fraction given by enchimento(m.parte) of the 8 dp track and is
            // drawn over its muted background.
            Box(
                Modifier.fillMaxWidth(enchimento(m.parte)).fillMaxHeight()
                    .clip(RoundedCornerShape(3.dp)).background(cor),
            )
        }
        if (m.nota.isNotEmpty()) Text(
            m.nota, Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.bodySmall, color = corNota,
        )
        // Fonte, em texto discreto
        if (m.fonte.isNotEmpty()) Text(
            m.fonte,
            style = MaterialTheme.typography.labelSmall,
            color = Painel.cores.texto3,
        )
    }
}
