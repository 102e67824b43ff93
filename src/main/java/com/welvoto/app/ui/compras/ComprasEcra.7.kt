package com.welvoto.app.ui.compras

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.tema.CoresAtividades
import org.json.JSONObject

// Card for the truck's items: an expiry warning, the join box and the list
// of items, each tinted by its level and with a button to mark it as finished.
@Composable
private fun CartaoCamiao(
    c: JSONObject,
    modelo: ComprasModelo,
    cores: CoresAtividades,
) {
    Cartao {
        // getString throws if a key is absent, so the object must carry every key read here, even
        // when its value is empty.
        val aVencer = c.getString("aVencer")
        // An empty string means nothing is expiring and the warning row is left out.
        if (aVencer.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_alerta),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = cores.conducao,
                )
                Spacer(Modifier.width(8.dp))
                Text(aVencer, style = MaterialTheme.typography.bodyMedium)
            }
        }
        CaixaJuntar("camiao", c.getString("juntar"), c.getString("qtd"), modelo)
        val artigos = lista(c.getJSONArray("artigos")) { it }
        // The join box still shows when the list is empty.
        if (artigos.isEmpty()) Fraco(c.getString("vazio"))
        artigos.forEach { item ->
            val cor = when (item.getString("nivel")) {
                "passou" -> cores.vermelho
                "acabar" -> cores.conducao
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the name column all remaining width, which keeps the finish
                // button at the row's end; tapping the text opens the item, tapping the button
                // marks it finished.
                Column(
                    Modifier.weight(1f)
                        .clickable { modelo.abrir(item, "camiao") }
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        item.getString("nome"),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    val detalhe = item.getString("detalhe")
                    // An empty detail leaves out the tinted second line.
                    if (detalhe.isNotEmpty()) {
                        Text(
                            detalhe,
                            style = MaterialTheme.typography.bodySmall,
                            color = cor,
                        )
                    }
                }
                BotaoSec(
                    { modelo.acabou(item, "camiao") },
                    Modifier.semantics {
                        // Screen readers announce acabouRotulo instead of the short visible acabou
                        // text, so each item's button can be told apart.
                        contentDescription = item.getString("acabouRotulo")
                    },
                ) { Text(item.getString("acabou")) }
            }
        }
    }
}
