package com.welvoto.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvoto.app.ui.tema.ambar
import com.welvoto.app.ui.tema.instrumentApertada

/**
 * Item do menu inferior. O que diferencia o item escolhido dos demais não é só a cor: ele ganha
 * uma luz âmbar na borda de cima e peso maior no nome, de modo que a escolha não dependa só da cor.
 */
@Composable
private fun RowScope.ItemDoMenu(icone: Int, nome: String, escolhido: Boolean, aberto: Boolean = false, aoTocar: () -> Unit) {
    // The icon and name colours change over the same 200ms, so they stay in step.
    val cor by animateColorAsState(if (escolhido) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant, tween(200), label = "menu")
    val nomeCor by animateColorAsState(if (escolhido) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant, tween(200), label = "nome")
    // A luz fica apagada enquanto o item está aberto.
    val luz by animateFloatAsState(if (escolhido && !aberto) 1f else 0f, tween(260, easing = FastOutSlowInEasing), label = "luz")
    // The same source feeds clickable and afundar, so a press anywhere on the item sinks the icon.
    // remember keeps it across recompositions.
    val toque = remember { MutableInteractionSource() }

    // drawBehind comes before clip, so the 10dp rounded corners never cut the bar, while the
    // background and the press indication are clipped.
    Column(
        modifier = Modifier
            .weight(1f)
            // Barra âmbar na borda de cima do item escolhido, desenhada atrás do conteúdo do Column.
            .drawBehind {
                // Nothing is drawn once the glow has faded to zero, including while the item is
                // open.
                if (luz > 0f) {
                    // The bar is 56% of the item width times luz, centred: on a 100px item at luz
                    // 0.5 it is 28px wide and starts at x 36.
                    val w = size.width * 0.56f * luz
                    drawRoundRect(
                        ambar.copy(alpha = luz),
                        topLeft = Offset((size.width - w) / 2f, 0f),
                        size = Size(w, 3.dp.toPx()),
                        cornerRadius = CornerRadius(1.5.dp.toPx()),
                    )
                }
            }
            .clip(RoundedCornerShape(10.dp))
            .then(
                // Fundo de destaque enquanto o item está aberto.
                if (aberto) {
                    // The background is applied after clip, so it takes the rounded shape.
                    Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh)
                } else {
                    Modifier
                }
            )
            .semantics { selected = escolhido }
            .clickable(interactionSource = toque, indication = LocalIndication.current, role = Role.Tab, onClick = aoTocar)
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description of its own because the name text below labels the item.
        Icon(
            painter = painterResource(icone),
            contentDescription = null,
            // O ícone afunda um pouco enquanto está pressionado.
            modifier = Modifier.size(24.dp).afundar(toque, 0.88f),
            tint = cor,
        )
        // Folga lateral para a letra não bater no limite do item. AutoSize encolhe o texto (até 6sp se preciso)
        // em vez de cortar o nome.
        BasicText(
            nome,
            modifier = Modifier.padding(start = 0.5.dp, top = 2.dp, end = 0.5.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                color = nomeCor,
                fontWeight = if (escolhido) FontWeight.Bold else FontWeight.SemiBold,
                fontFamily = instrumentApertada,
            ),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 6.sp, maxFontSize = 11.sp, stepSize = 0.25.sp),
        )
    }
}
