package com.welvoto.app.ui.compras

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.Linha
import com.welvoto.app.ui.despesas.Tabela
import com.welvoto.app.ui.despesas.lista
import org.json.JSONObject

/** Um cartão de gastos: totais e histórico das idas já registadas. */
@Composable
private fun CartaoGasto(g: JSONObject, modelo: ComprasModelo) {
    val titulo = g.getString("titulo"); val nota = g.getString("nota")
    Cartao(titulo, nota) {
        val total = g.optJSONObject("total")
        // With no "total" object, only the empty-state text is shown: no table, trip list or
        // footer.
        if (total == null) Fraco(g.getString("vazio"))
        else {
            // listOfNotNull drops a missing "casa" entry, so the table has one or two rows and
            // "total" always comes first.
            val linhas = (listOfNotNull(total, g.optJSONObject("casa")))
                .map { Linha(it.getString("rotulo"), it.getString("detalhe"), it.getString("valor")) }
            Tabela(linhas)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            for (ida in lista(g.getJSONArray("idas")) { it }) {
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { abrirIdaDe(modelo, ida) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 gives this column the leftover width, pushing the value to the
                    // row's right edge.
                    Column(Modifier.weight(1f)) {
                        Text(ida.getString("titulo"), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                        Text(ida.getString("detalhe"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text(ida.getString("valor"), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                }
            }
            Text(
                g.getString("rodape"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Sits outside the total check, so the register button shows even when nothing has been
        // recorded yet; it passes null where the rows pass their own ida.
        BotaoSec(onClick = { modelo.abrirIda(null) }) { Text(g.getString("registar")) }
    }
}
