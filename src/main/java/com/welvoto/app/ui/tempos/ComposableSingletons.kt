package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvoto.app.ui.tema.Painel

/** Régua das horas do dia. */
@Composable
fun BoxWithConstraintsScope.ReguaHoras() {
    val largura = maxWidth
    // Ticks every 3 hours, both ends included; x = width × h/24, so a 240dp width puts 6 at 60dp.
    listOf(0, 3, 6, 9, 12, 15, 18, 21, 24).forEach { h ->
        val x = largura * (h / 24f)
        // Only the last label carries the unit.
        val rotulo = if (h == 24) "24 h" else "$h"
        // no início a rubrica encosta à esquerda, no fim encosta à direita,
        // e o resto centra-se sob a fronteira que assinala
        val recuo = when (h) { 0 -> 0.dp; 24 -> 26.dp; else -> 6.dp }
        Text(
            rotulo,
            modifier = Modifier.offset(x = x - recuo),
            color = Painel.cores.texto3,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
