package com.welvoto.app.ui.tempos

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvoto.app.conta.PapelNaDupla
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.Visor
import com.welvoto.app.ui.tema.CoresAtividades
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun State<PapelNaDupla>.papel(): PapelNaDupla = value

private fun MutableState<Boolean>.ajudaVisivel(): Boolean = value
private fun MutableState<Boolean>.setAjudaVisivel(v: Boolean) { value = v }

private fun MutableState<Boolean>.usarTacografoVisivel(): Boolean = value
private fun MutableState<Boolean>.setUsarTacografoVisivel(v: Boolean) { value = v }

private fun MutableState<Int?>.cartaoTocado(): Int? = value
private fun MutableState<Int?>.setCartaoTocado(v: Int?) { value = v }

private fun DisposableEffectScope.temposEcraEfeito(
    modelo: TemposModelo, ambito: CoroutineScope, avisos: SnackbarHostState,
    v: VistaTempos
): DisposableEffectResult {
    modelo.aoApagar = { aviso, desfazer -> ambito.mostrarAvisoComDesfazer(avisos, v, aviso, desfazer) }
    modelo.aoAvisar = { aviso -> ambito.mostrarAviso(avisos, aviso) }
    // Clearing both callbacks on dispose stops the model from posting snackbars through a scope
    // and host state that have left composition.
    return onDispose { modelo.aoApagar = null; modelo.aoAvisar = null }
}

private fun CoroutineScope.mostrarAvisoComDesfazer(
    avisos: SnackbarHostState, v: VistaTempos,
    aviso: String, desfazer: () -> Unit
) {
    // showSnackbar suspends until the snackbar closes, so each notice runs in its own coroutine
    // and the host state shows them one at a time.
    launch {
        // When v.desfazer holds "%s", the notice text is substituted into it, so the message names
        // what was deleted; otherwise v.desfazer is shown as is.
        val rotulo = if (v.desfazer.contains("%s")) v.desfazer.format(aviso) else v.desfazer
        when (avisos.showSnackbar(rotulo, actionLabel = v.desfazer, duration = SnackbarDuration.Long)) {
            // The undo runs only when the action is tapped; a timeout or swipe dismissal leaves
            // the deletion in place.
            SnackbarResult.ActionPerformed -> desfazer()
            SnackbarResult.Dismissed -> Unit
        }
    }
}

private fun CoroutineScope.mostrarAviso(avisos: SnackbarHostState, aviso: String) {
    launch { avisos.showSnackbar(aviso, duration = SnackbarDuration.Long) }
}

private fun abrirEscolhaDdd(
    escolherDDD: ManagedActivityResultLauncher<Array<String>, *>,
    ajuda: MutableState<Boolean>
) {
    // The help is hidden before the picker opens, so it is not still showing when the picker
    // returns.
    ajuda.setAjudaVisivel(false)
    escolherDDD.launch(arrayOf("*/*"))
}

private fun usarTacografoEAlternar(modelo: TemposModelo, usar: MutableState<Boolean>) {
    // The dialog is closed before the model switches to the tachograph.
    usar.setUsarTacografoVisivel(false)
    modelo.usarTacografo()
}

@Composable
private fun CartaoDia(
    d: VistaTempos.Dia,
    cores: CoresAtividades,
    modelo: TemposModelo,
    soLeitura: Boolean,
    aoRelatorio: (String) -> Unit,
    aoUsarTacografo: () -> Unit
) {
    // A atividade tocada volta a null sempre que o dia muda.
    val tocado = remember(d) { mutableStateOf<Int?>(null) }

    Visor {
        // Gráficos do dia lado a lado.
        Row {
            // One mobilisation value is read here and shared by all the graphs in the row.
            val mobile = LocalMobilizacao.current
            // Each box has weight 1f, so the graphs split the row equally: halves with two, thirds
            // with three.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .heightIn(min = 2.dp, max = 32.dp)
                    .widthIn(max = 200.dp)
            ) {
                GraficoDeVelocidade(
                    trajetoria = d.trajetoria, mobilizacaoMetros = mobile,
                    acento = d.tempoConduzido.vivo, criarVetor = { Vetor.grafoDeTrajetoria(it) },
                    descricao = d.descricaoVelocidade, emDialogo = true
                )
            }
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .heightIn(min = 2.dp, max = 32.dp)
                    .widthIn(max = 200.dp)
            ) {
                GraficoDeAltitude(
                    altitudes = d.altitudes, mobilizacaoMetros = mobile,
                    altitudeAtual = d.altitudeAgora,
                    acento = d.tempoConduzido.vivo, criarVetor = { Vetor.grafoDeTrajetoria(it) },
                    descricao = d.descricaoAltitude, emDialogo = true
                )
            }
            // A temperatura só aparece com amostras, ou num dia bloqueado com o tacógrafo em uso.
            if (d.grafoTemperatura != null || d.bloqueadoSemExterno && modelo.tacografoEmUso) {
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .heightIn(min = 2.dp, max = 32.dp)
                        .widthIn(max = 200.dp)
                ) {
                    GraficoDeTemperatura(
                        grafo = d.grafoTemperatura,
                        mobilizacaoMetros = mobile,
                        acento = d.tempoConduzido.vivo,
                        criarVetor = { size -> Vetor.grafoDeTrajetoria(size, Cor.gris) },
                        descricao = d.descricaoTemperatura,
                        emDialogo = true,
                    )
                }
            }
        }
    }

    Cartao {
        // The index drives both the separator, drawn from the second row on, and which row is
        // shown open.
        d.atividades.forEachIndexed { posicao, a ->
            FilaAtividade(
                x = com.welvoto.app.ui.Chumbo(a.icone, rotulo = a.rotulo),
                tacografo = a.tacografo,
                rotuloEtiqueta = null,
                cor = a.categoria.vivo,
                horas = a.horas, percentagem = a.percentagem,
                separador = posicao > 0,
                aberto = tocado.value == posicao,
                aoRegistar = if (soLeitura) null else { ->
                    tocado.value = posicao
                    modelo.iniciar(a.categoria)
                }
            )
        }
        RodapeinfimoDesign(
            valor = d.total,
            // A barra anima até ao novo valor ao atualizar o dia.
            evolucao = animateFloatAsState(d.evolucao).value,
            acao = if (soLeitura) null else { ->
                tocado.value = null
                // Stopping clears the open row, since no activity is running any more.
                modelo.parar()
            },
            corBarra = d.tempoConduzido.vivo,
            cursorVivo = cursorCiclo,
            simbolo = d.simboloFundo
        )
    }
}
