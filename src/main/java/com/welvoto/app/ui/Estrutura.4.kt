package com.welvoto.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.welvoto.app.WelvotoApp
import com.welvoto.app.ui.agora.AgoraEcra
import com.welvoto.app.ui.agora.AgoraModelo
import com.welvoto.app.ui.folha.FolhaEcra
import com.welvoto.app.ui.folha.FolhaModelo
import com.welvoto.app.ui.folha.JanelaDaFolha
import com.welvoto.app.ui.rota.RotaEcra
import com.welvoto.app.ui.rota.RotaModelo
import com.welvoto.app.ui.semana.SemanaEcra
import com.welvoto.app.ui.semana.SemanaModelo
import com.welvoto.app.ui.tempos.TemposEcra
import com.welvoto.app.ui.tempos.TemposModelo
import com.welvoto.app.ui.viagem.ViagemModelo

// Screen content for the destinations of the navigation graph.
@Composable
private fun ecra(m: Menu, app: WelvotoApp, perfilAberto: MutableState<Boolean>, contaAberta: MutableState<Boolean>,
                 semana: SemanaModelo, agora: AgoraModelo, viagem: ViagemModelo, tempos: TemposModelo, rota: RotaModelo,
                 folha: FolhaModelo, nav: NavHostController) {
    // Menus not listed render nothing here.
    when (m) {
        Menu.Semana -> SemanaEcra(semana, app.sincronizacao)
        Menu.Agora -> AgoraEcra(agora, app.gps, app.sincronizacao, app.nuvem) { setContaAberta(contaAberta, true) }
        Menu.Folha -> FolhaEcra(folha, { setPerfilAberto(perfilAberto, true) }) { setContaAberta(contaAberta, true) }
        Menu.Tempos -> {
            // Export requests open the sheet's export window, which is then shown below on this
            // screen.
            TemposEcra(tempos, app.sincronizacao) { folha.abrirExportar(it) }
            // Only the export window of the sheet is shown over this screen.
            val janela = folha.janela?.takeIf { it.qual == "exportar" }
            if (janela != null) JanelaDaFolha(janela, folha, { folha.fecharJanela() }) { setContaAberta(contaAberta, true) }
        }
        // Both callbacks switch to Viagem first, then open its window: false for the first, true
        // for the second.
        Menu.Rota -> RotaEcra(rota, { irPara(nav, Menu.Viagem); viagem.abrirJanela(false) },
            { irPara(nav, Menu.Viagem); viagem.abrirJanela(true) }) { setPerfilAberto(perfilAberto, true) }
        else -> {}
    }
}

/** Carrega num item da gaveta: fecha a gaveta e vai para o Menu. */
private fun selecionarMenuEcra(nav: NavHostController, gaveta: MutableState<Boolean>, m: Menu) {
    setGavetaAberta(gaveta, false)
    irPara(nav, m)
}

private fun selecionarMenuGaveta(nav: NavHostController, gaveta: MutableState<Boolean>, m: Menu) {
    setGavetaAberta(gaveta, false)
    irPara(nav, m)
}

private fun irPara(nav: NavHostController, m: Menu) {
    nav.navigate(m.rota) {
        // Pops back to the start destination and saves the popped screens' state, so the back
        // stack holds at most one menu above the start.
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        // Reselecting the current menu reuses its entry instead of stacking a copy, and returning
        // to a menu restores its saved state.
        launchSingleTop = true; restoreState = true
    }
}
