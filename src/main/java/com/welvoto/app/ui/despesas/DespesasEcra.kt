/*
 * Renders the expenses screen from the model's current view: a loading indicator while no view
 * exists, then a scrolling column with a spending card and a restaurant card, with a snackbar host
 * pinned at the bottom. DespesasEcra creates one SnackbarHostState and shares it with
 * JanelasDasDespesas, which hooks the model's delete callback to an undo snackbar, and with the
 * restaurant card, whose messages use the same host. The expense and restaurant dialogs appear
 * whenever the model holds one. Taps on rows and buttons only call model methods.
 */
package com.welvoto.app.ui.despesas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.documentos.mostrarAviso
import com.welvoto.app.ui.tema.coresDasAtividades

import kotlinx.coroutines.launch

/** Despesas: o que gastei + a lista de Restaurantes. */
@Composable
fun DespesasEcra(modelo: DespesasModelo) {
    // While vista is null this returns after ACarregar, so nothing else is composed: no cards, no
    // dialogs, and no delete hook.
    val v = modelo.vista ?: return ACarregar()
    // Donos dos avisos ("Desfazer"); as janelas usam-nos através de JanelasDasDespesas.
    val avisos = remember { SnackbarHostState() }
    // showSnackbar suspends, so the card's avisar callback launches it in this composition-bound
    // scope instead of calling it directly.
    val ambito = rememberCoroutineScope()
    // v.desfazer is the label for the undo action that every delete snackbar offers.
    JanelasDasDespesas(modelo, avisos, v.desfazer)
    // Barra de avisos na base da tela.
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CartaoGastos(v.gastos, modelo)
            // The trailing lambda becomes avisar; each message starts its own coroutine, and the
            // shared host shows the snackbars one after another.
            CartaoRestaurantes(v.restaurantes, modelo) { ambito.launch { avisos.showSnackbar(it) } }
        }
        // It is placed after the Column inside the Box, so it draws above the scrolling content.
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Janelas do "Despesas" + o ponto de ligação do apagar-com-desfazer.
 * O "Desfazer" mora na barra de avisos da tela (`avisos`).
 */
@Composable
fun JanelasDasDespesas(modelo: DespesasModelo, avisos: SnackbarHostState, desfazer: String) {
    val ambito = rememberCoroutineScope()
    // Keyed on modelo and avisos, so a change to either clears the old hook and installs a new
    // one. When the composable leaves, aoApagar is reset to null, so the model keeps no lambda
    // that captures a cancelled scope.
    DisposableEffect(modelo, avisos) {
        // The hook receives the message, the undo action and a completion callback, and passes
        // them to mostrarAviso unchanged, together with the screen's undo label.
        modelo.aoApagar = { aviso, desfazerIsto, aoFim ->
            ambito.launch { mostrarAviso(avisos, aviso, desfazer, desfazerIsto, aoFim) }
        }
        onDispose { modelo.aoApagar = null }
    }
    // Each dialog shows while its model field is non-null, and its dismiss lambda goes back
    // through the model's close method.
    modelo.gasto?.let { JanelaGasto(it, modelo) { modelo.fecharGasto() } }
    modelo.restaurante?.let { JanelaRestaurante(it, modelo) { modelo.fecharRestaurante() } }
}

/* ------------------------------- Cartões ------------------------------- */

@Composable
private fun CartaoRestaurantes(
    r: VistaDespesas.Restaurantes,
    modelo: DespesasModelo,
    avisar: (String) -> Unit,
) {
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    Cartao(r.titulo, r.nota) {
        // The toggle appears only when the view provides alternar. alternarPerto receives avisar
        // so it can report through the screen's snackbar.
        r.alternar?.let { alternar ->
            TextButton(onClick = { modelo.alternarPerto(avisar) }) { Text(alternar.texto, fontWeight = FontWeight.SemiBold) }
        }
        r.periodo?.let { Tabela(listOf(it)) }
        // With no items the vazio text is shown, and the divider below appears only when there are
        // both a period summary and at least one row.
        if (r.itens.isEmpty()) Fraco(r.vazio)
        // Separador discreto entre o resumo (Tabela acima) e a lista.
        if (r.itens.isNotEmpty() && r.periodo != null) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        }
        r.itens.forEach { restaurante ->
            Row(
                Modifier.fillMaxWidth()
                    .clickable { modelo.abrirRestaurante(restaurante.id) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        restaurante.nome,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Parque: cor de descanso se há, vermelho se não.
                    if (restaurante.textoParque.isNotEmpty()) {
                        Text(
                            restaurante.textoParque,
                            style = MaterialTheme.typography.bodySmall,
                            color = if (restaurante.parque == "sim") coresDasAtividades().descanso
                                    else coresDasAtividades().vermelho,
                        )
                    }
                    if (restaurante.onde.isNotEmpty()) {
                        Text(restaurante.onde, style = MaterialTheme.typography.bodySmall, color = fraco)
                    }
                    Text(restaurante.visitas, style = MaterialTheme.typography.bodySmall, color = fraco)
                }
                Spacer(Modifier.width(8.dp))
                Column(horizontalAlignment = Alignment.End) {
                    // A rating of zero or less hides the star. Screen readers read avaliacaoTexto
                    // instead of the star glyph.
                    if (restaurante.avaliacao > 0) {
                        Text(
                            "★ ${restaurante.avaliacao}",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.semantics { contentDescription = restaurante.avaliacaoTexto },
                        )
                    }
                    if (restaurante.distancia.isNotEmpty()) {
                        Text(restaurante.distancia, style = MaterialTheme.typography.bodySmall, color = fraco)
                    }
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons pass null where the rows pass restaurante.id. The expense button also
            // passes fixed "despesa" and "alimentacao" values.
            Botao({ modelo.abrirGasto(null, "despesa", "alimentacao") }) { Text(r.registar) }
            BotaoSec({ modelo.abrirRestaurante(null) }) { Text(r.juntar) }
        }
        // The credit line is skipped when its text is empty.
        if (r.credito.isNotEmpty()) {
            Text(r.credito, style = MaterialTheme.typography.labelSmall, color = fraco)
        }
    }
}
