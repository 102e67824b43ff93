package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao

@Composable
private fun CartaoTacografo(
    c: VistaTempos.Tacografo,
    aoImportar: () -> Unit,
    aoAjuda: () -> Unit,
) {
    Cartao(c.titulo) {
        // The empty-state text depends only on its own string, not on c.linhas being empty, so
        // both can show together.
        if (c.vazio.isNotEmpty()) Fraco(c.vazio)
        for (linha in c.linhas) {
            Column {
                Text(
                    linha.rotulo,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(linha.texto, style = MaterialTheme.typography.bodyLarge)
                // An empty note adds no row, so lines without a note take no extra height.
                if (linha.nota.isNotEmpty()) {
                    Text(
                        linha.nota,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The import button is the primary action until a first import exists
            if (c.primeiro) {
                Botao(aoImportar) { Text(c.importar) }
            } else {
                BotaoSec(aoImportar) { Text(c.importar) }
            }
            // Help stays a text button in both states, after the import button.
            TextButton(onClick = aoAjuda) { Text(c.comoTirar) }
        }
    }
}
