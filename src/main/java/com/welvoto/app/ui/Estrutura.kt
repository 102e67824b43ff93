package com.welvoto.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.welvoto.app.WelvotoApp
import com.welvoto.app.anexos.Exportacao
import com.welvoto.app.atualizar.JanelaAtualizacao
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.tacografo.TacografoEcra
import com.welvoto.app.ui.agora.AgoraModelo
import com.welvoto.app.ui.compras.ComprasModelo
import com.welvoto.app.ui.despesas.DespesasModelo
import com.welvoto.app.ui.documentos.DocumentosModelo
import com.welvoto.app.ui.empresa.EmpresaModelo
import com.welvoto.app.ui.folha.FolhaModelo
import com.welvoto.app.ui.rota.RotaModelo
import com.welvoto.app.ui.semana.SemanaModelo
import com.welvoto.app.ui.tempos.TemposModelo
import com.welvoto.app.ui.viagem.ViagemModelo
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
    val dupla = papel
    // A null papel counts as outside the truck.
    val noCamiao = dupla?.camiao == true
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

    // Retoma o GPS ao abrir a estrutura.
    LaunchedEffect(Unit) { app.gps.retomar(contexto) }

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
            aoFechar = { contaAberta.value = false },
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
            abrirTacografo = {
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
