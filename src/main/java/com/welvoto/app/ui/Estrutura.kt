package com.welvoto.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.anexos.Exportacao
import com.welvoto.app.atualizar.JanelaAtualizacao
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.PapelNaDupla
import com.welvoto.app.dados.Perfil
import com.welvoto.app.tacografo.TacografoEcra
import com.welvoto.app.ui.agora.AgoraEcra
import com.welvoto.app.ui.agora.AgoraModelo
import com.welvoto.app.ui.compras.ComprasEcra
import com.welvoto.app.ui.compras.ComprasModelo
import com.welvoto.app.ui.despesas.DespesasEcra
import com.welvoto.app.ui.despesas.DespesasModelo
import com.welvoto.app.ui.documentos.DocumentosEcra
import com.welvoto.app.ui.documentos.DocumentosModelo
import com.welvoto.app.ui.empresa.EmpresaEcra
import com.welvoto.app.ui.empresa.EmpresaModelo
import com.welvoto.app.ui.folha.FolhaEcra
import com.welvoto.app.ui.folha.FolhaModelo
import com.welvoto.app.ui.folha.JanelaDaFolha
import com.welvoto.app.ui.rota.FaixaDaEstrada
import com.welvoto.app.ui.rota.RotaEcra
import com.welvoto.app.ui.rota.RotaModelo
import com.welvoto.app.ui.semana.SemanaEcra
import com.welvoto.app.ui.semana.SemanaModelo
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tema.Ambar
import com.welvoto.app.ui.tema.InstrumentApertada
import com.welvoto.app.ui.tempos.TemposEcra
import com.welvoto.app.ui.tempos.TemposModelo
import com.welvoto.app.ui.viagem.ViagemEcra
import com.welvoto.app.ui.viagem.ViagemModelo
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Separadores da barra fora do camião.
private val NA_BARRA = listOf(Menu.Agora, Menu.Semana, Menu.Tempos, Menu.Viagem)

// No camião entra também a Rota; são estes os menus e a barra.
private val NO_CAMIAO = listOf(Menu.Agora, Menu.Semana, Menu.Tempos, Menu.Viagem, Menu.Rota)

