package com.welvoto.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.R

/** Barra colada ao fundo com os atalhos e um item "mais..." para o resto. */
@Composable
private fun BarraDosMenus(
    menus: List<Menu>,
    naBarra: List<Menu>,
    atual: Menu,
    gavetaAberta: Boolean,
    mais: Boolean,
    aoMais: () -> Unit,
    aoEscolher: (Menu) -> Unit
) {
    // Bar items follow the order of menus, and entries of naBarra missing from menus are dropped.
    // Each tap lambda is remembered per aoEscolher and menu, so it keeps the same instance across
    // recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding()
            .padding(horizontal = 2.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // só os menus que têm atalho na barra, pela ordem da lista completa
        menus.filter { it in naBarra }.forEach { menu ->
            ItemDoMenu(
                icone = menu.icone,
                nome = stringResource(menu.nome),
                escolhido = menu == atual && !gavetaAberta,
                aoTocar = remember(aoEscolher, menu) { { aoEscolher(menu) } }
            )
        }
        // "mais..." fica marcado quando o menu atual não está na barra ou a gaveta está aberta
        if (mais) {
            // While the drawer is open, every bar item is unmarked and this one is marked. If mais
            // is false and atual is not on the bar, no item is marked.
            ItemDoMenu(
                icone = R.drawable.ic_grelha,
                nome = stringResource(R.string.menu_mais),
                escolhido = atual !in naBarra || gavetaAberta,
                aberto = gavetaAberta,
                aoTocar = aoMais
            )
        }
    }
}
