/*
 * Shared building blocks for screens that read their colours from Painel.cores. Cartao is a flat
 * section with a one-pixel rule on top and an optional title row. Visor is a rounded panel whose
 * border and top glow follow an animated colour. ACarregar is a pulsing placeholder built from a
 * neutral Visor and plain bars, shaped like the real content. enchimento turns a target fraction
 * into an animated value that starts at 0.
 */
package com.welvoto.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.Painel

/**
 * Cartão como linha editorial: sem caixa, sem sombra, sem bloco de cor. Apenas o
 * regulador do topo a separar esta secção da seguinte — o espaçamento faz o resto.
 */
@Composable
fun Cartao(
    titulo: String? = null,
    nota: String = "",
    modifier: Modifier = Modifier,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // The colour is read here, in composable scope, because the drawBehind lambda runs in a draw
    // scope and can only use values it captures.
    val linha = Painel.cores.linha
    Column(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind {
                // drawBehind comes before padding, so its size includes the padding, and the rule
                // spans the full width at the very top edge, above the 18dp top padding.
                drawLine(
                    linha,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            .padding(start = 4.dp, end = 4.dp, top = 18.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (titulo != null) {
            Row(verticalAlignment = Alignment.Bottom) {
                // With no note, the title fills the row. With a note, both texts have weight 1 and
                // fill = false, so each gets at most half of the width left after the spacer, and
                // the note is pushed to the right by TextAlign.End.
                Text(
                    titulo,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f, fill = nota.isEmpty()),
                )
                if (nota.isNotEmpty()) {
                    Spacer(Modifier.width(10.dp))
                    Text(
                        nota,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.End,
                        modifier = Modifier.weight(1f, fill = false),
                    )
                }
            }
        }
        // Content follows the title row with 10dp gaps. With a null title, it starts directly
        // under the top padding.
        conteudo()
    }
}

/**
 * Placa de vidro fumado com uma risca fina na borda.
 *
 * Sem [luz], a placa tem só a borda neutra; com [luz] a placa ganha um brilho
 * dessa cor que desce do topo e a borda acende-se em cima. Mudar de luz anima
 * a cor em vez de saltar.
 */
@Composable
fun Visor(
    modifier: Modifier = Modifier,
    luz: Color? = null,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    val forma = RoundedCornerShape(20.dp)
    val p = Painel.cores
    // The colour animates over 500ms toward luz, or back toward the panel's own base colour when
    // luz is null.
    val cor by animateColorAsState(luz ?: p.visor, tween(500), label = "luz do visor")
    // A background luminance under 0.5 counts as a dark theme. It picks slightly stronger glow and
    // border alphas there.
    val escuro = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // This is the alpha at the top of the glow: 0 with no light, 0.15 on dark backgrounds, 0.11 on
    // light ones.
    val forca = if (luz == null) 0f else if (escuro) 0.15f else 0.11f
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(p.visor, forma)
            .then(
                if (luz == null) {
                    // With no light, only the neutral border is drawn. The animated colour is
                    // still computed but is not painted.
                    Modifier.border(1.dp, p.linha, forma)
                } else {
                    // The glow runs from alpha forca at the top to fully transparent at 60% of the
                    // height. The border brush goes from the light colour at 0.55 or 0.45 alpha at
                    // the top to the neutral line colour by 35% of the height.
                    Modifier
                        .background(
                            Brush.verticalGradient(
                                0f to cor.copy(alpha = forca),
                                0.6f to cor.copy(alpha = 0f),
                            ),
                            forma,
                        )
                        .border(
                            1.dp,
                            Brush.verticalGradient(
                                0f to cor.copy(alpha = if (escuro) 0.55f else 0.45f),
                                0.35f to p.linha,
                            ),
                            forma,
                        )
                }
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        conteudo()
    }
}

/**
 * Ecrã de carregamento com a mesma forma do que chega: retângulos no sítio e
 * com o tamanho aproximado do conteúdo real, a respirar num tom só.
 */
@Composable
fun ACarregar() {
    // The alpha swings between 0.45 and 1 over 850ms each way and reverses at each end. It is
    // applied to the whole column, so every placeholder pulses together.
    val respirar = rememberInfiniteTransition(label = "a carregar")
    val a by respirar.animateFloat(
        0.45f,
        1f,
        infiniteRepeatable(tween(850), RepeatMode.Reverse),
        label = "a carregar",
    )
    val cor = Painel.cores.apagado

    // Each bar takes a fraction of the available width and a height in dp, filled with the shared
    // faded colour.
    @Composable
    fun Barra(largura: Float, altura: Int, modifier: Modifier = Modifier) {
        Box(
            modifier
                .fillMaxWidth(largura)
                .height(altura.dp)
                .background(cor, RoundedCornerShape(6.dp))
        )
    }

    // progressSemantics exposes the placeholder to accessibility services as indeterminate
    // progress.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp)
            .alpha(a)
            .progressSemantics(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // This Visor has no light, so it shows the flat neutral border.
        Visor {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(46.dp).background(cor, RoundedCornerShape(11.dp)))
                Spacer(Modifier.width(14.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Barra(0.55f, 22)
                    Barra(0.35f, 14)
                }
            }
            Barra(0.5f, 14, Modifier.padding(top = 6.dp))
            Barra(0.42f, 58)
            Barra(1f, 10, Modifier.padding(top = 6.dp))
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Five equal-weight tiles split the row width, with 6dp gaps between them.
                repeat(5) {
                    Box(
                        Modifier
                            .weight(1f)
                            .height(64.dp)
                            .background(cor, RoundedCornerShape(14.dp))
                    )
                }
            }
        }
        // These three blocks, each a short heading bar over a longer line, stand in for section
        // content below the panel.
        repeat(3) {
            Column(
                modifier = Modifier.padding(start = 4.dp, top = 14.dp, end = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Barra(0.4f, 18)
                Barra(0.85f, 14)
            }
        }
    }
}

/** Anima, a partir de 0, até [alvo] (limitado a 0..1), deslocando-se até ao
 *  valor novo em vez de saltar. */
@Composable
fun enchimento(alvo: Float): Float {
    // The Animatable is remembered across recompositions and starts at 0, so the first target is
    // reached by animating up from empty.
    val brasa = remember { Animatable(0f) }
    // The effect is keyed on alvo, so a new target cancels the running animation and continues
    // from the current value. For example, alvo 1.4 is clamped to 1 and eased over 650ms.
    LaunchedEffect(alvo) {
        brasa.animateTo(alvo.coerceIn(0f, 1f), tween(650, easing = FastOutSlowInEasing))
    }
    // The value is read during composition, so the caller recomposes on every frame of the
    // animation.
    return brasa.value
}
