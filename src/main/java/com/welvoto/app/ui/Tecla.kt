/*
 * Builds the app's shared Compose key-style controls on one private base, Carregavel. Carregavel
 * shrinks the key while it is pressed, dims it when disabled and can draw a 1dp lower edge. It
 * then clips to a rounded shape and paints background, optional border and a clickable area.
 * Finally it gives the caller's row content a tint and a bold label style. Botao, BotaoSec,
 * TeclaQuadrada, TeclaVertical and Tecla differ only in the sizes, radii, colors, padding and
 * press scale they pass in, with colors read from Painel.cores. Comutador wraps a Material3 Switch
 * in palette colors, and ICONE_ATIVIDADE maps activity keys to drawables, with "repouso" and
 * "descanso" sharing one icon.
 */
package com.welvoto.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tema.InstrumentApertada
import com.welvoto.app.ui.tema.letra

/** Ícone de cada atividade no seletor. */
val ICONE_ATIVIDADE: Map<String, Int> = mapOf(
    "conducao" to R.drawable.ic_volante,
    "outro_trabalho" to R.drawable.ic_martelos,
    "disponibilidade" to R.drawable.ic_disponivel,
    "pausa" to R.drawable.ic_chavena,
    "repouso" to R.drawable.ic_cama,
    "descanso" to R.drawable.ic_cama,
)

/** “Afunda” ao carregar: encolhe para `escala` enquanto a tecla está premida. */
@Composable
fun Modifier.afundar(
    toque: InteractionSource,
    escala: Float = 0.97f
): Modifier {
    // Desce depressa ao premir e volta mais devagar ao largar.
    val carregado by toque.collectIsPressedAsState()
    // The duration is picked from the pressed state at the moment the target changes. With the
    // default 0.97, pressing animates 1 to 0.97 in 70ms, and releasing animates 0.97 back to 1 in
    // 180ms.
    val e by
        animateFloatAsState(
            targetValue = if (carregado) escala else 1f,
            animationSpec =
                tween(
                    durationMillis = if (carregado) 70 else 180,
                ),
            label = "afundar",
        )
    // Scaling in a graphics layer changes only how the key is drawn, around its centre, so its
    // layout size stays the same and neighbours do not shift. Reading e inside the lambda keeps
    // frame-by-frame changes out of recomposition.
    return this.graphicsLayer {
        scaleX = e
        scaleY = e
    }
}
/** Faixa escura por baixo da tecla, desenhada 1dp abaixo, sem deslocar o rótulo. */
fun Modifier.aresta(cor: Color, raio: Dp): Modifier =
    this.drawBehind {
        val px = 1.dp.toPx()
        // Draws a rect of the node's full size moved down by 1dp. Later layers cover it, so only a
        // 1dp strip shows under the lower edge.
        drawRoundRect(
            color = cor,
            topLeft = Offset(0f, px),
            size = size,
            cornerRadius = CornerRadius(raio.toPx()),
        )
    }

/** Base das teclas: quinas arredondadas, afundar ao carregar, aresta e borda opcionais. */
@Composable
private fun Carregavel(
    aoTocar: () -> Unit,
    modifier: Modifier,
    raio: Dp,
    fundo: Color,
    tinta: Color,
    borda: Color?,
    aresta: Color?,
    ativo: Boolean,
    enchimento: PaddingValues,
    escala: Float = 0.97f,
    conteudo: @Composable RowScope.() -> Unit,
) {
    // One shape is shared by clip, background and border so all three follow the same corners.
    val forma = RoundedCornerShape(raio)
    // Remembered so the same instance survives recomposition. clickable emits press events into
    // it, and afundar reads them, which links touch to the shrink.
    val toque = remember { MutableInteractionSource() }
    // Order matters. afundar and alpha come first so the scale and dimming cover the edge,
    // background and content. aresta sits before clip so its strip below the bounds is not cut
    // off. padding comes last so it lies inside the background and the touch area. A disabled key
    // loses its edge.
    Row(
        modifier =
            modifier
                .afundar(toque = toque, escala = escala)
                // Desativado fica esmaecido.
                .then(if (!ativo) Modifier.alpha(0.5f) else Modifier)
                .then(
                    if (aresta != null && ativo) Modifier.aresta(aresta, raio)
                    else Modifier
                )
                // fundo e borda seguem a `forma`.
                .clip(forma)
                .background(fundo)
                .then(
                    if (borda != null) {
                        // A 1dp border drawn along the same rounded shape.
                        Modifier.border(1.dp, borda, forma)
                    } else {
                        // The empty Modifier leaves the chain unchanged when there is no border.
                        Modifier
                    }
                )
                // desativado não recebe toques.
                .clickable(
                    interactionSource = toque,
                    indication = LocalIndication.current,
                    enabled = ativo,
                    role = Role.Button,
                    onClick = aoTocar,
                )
                .padding(enchimento),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and Text inside default to tinta unless they set their own tint or color, as
        // TeclaVertical and Tecla do for their icons.
        CompositionLocalProvider(LocalContentColor provides tinta) {
            // labelLarge at weight 650 is the base style. A child's explicit fontSize or
            // fontWeight overrides just those fields.
            ProvideTextStyle(
                MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight(650)
                )
            ) {
                // Content runs in the Row's scope, centred both horizontally and vertically.
                conteudo()
            }
        }
    }
}

