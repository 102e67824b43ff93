package com.welvoto.app.ui

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.welvoto.app.WelvotoApp
import com.welvoto.app.ui.agora.AgoraModelo
import com.welvoto.app.ui.compras.ComprasEcra
import com.welvoto.app.ui.compras.ComprasModelo
import com.welvoto.app.ui.despesas.DespesasEcra
import com.welvoto.app.ui.despesas.DespesasModelo
import com.welvoto.app.ui.documentos.DocumentosEcra
import com.welvoto.app.ui.documentos.DocumentosModelo
import com.welvoto.app.ui.empresa.EmpresaEcra
import com.welvoto.app.ui.empresa.EmpresaModelo
import com.welvoto.app.ui.folha.FolhaModelo
import com.welvoto.app.ui.rota.FaixaDaEstrada
import com.welvoto.app.ui.rota.RotaModelo
import com.welvoto.app.ui.semana.SemanaModelo
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tempos.TemposModelo
import com.welvoto.app.ui.viagem.ViagemEcra
import com.welvoto.app.ui.viagem.ViagemModelo

// Menus fixos na barra; ficam de fora da gaveta.
private val NA_BARRA = listOf(Menu.Agora, Menu.Semana, Menu.Tempos, Menu.Viagem)

@Composable
private fun estruturaLambda118(
    atual: Menu,
    perfilAberto: MutableState<Boolean>,
    rota: RotaModelo,
    menus: List<Menu>,
    naBarra: List<Menu>,
    noCamiao: Boolean,
    gavetaAberta: MutableState<Boolean>,
    nav: NavHostController,
    agora: AgoraModelo,
    app: WelvotoApp,
    contaAberta: MutableState<Boolean>,
    semana: SemanaModelo,
    tempos: TemposModelo,
    folha: FolhaModelo,
    viagem: ViagemModelo,
    despesas: DespesasModelo,
    empresa: EmpresaModelo,
    compras: ComprasModelo,
    documentos: DocumentosModelo,
) {
    Column(Modifier.fillMaxSize()) {
        // The top bar's action only opens the profile, never closes it.
        Topo(atual, { estruturaLambda34(perfilAberto, true) })
        // A estrada, à vista de todos os ecrãs.
        FaixaDaEstrada(rota)
        // weight(1f) gives this Box all height left between the road strip and the divider.
        Box(Modifier.weight(1f)) {
            // Every Menu reached through nav needs a composable below, or navigating to it fails.
            val startRota = Menu.Agora.rota
            // Viagem and Despesas get the same DespesasModelo instance, so they share its state.
            val modelo = despesas
            // Forward and back use the same motion: the new screen fades in over 200 ms after a 40
            // ms delay and rises from 1/48 of its height (20 px on a 960 px area), while the old
            // one fades out in 110 ms, so the two barely overlap.
            NavHost(
                navController = nav,
                startDestination = startRota,
                modifier = Modifier.fillMaxSize(),
                enterTransition = {
                    fadeIn(tween(200, delayMillis = 40)) +
                        slideInVertically(tween(240)) { it / 48 }
                },
                exitTransition = { fadeOut(tween(110)) },
                popEnterTransition = {
                    fadeIn(tween(200, delayMillis = 40)) +
                        slideInVertically(tween(240)) { it / 48 }
                },
                popExitTransition = { fadeOut(tween(110)) },
            ) {
                composable(Menu.Agora.rota) { estruturaLambda118Lambda117Lambda112Lambda105Lambda104Lambda76(agora, app, contaAberta) }
                composable(Menu.Semana.rota) { estruturaLambda118Lambda117Lambda112Lambda105Lambda104Lambda77(semana, app) }
                composable(Menu.Tempos.rota) { estruturaLambda118Lambda117Lambda112Lambda105Lambda104Lambda86(tempos, app, folha, contaAberta) }
                composable(Menu.Viagem.rota) { ViagemEcra(viagem, modelo) }
                composable(Menu.Rota.rota) { estruturaLambda118Lambda117Lambda112Lambda105Lambda104Lambda94(rota, nav, viagem, perfilAberto) }
                composable(Menu.Despesas.rota) { DespesasEcra(modelo) }
                composable(Menu.Empresa.rota) { EmpresaEcra(empresa) }
                composable(Menu.Compras.rota) { ComprasEcra(compras) }
                composable(Menu.Folha.rota) { estruturaLambda118Lambda117Lambda112Lambda105Lambda104Lambda102(folha, perfilAberto, contaAberta) }
                composable(Menu.Documentos.rota) { DocumentosEcra(documentos) }
            }
            // O que já está na barra não se repete na gaveta; a gaveta só se mostra fora do camião.
            val barraAberta = estruturaLambda37(gavetaAberta) && !noCamiao
            // Drawn after the NavHost in the same Box, so the drawer lies over the current screen.
            // Sorting by ordinal keeps enum order whatever order menus arrives in.
            GavetaDosMenus(
                visivel = barraAberta,
                menus = menus.filter { it !in NA_BARRA }.sortedBy { it.ordinal },
                atual = atual,
                aoFechar = { estruturaLambda38(gavetaAberta, false) },
                aoEscolher = { menu ->
                    estruturaLambda118Lambda117Lambda112Lambda111Lambda110(nav, gavetaAberta, menu)
                },
            )
        }
        // Separador entre o conteúdo e a barra dos menus.
        HorizontalDivider(color = Painel.cores.teclaBorda)
        // The bar gets the full menu list. The drawer flag can flip here even in the truck, where
        // the drawer stays hidden.
        BarraDosMenus(
            menus = menus,
            naBarra = naBarra,
            atual = atual,
            gavetaAberta = estruturaLambda37(gavetaAberta),
            mostraFolha = !noCamiao,
            aoAlternar = { estruturaLambda38(gavetaAberta, !estruturaLambda37(gavetaAberta)) },
            aoEscolher = { menu ->
                estruturaLambda118Lambda117Lambda116Lambda115(nav, gavetaAberta, menu)
            },
        )
    }
}