@Composable
fun Estrutura() {
    val nav = rememberNavController()
    val entrada by nav.currentBackStackEntryAsState()
    // Any route that matches no Menu, including a null entry before the graph is set, counts as
    // Agora.
    val atual = Menu.entries
        .firstOrNull { it.rota == entrada?.destination?.route }
        ?: Menu.Agora

    /*
     * DADOS COMPARTILHADOS. O app é o dono dos dados: todos os modelos se
     * ligam às mesmas peças do app (WelvotoApp), para que os dados só
     * existam uma vez.
     */
    val app = LocalContext.current.applicationContext as WelvotoApp

    // A conta liga-se à nuvem.
    val conta: ContaModelo = viewModel(factory = viewModelFactory {
        // Each initializer runs only when the store has no model of that type, so these survive
        // rotation and recomposition without being rebuilt.
        initializer { ContaModelo(app.nuvem) }
    })

    // "De quem são os dados" sai da partilha: o dono do camião, ou, fora da
    // partilha (null), o próprio.
    val agora: AgoraModelo = viewModel(factory = viewModelFactory {
        initializer {
            // papel is read only once, when the model is first created in the store; later role
            // changes do not reach an existing AgoraModelo.
            AgoraModelo(app.dados, app.regras, app.locais, app.sincronizacao.papel.value?.doCamiao)
        }
    })
    val semana: SemanaModelo = viewModel(factory = viewModelFactory {
        initializer { SemanaModelo(app.dados, app.regras) }
    })
    val tempos: TemposModelo = viewModel(factory = viewModelFactory {
        initializer { TemposModelo(app.dados, app.regras, app.locais, app.anexos) }
    })
    val viagem: ViagemModelo = viewModel(factory = viewModelFactory {
        initializer { ViagemModelo(app.dados, app.regras, app.nuvem, app.anexos) }
    })
    val despesas: DespesasModelo = viewModel(factory = viewModelFactory {
        initializer { DespesasModelo(app.dados, app.regras, app.nuvem, app.anexos, app.locais) }
    })
    val compras: ComprasModelo = viewModel(factory = viewModelFactory {
        initializer { ComprasModelo(app.dados, app.regras, app.nuvem, app.anexos) }
    })
    val empresa: EmpresaModelo = viewModel(factory = viewModelFactory {
        initializer { EmpresaModelo(app.dados, app.regras, app.anexos) }
    })
    val documentos: DocumentosModelo = viewModel(factory = viewModelFactory {
        initializer { DocumentosModelo(app.dados, app.regras, app.nuvem, app.anexos) }
    })
    // A Folha também recebe a exportação e o plano do app.
    val folha: FolhaModelo = viewModel(factory = viewModelFactory {
        initializer {
            FolhaModelo(app.dados, app.regras, app.nuvem, app.anexos,
                Exportacao(app, app.anexos), app.plano)
        }
    })

    // A Rota vive no app, não aqui: liga-se enquanto a Estrutura está no ecrã
    // e solta-se ao sair.
    val rota: RotaModelo = app.rota
    // Each ligar is paired with one desligar, whether the structure leaves the screen or rota
    // changes.
    DisposableEffect(rota) {
        rota.ligar()
        onDispose { rota.desligar() }
    }
    // Avisa a Rota se o separador Rota é o atual.
    LaunchedEffect(atual) { rota.noMenuRota(atual == Menu.Rota) }
    // Publica o separador que está visível.
    LaunchedEffect(atual) { Visivel.menu.value = atual }

    val perfil by app.dados.perfil.collectAsState()
    val papel by app.sincronizacao.papel.collectAsState()

    // Os separadores vêm conforme o papel: no camião, os da condução (com a
    // Rota); fora dele, todos, menos a Empresa para quem não é autónomo.
    // A null papel counts as outside the truck.
    val noCamiao = papel?.camiao == true
    val menus = if (noCamiao) {
        NO_CAMIAO
    } else {
        // Empresa is hidden unless the profile is autonomo; every other menu always stays.
        Menu.entries.filter { it != Menu.Empresa || perfil.autonomo }
    }
    // In the truck the menus and the bar are the same list; outside it the bar keeps four tabs,
    // fewer than the menus.
    val naBarra = if (noCamiao) NO_CAMIAO else NA_BARRA

    // Troca de papel a meio de um ecrã que já não está nos menus: volta ao
    // Agora, em vez de deixar o ecrã num controlo morto.
    LaunchedEffect(menus) {
        // List equality is by content, so this reruns only when the set of menus really changes,
        // not on every new filtered list.
        if (atual !in menus) irPara(nav, Menu.Agora)
    }

    // O perfil, a gaveta, o tacógrafo e a conta abrem POR CIMA, sem mudar de
    // separador. rememberSaveable: sobrevivem a uma rotação, e um diálogo
    // aberto só fecha pelo seu botão.
    val perfilAberto = rememberSaveable { mutableStateOf(false) }
    val gavetaAberta = rememberSaveable { mutableStateOf(false) }

    // Voltar aos poucos: primeiro a gaveta, só depois sai da app.
    BackHandler(gavetaAberta.value) { gavetaAberta.value = false }
    // No camião não há gaveta: fecha-a.
    LaunchedEffect(noCamiao) { if (noCamiao) gavetaAberta.value = false }

    // This is the composition's context, not the application context used above.
    val contexto = LocalContext.current
    val ambitoEstrutura = rememberCoroutineScope()

    // Retoma o GPS e agenda os avisos ao abrir a estrutura.
    LaunchedEffect(Unit) { app.gps.retomar(contexto); agendarAvisos(app) }

    // Ao voltar ao ecrã recebe, em segundo plano, o que veio do par; ao sair
    // avisa o app.
    LifecycleResumeEffect(Unit) {
        // Each resume starts another call in the structure's scope, which pause does not cancel;
        // it ends only when the structure leaves composition.
        ambitoEstrutura.launch(Dispatchers.IO) { app.receberDoPar() }
        onPauseOrDispose {
            // This also runs when the structure is removed while resumed, not only on pause.
            app.emPausa()
        }
    }

    // Opening the tachograph from the profile closes the profile first, so the two are never shown
    // together from that path.
    val tacografoAberto = rememberSaveable { mutableStateOf(false) }
    val contaAberta = rememberSaveable { mutableStateOf(false) }

    if (contaAberta.value) {
        JanelaConta(
            conta = conta,
            aoFechar = { recomecarConta(conta, contaAberta) },
        )
    }

    if (perfilAberto.value) {
        JanelaPerfil(
            conta = conta,
            dados = app.dados,
            avisos = app.avisos,
            velocidade = app.velocidade,
            aoFechar = { perfilAberto.value = false },
            // Fecha o perfil e abre o tacógrafo por cima.
            aoTacografo = {
                perfilAberto.value = false
                tacografoAberto.value = true
            },
        )
    }

    // O relatório do tacógrafo abre POR CIMA de tudo: não é um separador.
    // Quem o pediu fecha-o e fica onde estava.
    if (tacografoAberto.value) {
        TacografoEcra(aoFechar = { tacografoAberto.value = false })
    }

    // Janela de nova versão.
    JanelaAtualizacao(app.atualizacoes)

    // A cor de fundo vem do MaterialTheme, não é fixa.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        conteudo(
            atual, perfilAberto, rota, menus, naBarra, noCamiao, gavetaAberta, nav, agora, app, contaAberta, semana, tempos, folha,
            viagem, despesas, empresa, compras, documentos,
        )
    }
}

