package com.welvoto.app.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.lista
import org.json.JSONObject

// Card with the grouped shopping list, the optional carrinho section and the action buttons.
@Composable
private fun CartaoLista(l: JSONObject, modelo: ComprasModelo, aoEnviar: () -> Unit) {
    Cartao(l.getString("titulo"), nota = l.getString("nota")) {
        // An empty "enviar" string hides the send button, so the payload controls whether it
        // appears.
        if (l.getString("enviar").isNotEmpty()) {
            TextButton(onClick = aoEnviar) { Text(l.getString("enviar"), fontWeight = FontWeight.SemiBold) }
        }
        CaixaJuntar("lista", l.getString("juntar"), l.getString("qtd"), modelo)
        val vazia = l.getString("vazia")
        if (vazia.isNotEmpty()) Fraco(vazia)

        for (grupo in lista(l.getJSONArray("grupos")) { it }) {
            Seccao(grupo.getString("titulo"))
            for (artigo in lista(grupo.getJSONArray("artigos")) { it }) Artigo(artigo, modelo)
        }
        // optJSONObject yields null when "carrinho" is absent or not an object, so the section is
        // skipped instead of throwing like getString does.
        l.optJSONObject("carrinho")?.let { c ->
            Seccao(c.getString("titulo"), c.getString("nota"))
            for (artigo in lista(c.getJSONArray("artigos")) { it }) Artigo(artigo, modelo)
        }

        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty "terminar" hides the finish button, while the habitual button is always
            // shown.
            if (l.getString("terminar").isNotEmpty()) {
                Botao({ modelo.abrirTerminar() }) { Text(l.getString("terminar")) }
            }
            BotaoSec({ modelo.abrirHabitual() }) { Text(l.getString("habitual")) }
        }
    }
}
