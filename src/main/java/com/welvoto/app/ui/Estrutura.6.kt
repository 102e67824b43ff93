package com.welvoto.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.Painel

/**
 * Gaveta que lista os menus. Desliza de baixo para cima, presa à base da
 * tela, com o resto da tela coberto pelo véu, que também fecha a gaveta se
 * tocado fora do cartão. Some deslizando para baixo.
 *
 * Com `AnimatedVisibility` o cartão permanece na árvore enquanto a animação
 * de saída toca.
 */
@Composable
private fun GavetaDosMenus(
    aberta: Boolean,
    menus: List<Menu>,
    atual: Menu,
    aoFechar: () -> Unit,
    aoEscolher: (Menu) -> Unit,
) {
    AnimatedVisibility(
        visible = aberta,
        enter = fadeIn(tween(160)),
        exit = fadeOut(tween(140)),
    ) {
        // Tocar atrás da lista fecha a gaveta (igual o véu de uma sheet).
        val interacaoFundo = remember { MutableInteractionSource() }
        // The lambda receives the card's own height, not the screen's. A 600 px card starts 200 px
        // lower and rises into place over 240 ms, while the outer fade runs for 160 ms.
        val entrada = slideInVertically(
            animationSpec = tween(240, easing = FastOutSlowInEasing),
            initialOffsetY = { tela -> tela / 3 },
        )
        // A 600 px card sinks 150 px on exit. AnimatedVisibility keeps the content composed until
        // both this 160 ms slide and the 140 ms fade finish.
        val saida = slideOutVertically(
            animationSpec = tween(160),
            targetOffsetY = { tela -> tela / 4 },
        )
        // Interação própria do cartão para o toque dentro dele não atravessar
        // até o véu e fechar a gaveta junto.
        val interacaoCartao = remember { MutableInteractionSource() }
        // The veil covers the whole screen at 32% scrim opacity, and any tap on it closes the
        // drawer. The card's own Modifier.align(BottomCenter) overrides the TopStart content
        // alignment.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.32f))
                .clickable(interactionSource = interacaoFundo, indication = null) { aoFechar() },
            contentAlignment = Alignment.TopStart,
        ) {
            // A lista fica encostada na base da tela.
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .animateEnterExit(enter = entrada, exit = saida)
                    .fillMaxWidth()
                    .padding(8.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, Painel.cores.teclaBorda, RoundedCornerShape(20.dp))
                    .clickable(interactionSource = interacaoCartao, indication = null) {}
                    .padding(6.dp),
            ) {
                // With an empty list the card still appears, as just its padding and border.
                menus.forEach { menu ->
                    val selecionado = menu == atual
                    // Role.Tab together with the selected semantics lets accessibility services
                    // announce which menu is current.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .then(
                                if (selecionado) Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh)
                                else Modifier
                            )
                            .semantics { this.selected = selecionado }
                            .clickable(role = Role.Tab) { aoEscolher(menu) }
                            .padding(horizontal = 14.dp, vertical = 15.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon has no content description because the text beside it already
                        // names the row.
                        Icon(
                            painterResource(menu.icone), null,
                            Modifier.size(24.dp),
                            tint = if (selecionado) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.width(14.dp))
                        Text(
                            stringResource(menu.nome),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}