/**
 * Reading value during composition subscribes the caller, so a back stack change recomposes it.
 */
private fun entradaAtual(entrada: State<NavBackStackEntry?>): NavBackStackEntry? = entrada.value

private fun perfilAtual(perfil: State<Perfil?>): Perfil? = perfil.value

private fun papelAtual(papel: State<PapelNaDupla?>): PapelNaDupla? = papel.value

private fun lerPerfilAberto(perfilAberto: MutableState<Boolean>): Boolean = perfilAberto.value

/**
 * Writing value recomposes every reader of this state. The other setters behave the same way.
 */
private fun definirPerfilAberto(perfilAberto: MutableState<Boolean>, aberto: Boolean) {
    perfilAberto.value = aberto
}

private fun lerGavetaAberta(gavetaAberta: MutableState<Boolean>): Boolean = gavetaAberta.value

private fun definirGavetaAberta(gavetaAberta: MutableState<Boolean>, aberto: Boolean) {
    gavetaAberta.value = aberto
}

/* Ao retomar, lança a tarefa da app no âmbito da Estrutura; cancela-a ao pausar ou descartar */
private fun pausarOuDescartar(
    ambitoEstrutura: CoroutineScope,
    app: WelvotoApp,
    lifecycleResumeEffect: LifecycleResumePauseEffectScope,
): LifecyclePauseOrDisposeEffectResult {
    // The Job is kept so that the matching pause or dispose cancels exactly this run. Every resume
    // starts a new one.
    val j = ambitoEstrutura.launch { app.ajustarEstrutura() }
    // Cancellation is requested on pause as well as dispose, so ajustarEstrutura is not left
    // running after the screen pauses.
    return lifecycleResumeEffect.onPauseOrDispose { j.cancel() }
}

private fun lerTacografoAberto(tacografoAberto: MutableState<Boolean>): Boolean =
    tacografoAberto.value

private fun definirTacografoAberto(tacografoAberto: MutableState<Boolean>, aberto: Boolean) {
    tacografoAberto.value = aberto
}

