package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.letra

/**
 * Shows a two-option segmented selector and reports the tap as aoEscolher(false) for e.eu or
 * aoEscolher(true) for e.colega.
 */
@Composable
fun Escolha(e: VistaTempos.Escolha, aoEscolher: (Boolean) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Um seletor segmentado: o par de opções como um todo, uma de cada vez.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(14.dp))
                .padding(4.dp)
                .semantics { contentDescription = e.titulo },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each label is paired with the Boolean sent back on tap, so the order here fixes the
            // left one as e.eu and the right one as e.colega.
            listOf(false to e.eu, true to e.colega).forEach { (colega, titulo) ->
                val escolhida = colega == e.doColega
                // weight(1f) gives both segments equal width. Tapping the segment already chosen
                // still calls aoEscolher.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(
                            if (escolhida) MaterialTheme.colorScheme.surface else Color.Transparent,
                            RoundedCornerShape(10.dp),
                        )
                        .clickable(role = Role.Tab) { aoEscolher(colega) }
                        .semantics { selected = escolhida },
                    contentAlignment = Alignment.Center,
                ) {
                    // One line only, so a long label is cut off and both segments keep the same
                    // height.
                    Text(
                        titulo,
                        fontSize = letra(16f),
                        fontWeight = FontWeight.SemiBold,
                        color = if (escolhida) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
        // When the note is empty, nothing is added, so no 8dp gap is left below the row.
        if (e.nota.isNotEmpty()) Fraco(e.nota)
    }
}
