package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao

// Rest-period card: lists the rest lines and, when a question is pending,
// the yes and no buttons.
@Composable
private fun CartaoRepousos(r: VistaTempos.Repousos, modelo: TemposModelo) {
    Cartao(r.titulo) {
        // Lines render in the order of r.linhas. An empty list adds no lines.
        r.linhas.forEach { linha ->
            Column {
                Text(linha.rotulo, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(linha.texto, style = MaterialTheme.typography.bodyLarge)
                // An empty note is skipped so no blank text sits under the value.
                if (linha.nota.isNotEmpty()) {
                    Text(linha.nota, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // With no pending question (pergunta null), the tinted box and both buttons are left out
        // entirely.
        r.pergunta?.let { pergunta ->
            Column(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        RoundedCornerShape(14.dp))
                    .padding(12.dp)
            ) {
                Text(pergunta.texto, style = MaterialTheme.typography.bodyMedium)
                Row(Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons answer the same weekly question through responderSemanal. Yes
                    // passes true and no passes false, so swapping the lambdas inverts the answer.
                    Botao(onClick = { modelo.responderSemanal(true) }) {
                        Text(pergunta.sim)
                    }
                    BotaoSec(onClick = { modelo.responderSemanal(false) }) {
                        Text(pergunta.nao)
                    }
                }
            }
        }
    }
}
