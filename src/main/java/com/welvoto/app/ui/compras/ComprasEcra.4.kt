package com.welvoto.app.ui.compras

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.coresDasAtividades
import org.json.JSONObject

// Um item da lista: o círculo leva ✓ quando o artigo está no carrinho; o texto
// do artigo risca-se e fica na cor fraca (onSurfaceVariant) do tema.
@Composable
private fun Artigo(artigo: JSONObject, modelo: ComprasModelo) {
    // org.json throws JSONException when "noCarrinho" is missing or is neither a boolean nor the
    // string "true" or "false".
    val noCarrinho = artigo.getBoolean("noCarrinho")
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only this inner row toggles the cart; the edit button sits outside it, so tapping edit
        // never changes the cart state, and selected reports that state to accessibility services.
        Row(
            Modifier
                .weight(1f)
                .semantics { selected = noCarrinho }
                .clickable { modelo.alternarCarrinho(artigo) }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(22.dp)
                    .background(
                        if (noCarrinho) coresDasAtividades().descanso
                        else MaterialTheme.colorScheme.outline,
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (noCarrinho) {
                    // The check mark uses the background colour so it reads as cut out of the
                    // filled circle.
                    Text(
                        "\u2713",
                        color = MaterialTheme.colorScheme.background,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Text(
                artigo.getString("nome"),
                Modifier.weight(1f),
                color = if (noCarrinho) fraco else MaterialTheme.colorScheme.onSurface,
                textDecoration = if (noCarrinho) TextDecoration.LineThrough else null,
                style = MaterialTheme.typography.bodyLarge
            )
            val qtd = artigo.getString("qtd")
            // An empty quantity shows nothing rather than a blank gap.
            if (qtd.isNotEmpty()) {
                Text(qtd, color = fraco, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The spoken label comes from the item's own "editar" field, which must be present or
        // getString throws.
        IconButton(
            onClick = { modelo.editarArtigo(artigo) },
            modifier = Modifier.semantics { contentDescription = artigo.getString("editar") }
        ) {
            Text("\u270e", color = fraco, style = MaterialTheme.typography.titleMedium)
        }
    }
}
