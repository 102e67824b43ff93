package com.welvoto.app.ui.folha

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.tema.instrumentApertada
import org.json.JSONObject

/**
 * One equal-width tab per entry of tipos. Each entry must hold "tipo", "nome" and "cadeado", or
 * the JSON getters throw. An empty list leaves only the padded background.
 */
@Composable
private fun Tipos(
    tipos: List<JSONObject>,
    escolhido: String,
    descricao: String,
    aoEscolher: (JSONObject) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant,
                RoundedCornerShape(14.dp),
            )
            .padding(4.dp)
            .semantics { contentDescription = descricao },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (t in tipos) {
            // Selection is plain string equality on "tipo". If escolhido matches no entry, no tab
            // is highlighted; duplicate "tipo" values highlight every match.
            val sel = t.getString("tipo") == escolhido
            // weight(1f) splits the width evenly. The 44dp minimum height keeps a usable touch
            // target. clip comes before background and clickable so both the highlight and the
            // ripple follow the rounded corners.
            Row(
                Modifier.weight(1f).heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (sel) MaterialTheme.colorScheme.surface else Color.Transparent,
                    )
                    .clickable(role = Role.Tab) { aoEscolher(t) }
                    .semantics { selected = sel }
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val cor = if (sel) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                // The lock icon has no content description, so only the name is announced.
                if (t.getBoolean("cadeado")) {
                    Icon(
                        painterResource(R.drawable.ic_cadeado), null,
                        Modifier.size(14.dp), tint = cor,
                    )
                    Spacer(Modifier.width(2.dp))
                }
                // Weight lets the name fill whatever the icon leaves. With no wrapping and one
                // line, a long name is cut off instead of making the tab taller.
                Text(
                    t.getString("nome"),
                    Modifier.weight(1f),
                    color = cor,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = instrumentApertada,
                    textAlign = TextAlign.Center,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
