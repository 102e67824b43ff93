package com.welvoto.app.ui.folha

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.despesas.Fraco
import org.json.JSONObject

// Card with a padlock icon and title, an optional summary and price, and an optional action button.
@Composable
private fun CartaoCadeado(cartao: JSONObject, aoBotao: (JSONObject) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.primary.copy(alpha = .12f),
                RoundedCornerShape(14.dp),
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so it has no content description; the title text beside it
            // carries the meaning.
            Icon(
                painter = painterResource(R.drawable.ic_cadeado),
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
            // getString throws JSONException when "titulo" is absent, so every card must carry a
            // title; "texto" at the card level is required the same way.
            Text(cartao.getString("titulo"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        // optString yields an empty string for a missing key, so takeIf drops the summary line
        // instead of drawing an empty Text; "preco" below is handled alike.
        cartao.optString("resumo").takeIf { it.isNotEmpty() }?.let {
            Text(it, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold)
        }
        Text(cartao.getString("texto"), style = MaterialTheme.typography.bodyMedium)
        cartao.optString("preco").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        // The button appears only when "botao" is an object, and that object needs its own
        // "texto"; the callback receives this nested object, not the card.
        cartao.optJSONObject("botao")?.let { botao ->
            Botao(onClick = { aoBotao(botao) }) { Text(botao.getString("texto")) }
        }
    }
}
