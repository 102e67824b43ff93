package com.welvoto.app.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import kotlinx.coroutines.launch

/**
 * Compras: os cartões da lista, do camião e do gasto numa coluna com scroll, com os avisos
 * rápidos em baixo ao centro.
 */
@Composable
fun ComprasEcra(modelo: ComprasModelo) {
    val v = modelo.vista
    // Returning here skips all the state below until the view arrives.
    if (v == null) {
        ACarregar()
        return
    }

    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()
    val contexto = LocalContext.current
    val desfazer = v.getString("desfazer")

    // Keyed on the model. A new model gets the callback registered, and the old one is reset
    // first.
    DisposableEffect(modelo) {
        // Os avisos do modelo passam a sair neste ecrã, com «desfazer» quando há ação.
        modelo.avisar = { aviso, desfazerIsto ->
            ambito.launch {
                val r = avisos.showSnackbar(
                    message = aviso,
                    actionLabel = if (desfazerIsto != null) desfazer else null,
                    duration = SnackbarDuration.Long
                )
                // Undo runs only when the action is tapped. A dismissal or the long timeout does
                // nothing. Without an undo callback there is no action label, so this never fires.
                if (r == SnackbarResult.ActionPerformed) desfazerIsto?.invoke()
            }
        }
        // Swapping in a no-op when the screen leaves means later warnings from the model are
        // dropped. They no longer launch into a scope that is being cancelled.
        onDispose { modelo.avisar = { _, _ -> } }
    }

    modelo.janela?.let { sm ->
        JanelaDasCompras(sm, modelo) { modelo.fecharJanela() }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            CartaoLista(
                l = v.getJSONObject("lista"),
                modelo = modelo,
                aoEnviar = { aoEnviarLista(modelo, contexto) }
            )
            CartaoCamiao(c = v.getJSONObject("camiao"), modelo = modelo)
            CartaoGasto(g = v.getJSONObject("gasto"), modelo = modelo)
        }

        // Declared after the column so it draws on top of the scrolled cards.
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}
