/*
 * Renders a Compose expenses card from a VistaGastos view and sends taps back to a DespesasModelo.
 * Three buttons at the top start new entries through abrirGasto. Below them the card shows one of
 * two things: a muted message when there are no items, or a summary table, a divider and one
 * clickable row per item. Tabela draws label/value rows and decides per value whether to render it
 * as a Leitura. Fraco draws muted secondary text.
 */
package com.welvoto.app.ui.despesas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvoto.app.R
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.Leitura
import com.welvoto.app.ui.TeclaVertical

@Composable
fun CartaoGastos(g: VistaGastos, modelo: DespesasModelo) {
    // Cartao takes the view's title and note, and everything in this lambda becomes its content.
    Cartao(g.titulo, g.nota) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // A missing button label falls back to an empty string instead of failing.
            TeclaVertical(g.botoes["abastecimento"] ?: "",
                R.drawable.ic_bomba, modifier = Modifier.weight(1f)) {
                modelo.abrirGasto(null, "abastecimento")
            }
            TeclaVertical(g.botoes["despesa"] ?: "",
                R.drawable.ic_folha, modifier = Modifier.weight(1f)) {
                modelo.abrirGasto(null, "despesa")
            }
            // The meal button has no type of its own: it opens a "despesa" with "alimentacao" as
            // an extra argument.
            TeclaVertical(g.botoes["refeicao"] ?: "",
                R.drawable.ic_garfo, modifier = Modifier.weight(1f)) {
                modelo.abrirGasto(null, "despesa", "alimentacao")
            }
        }
        // The empty case depends on itens, not linhas, so the summary table stays hidden whenever
        // there are no items, even if linhas has entries.
        if (g.itens.isEmpty()) {
            Fraco(g.vazio)
        } else {
            Tabela(g.linhas, leituras = true)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // Tapping a row reopens that existing entry by passing only its id.
            g.itens.forEach { gasto ->
                Row(Modifier.fillMaxWidth()
                    .clickable { modelo.abrirGasto(gasto.id) }
                    .padding(vertical = 6.dp)
                    .semantics(mergeDescendants = true) {},
                    verticalAlignment = Alignment.CenterVertically) {
                    // Only "abastecimento" gets the pump icon; every other type, including unknown
                    // ones, shows the leaf icon.
                    Icon(painterResource(
                        if (gasto.tipo == "abastecimento") R.drawable.ic_bomba
                        else R.drawable.ic_folha),
                        null, Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.width(10.dp))
                    // The 1f weight gives the text column the leftover width, which pushes the
                    // value column to the right edge.
                    Column(Modifier.weight(1f)) {
                        Text(gasto.titulo,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge)
                        Text(gasto.detalhe, style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // Item values use a 21f reading, slightly smaller than the 23f used for
                        // summary rows in Tabela.
                        Leitura(gasto.valor, 21f, MaterialTheme.colorScheme.onSurface,
                            unidade = 0.7f)
                        Text(gasto.pago, style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}

@Composable
fun Tabela(linhas: List<Linha>, leituras: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        linhas.forEach { l ->
            Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
                verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(l.rotulo, style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // An empty detail is left out, so no blank line adds spacing.
                    if (l.detalhe.isNotEmpty()) {
                        Text(l.detalhe, style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                .copy(alpha = 0.8f))
                    }
                }
                Spacer(Modifier.width(12.dp))
                // Values containing digits are drawn as a reading; others as plain text
                if (leituras && l.valor.any { it.isDigit() }) {
                    // Both branches use weight 1.3f against the label's 1f, so the label/value
                    // split is the same in every row whichever rendering is chosen.
                    Box(Modifier.weight(1.3f), contentAlignment = Alignment.CenterEnd) {
                        Leitura(l.valor, 23f, MaterialTheme.colorScheme.onSurface,
                            unidade = 0.7f)
                    }
                } else {
                    Text(l.valor, fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.End, modifier = Modifier.weight(1.3f),
                        style = MaterialTheme.typography.bodyLarge)
                }
            }
        }
    }
}

/**
 * Draws medium body text in the secondary colour; in this card it is used for the empty-list
 * message.
 */
@Composable
fun Fraco(texto: String) {
    Text(texto, style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant)
}
