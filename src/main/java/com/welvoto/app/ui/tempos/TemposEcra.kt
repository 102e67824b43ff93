package com.welvoto.app.ui.tempos

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvoto.app.conta.Sincronizacao
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.tema.coresDasAtividades
import kotlinx.coroutines.launch

private val CALHA = 28.dp
private val FAIXAS = listOf("conducao", "outro_trabalho", "disponibilidade", "descanso")

@Composable
fun TemposEcra(modelo: TemposModelo, sinc: Sincronizacao, aoRelatorio: (String) -> Unit = {}) {
    // O camião vem do papel na dupla; muda sempre que o papel muda.
    val dupla by sinc.papel.collectAsState(null)
    // This effect sits above the early return, so the truck is passed to the model even while the
    // screen is still loading.
    LaunchedEffect(dupla?.doCamiao) { modelo.definirCamiao(dupla?.doCamiao) }

    // Until the model has a view, only the loading indicator is shown. Nothing below runs,
    // including the notice hookup.
    val v = modelo.vista ?: run {
        ACarregar()
        return
    }
    val cores = coresDasAtividades()
    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()

    // Enquanto o ecrã está aberto, os avisos do modelo aparecem como avisos rápidos.
    DisposableEffect(modelo) {
        // Notices are launched in this composition's scope. Clearing the callback on dispose stops
        // the model from posting into a scope that no longer exists.
        modelo.aoAvisar = { texto -> ambito.launch { avisos.showSnackbar(texto) } }
        onDispose { modelo.aoAvisar = null }
    }

    modelo.janela?.let { JanelaRegisto(it, modelo) { modelo.fecharJanela() } }

    modelo.janelaTipoDia?.let { pedido ->
        JanelaTipoDia(pedido, modelo) { modelo.fecharTipoDia() }
    }

    // O ficheiro do tacógrafo escolhe-se no seletor de documentos.
    val escolherDDD =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let { modelo.importarDDD(it) }
        }
    // Perguntas do tacógrafo: a ajuda antes de importar e a confirmação de usar a janela.
    var ajudaAberta by remember { mutableStateOf(false) }
    // Both flags live outside the tachograph check. If the view loses its tachograph section, an
    // open question simply stops being shown, and its flag keeps its value.
    var usarAberto by remember { mutableStateOf(false) }
    v.tacografo?.let { t ->
        if (ajudaAberta) {
            Pergunta(t.ajuda, t.cancelar, { ajudaAberta = false }) {
                ajudaAberta = false
                escolherDDD.launch(arrayOf("*/*"))
            }
        }
        if (usarAberto) {
            Pergunta(t.usarJanela, t.cancelar, { usarAberto = false }) {
                usarAberto = false
                modelo.usarJanelaDoTacografo()
            }
        }
    }
    val outroCartao = modelo.outroCartao
    if (outroCartao != null) {
        // Dismissing the dialog counts the same as pressing cancel: both answer false.
        Pergunta(
            VistaTempos.Ajuda(outroCartao.titulo, listOf(outroCartao.texto), outroCartao.botao),
            outroCartao.cancelar,
            { modelo.responderOutroCartao(false) },
            { modelo.responderOutroCartao(true) },
        )
    }

    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            v.escolha?.let { Escolha(it) { eu -> modelo.escolher(eu) } }

            CartaoDia(
                v.dia,
                cores,
                modelo,
                v.soLeitura,
                aoRelatorio,
                { usarAberto = true },
            )

            // Os medidores dos limites; sem título, o cartão aparece sem cabeçalho.
            Cartao(v.limites.titulo.ifEmpty { null }) {
                // Gauges are drawn in list order; an empty list leaves the card empty.
                v.limites.itens.forEach { Medidor(it, cores) }
            }

            CartaoRepousos(v.repousos, modelo)

            // A leitura do tacógrafo só se oferece quando o ecrã não é só de leitura.
            v.tacografo?.let { t ->
                if (!v.soLeitura) CartaoTacografo(t, { escolherDDD.launch(arrayOf("*/*")) }, { ajudaAberta = true })
            }
        }

        // Mostra os avisos do modelo no fundo do ecrã.
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}