private fun lerContaAberta(contaAberta: MutableState<Boolean>): Boolean = contaAberta.value

private fun definirContaAberta(contaAberta: MutableState<Boolean>, aberto: Boolean) {
    contaAberta.value = aberto
}

/* Fecha o painel da conta e recomeça a conta */
private fun recomecarConta(conta: ContaModelo, contaAberta: MutableState<Boolean>) {
    // The flag is cleared before recomecar runs, so the panel stays closed even if recomecar
    // throws.
    contaAberta.value = false
    conta.recomecar()
}

@Composable
private fun conteudo(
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
        Topo(atual, { definirPerfilAberto(perfilAberto, true) })
        // A estrada, à vista de todos os ecrãs.
        FaixaDaEstrada(rota)
        // weight(1f) gives this Box all height left between the road strip and the divider.
        Box(Modifier.weight(1f)) {
            // Every Menu reached through nav needs a composable below, or navigating to it fails.
            // Viagem and Despesas get the same DespesasModelo instance, so they share its state.
            val modelo = despesas
            // Forward and back use the same motion: the new screen fades in over 200 ms after a 40
            // ms delay and rises from 1/48 of its height (20 px on a 960 px area), while the old
            // one fades out in 110 ms, so the two barely overlap.
            NavHost(
                navController = nav,
                startDestination = Menu.Agora.rota,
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
                composable(Menu.Agora.rota) { ecra(Menu.Agora, app, perfilAberto, contaAberta, semana, agora, viagem, tempos, rota, folha, nav) }
                composable(Menu.Semana.rota) { ecra(Menu.Semana, app, perfilAberto, contaAberta, semana, agora, viagem, tempos, rota, folha, nav) }
                composable(Menu.Tempos.rota) { ecra(Menu.Tempos, app, perfilAberto, contaAberta, semana, agora, viagem, tempos, rota, folha, nav) }
                composable(Menu.Viagem.rota) { ViagemEcra(viagem, modelo) }
                composable(Menu.Rota.rota) { ecra(Menu.Rota, app, perfilAberto, contaAberta, semana, agora, viagem, tempos, rota, folha, nav) }
                composable(Menu.Despesas.rota) { DespesasEcra(modelo) }
                composable(Menu.Empresa.rota) { EmpresaEcra(empresa) }
                composable(Menu.Compras.rota) { ComprasEcra(compras) }
                composable(Menu.Folha.rota) { ecra(Menu.Folha, app, perfilAberto, contaAberta, semana, agora, viagem, tempos, rota, folha, nav) }
                composable(Menu.Documentos.rota) { DocumentosEcra(documentos) }
            }
            // O que já está na barra não se repete na gaveta; a gaveta só se mostra fora do camião.
            val barraAberta = lerGavetaAberta(gavetaAberta) && !noCamiao
            // Drawn after the NavHost in the same Box, so the drawer lies over the current screen.
            // Sorting by ordinal keeps enum order whatever order menus arrives in.
            GavetaDosMenus(
                aberta = barraAberta,
                menus = menus.filter { it !in NA_BARRA }.sortedBy { it.ordinal },
                atual = atual,
                aoFechar = { definirGavetaAberta(gavetaAberta, false) },
                aoEscolher = { menu ->
                    selecionarMenuGaveta(nav, gavetaAberta, menu)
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
            gavetaAberta = lerGavetaAberta(gavetaAberta),
            mais = !noCamiao,
            aoMais = { definirGavetaAberta(gavetaAberta, !lerGavetaAberta(gavetaAberta)) },
            aoEscolher = { menu ->
                selecionarMenuEcra(nav, gavetaAberta, menu)
            },
        )
    }
}

// Screen content for the destinations of the navigation graph.
@Composable
private fun ecra(m: Menu, app: WelvotoApp, perfilAberto: MutableState<Boolean>, contaAberta: MutableState<Boolean>,
                 semana: SemanaModelo, agora: AgoraModelo, viagem: ViagemModelo, tempos: TemposModelo, rota: RotaModelo,
                 folha: FolhaModelo, nav: NavHostController) {
    // Menus not listed render nothing here.
    when (m) {
        Menu.Semana -> SemanaEcra(semana, app.sincronizacao)
        Menu.Agora -> AgoraEcra(agora, app.gps, app.sincronizacao, app.nuvem) { definirContaAberta(contaAberta, true) }
        Menu.Folha -> FolhaEcra(folha, { definirPerfilAberto(perfilAberto, true) }) { definirContaAberta(contaAberta, true) }
        Menu.Tempos -> {
            // Export requests open the sheet's export window, which is then shown below on this
            // screen.
            TemposEcra(tempos, app.sincronizacao) { folha.abrirExportar(it) }
            // Only the export window of the sheet is shown over this screen.
            val janela = folha.janela?.takeIf { it.qual == "exportar" }
            if (janela != null) JanelaDaFolha(janela, folha, { folha.fecharJanela() }) { definirContaAberta(contaAberta, true) }
        }
        // Both callbacks switch to Viagem first, then open its window: false for the first, true
        // for the second.
        Menu.Rota -> RotaEcra(rota, { irPara(nav, Menu.Viagem); viagem.abrirJanela(false) },
            { irPara(nav, Menu.Viagem); viagem.abrirJanela(true) }) { definirPerfilAberto(perfilAberto, true) }
        else -> {}
    }
}

/** Carrega num item da gaveta: fecha a gaveta e vai para o Menu. */
private fun selecionarMenuEcra(nav: NavHostController, gaveta: MutableState<Boolean>, m: Menu) {
    definirGavetaAberta(gaveta, false)
    irPara(nav, m)
}

private fun selecionarMenuGaveta(nav: NavHostController, gaveta: MutableState<Boolean>, m: Menu) {
    definirGavetaAberta(gaveta, false)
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

// Top bar: a status-bar padded row with the app icon, an animated block for the current menu,
// today's date and a profile button.
@Composable
private fun Topo(atual: Menu, aoPerfil: () -> Unit) {
    // Some locales end short weekday names with a period, so dots are stripped. The date is read
    // only when Topo recomposes.
    val hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("EEE, d/M")).replace(".", "")
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
    ) {
        Box(
            Modifier.size(30.dp).clip(RoundedCornerShape(7.dp)).background(Ambar),
            contentAlignment = Alignment.Center
        ) { Image(painterResource(R.drawable.ic_launcher_simbolo), stringResource(R.string.app_name), Modifier.size(30.dp)) }
        Spacer(Modifier.width(10.dp))
        // Weight 1f lets this block take all leftover width, which pushes the date and profile
        // button to the right edge even with Arrangement.Start. The fade-in starts after 40 ms and
        // runs 180 ms, while the fade-out takes 100 ms, so the old menu is mostly gone before the
        // new one shows.
        AnimatedContent(targetState = atual, modifier = Modifier.weight(1f), transitionSpec = { fadeIn(tween(180, 40)) togetherWith fadeOut(tween(100)) }, label = "topo") { m ->
            Text(stringResource(m.nome), style = MaterialTheme.typography.titleMedium, maxLines = 1)
        }
        // One line stops the date wrapping when the weighted block squeezes the row.
        Text(hoje, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        IconButton(onClick = aoPerfil) {
            Icon(painterResource(R.drawable.ic_perfil), stringResource(R.string.perfil_titulo))
        }
    }
}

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
                        Ambar.copy(alpha = luz),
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
                fontFamily = InstrumentApertada,
            ),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(minFontSize = 6.sp, maxFontSize = 11.sp, stepSize = 0.25.sp),
        )
    }
}

/**
 * Thin suspending wrapper that must be called from a coroutine.
 */
private suspend fun agendarAvisos(app: WelvotoApp) {
    app.avisos.agendar()
}