/** Botão primário: fundo âmbar. */
@Composable
fun Botao(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val p = Painel.cores
    // The only variant with no border and no edge, using the amber fill. defaultMinSize lets
    // callers make it taller than 46dp but not shorter.
    Carregavel(
        aoTocar = onClick,
        // altura mínima de 46dp.
        modifier = modifier.defaultMinSize(minHeight = 46.dp),
        raio = 14.dp,
        fundo = p.ambarBotao,
        tinta = p.tinta,
        borda = null,
        aresta = null,
        ativo = enabled,
        enchimento = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        escala = 0.98f,
        conteudo = content,
    )
}

/** Botão secundário: tecla com borda e aresta. */
@Composable
fun BotaoSec(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val p = Painel.cores
    // Same height, radius and 0.98 press scale as Botao, but uses the key fill, border and edge,
    // with 18dp side padding instead of 20dp.
    Carregavel(
        aoTocar = onClick,
        modifier = modifier.defaultMinSize(minHeight = 46.dp),
        raio = 14.dp,
        fundo = p.tecla,
        tinta = MaterialTheme.colorScheme.onSurface,
        borda = p.teclaBorda,
        aresta = p.aresta,
        ativo = enabled,
        enchimento = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
        escala = 0.98f,
        conteudo = content,
    )
}

/** Tecla quadrada de 44dp, com descrição para acessibilidade. */
@Composable
fun TeclaQuadrada(
    descricao: String,
    ativo: Boolean = true,
    modifier: Modifier = Modifier,
    aoTocar: () -> Unit,
    conteudo: @Composable RowScope.() -> Unit,
) {
    val p = Painel.cores
    // Fixed 44dp square with zero padding, so the Row's centring alone places the content. It uses
    // the deepest press at 0.94.
    Carregavel(
        aoTocar = aoTocar,
        modifier = modifier.size(44.dp).semantics {
            // The description set here sits alongside Role.Button from clickable, so accessibility
            // services announce descricao as a button.
            contentDescription = descricao
        },
        raio = 12.dp,
        fundo = p.tecla,
        tinta = MaterialTheme.colorScheme.onSurface,
        borda = p.teclaBorda,
        aresta = p.aresta,
        ativo = ativo,
        enchimento = PaddingValues(0.dp),
        escala = 0.94f,
        conteudo = conteudo,
    )
}

/** Tecla empilhada: altura fixa de 66dp, ícone âmbar de 22dp acima do rótulo numa só linha. */
@Composable
fun TeclaVertical(
    texto: String,
    icone: Int,
    modifier: Modifier = Modifier,
    aoTocar: () -> Unit,
) {
    val p = Painel.cores
    // Always enabled at a fixed 66dp height with the default 0.97 press scale.
    Carregavel(
        aoTocar = aoTocar,
        modifier = modifier.height(66.dp),
        raio = 14.dp,
        fundo = p.tecla,
        tinta = MaterialTheme.colorScheme.onSurface,
        borda = p.teclaBorda,
        aresta = p.aresta,
        ativo = true,
        enchimento = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
    ) {
        // Stacks from the top. A 22dp icon plus 4dp gap plus one text line must fit in 66dp minus
        // 12dp of vertical padding, leaving 54dp.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The icon is decorative (null description) and overrides the provided tint with the
            // amber text color.
            Icon(
                painter = painterResource(icone),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = p.ambarTexto,
            )
            Spacer(Modifier.height(4.dp))
            // Kept to one line in the condensed font. Longer labels are cut off rather than
            // wrapped.
            Text(
                text = texto,
                fontFamily = InstrumentApertada,
                fontWeight = FontWeight.SemiBold,
                fontSize = letra(13f),
                maxLines = 1,
            )
        }
    }
}

/** Tecla com contorno. `pequena` => altura menor. */
@Composable
fun Tecla(
    texto: String,
    modifier: Modifier = Modifier,
    pequena: Boolean = false,
    icone: Int? = null,
    aoTocar: () -> Unit,
) {
    val p = Painel.cores
    // pequena picks 36dp height, 11dp radius and 12dp side padding; otherwise it uses 46dp, 14dp
    // and 18dp. Vertical padding is only 2dp because the height is fixed.
    Carregavel(
        aoTocar = aoTocar,
        modifier = modifier.height(if (pequena) 36.dp else 46.dp),
        raio = if (pequena) 11.dp else 14.dp,
        fundo = p.tecla,
        tinta = MaterialTheme.colorScheme.onSurface,
        borda = p.teclaBorda,
        aresta = p.aresta,
        ativo = true,
        enchimento =
            PaddingValues(
                horizontal = if (pequena) 12.dp else 18.dp,
                vertical = 2.dp,
            ),
    ) {
        // The icon and its 7dp gap appear only when an icon id is given. Without one the text is
        // centred alone.
        if (icone != null) {
            Icon(
                painter = painterResource(icone),
                contentDescription = null,
                modifier = Modifier.size(if (pequena) 15.dp else 17.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(7.dp))
        }
        // Text is 14 for the small key and 15 otherwise, on one line.
        Text(
            text = texto,
            fontSize = letra(if (pequena) 14f else 15f),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/** Interruptor com as cores do painel. */
@Composable
fun Comutador(
    ligado: Boolean,
    aoMudar: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val p = Painel.cores
    // When checked, the track and border share the palette's switch color and the thumb takes the
    // background color. When unchecked, all three come from the Material color scheme. Disabled
    // colors keep SwitchDefaults values.
    Switch(
        checked = ligado,
        onCheckedChange = aoMudar,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colorScheme.background,
            checkedTrackColor = p.interruptor,
            checkedBorderColor = p.interruptor,
            uncheckedThumbColor = MaterialTheme.colorScheme.onSurfaceVariant,
            uncheckedTrackColor = MaterialTheme.colorScheme.surfaceContainerHighest,
            uncheckedBorderColor = MaterialTheme.colorScheme.outline,
        ),
    )
}
