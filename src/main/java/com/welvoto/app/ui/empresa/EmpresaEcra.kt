/*
 * Renders the company screen from the model's current view, or only a loading indicator while no
 * view exists yet. The root composable registers a delete callback on the model for as long as it
 * stays composed. It shows whichever freight, client or cost dialog the model has selected, and
 * stacks the cards in a scrolling column with the snackbar host laid over its bottom edge. Cards
 * send every tap back to model methods, and add buttons pass null where rows pass their id. The
 * row helpers merge each row into one accessibility node and switch overdue entries to the theme's
 * error colour.
 */
package com.welvoto.app.ui.empresa

import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco

import kotlinx.coroutines.launch

/**
 * Ecrã da empresa. Desenha o [VistaEmpresa] do [EmpresaModelo] em cartões: resultado, a cobrar, fretes,
 * clientes e custos. As janelas de frete/cliente/custo ([JanelaFrete]/[JanelaCliente]/[JanelaCusto])
 * sobrepõem-se quando o modelo as tem abertas.
 *
 * Eliminar mostra um aviso rápido com a opção de desfazer: o modelo entrega-o por [EmpresaModelo.aoApagar],
 * ligado enquanto o ecrã está composto.
 */
@Composable
fun EmpresaEcra(modelo: EmpresaModelo) {
    // Returning here also skips the DisposableEffect below, so the model has no delete callback
    // while the view is loading.
    val v = modelo.vista ?: return ACarregar()
    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()
    // Read from the view at composition time and captured by the callback registered below, which
    // passes it to mostrarAviso.
    val desfazer = v.desfazer

    // Keyed on the model instance, so the callback is registered again only when a different model
    // is passed. onDispose clears it so the model does not launch into a scope that has left
    // composition. Each delete launches mostrarAviso in the screen's coroutine scope, so showing
    // the snackbar suspends there and not in the caller.
    DisposableEffect(modelo) {
        modelo.aoApagar = { aviso, desfazerIsto, aoFim ->
            ambito.launch { mostrarAviso(avisos, aviso, desfazer, desfazerIsto, aoFim) }
        }
        onDispose { modelo.aoApagar = null }
    }

    // The dialogs are independent checks, so more than one can be composed at once if the model
    // has several selections set. Closing a dialog calls the matching fechar method.
    modelo.frete?.let { JanelaFrete(it, modelo, aoFechar = { modelo.fecharFrete() }) }
    modelo.cliente?.let { JanelaCliente(it, modelo, aoFechar = { modelo.fecharCliente() }) }
    modelo.custo?.let { JanelaCusto(it, modelo, aoFechar = { modelo.fecharCusto() }) }

    // The Box lets the snackbar host overlay the scrolling content at the bottom centre, not sit
    // in the column.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            CartaoResultado(v.resultado, modelo)
            CartaoCobrar(v.cobrar, modelo)
            CartaoFretes(v.fretes, modelo)
            // Clients and costs share one card layout; the lambda receives a row's id, or null
            // from the card's button.
            CartaoLista(v.clientes) { modelo.abrirCliente(it) }
            CartaoLista(v.custos) { modelo.abrirCusto(it) }
        }
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

/** Resultado do mês: navegação entre meses, linhas, traço e a sobra destacada. */
@Composable
private fun CartaoResultado(r: VistaEmpresa.Resultado, modelo: EmpresaModelo) {
    Cartao(r.titulo, r.mes) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Going back a month is always offered; the label comes precomputed from the view.
            BotaoSec({ modelo.mudarMes(-1) }) { Text("‹ ${r.anterior}") }
            Spacer(Modifier.weight(1f))
            // The controls to jump to the current month (0) and step forward (+1) appear only when
            // the view is not on the current month. This screen therefore never offers a step past
            // the current month.
            if (!r.atual) {
                TextButton(onClick = { modelo.mudarMes(0) }) { Text(r.mesAtual) }
                BotaoSec({ modelo.mudarMes(+1) }) { Text("›") }
            }
        }
        Linhas(r.linhas)
        HorizontalDivider(thickness = 2.dp, color = MaterialTheme.colorScheme.onSurface)
        // Merged so the result label and amount are read as one phrase.
        Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.Top) {
            Text(r.sobraRotulo, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f))
            Text(r.sobra, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        Fraco(r.nota)
    }
}

/** A cobrar: linhas rotuladas e a lista de fretes a cobrar. Sem fretes pendentes, mostra o `vazio`. */
@Composable
private fun CartaoCobrar(c: VistaEmpresa.Cobrar, modelo: EmpresaModelo) {
    Cartao(c.titulo) {
        Linhas(c.linhas)
        // The divider is drawn only when there are items, so an empty card shows just the lines
        // and the empty text.
        if (c.itens.isEmpty()) Fraco(c.vazio)
        else {
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            c.itens.forEach { LinhaFrete(it) { modelo.abrirFrete(it.id) } }
        }
    }
}

/** Fretes: botão de adicionar, fretes ou o estado vazio. */
@Composable
private fun CartaoFretes(f: VistaEmpresa.Fretes, modelo: EmpresaModelo) {
    Cartao(f.titulo, f.mes) {
        Botao({ modelo.abrirFrete(null) }) { Text(f.botao) }
        // Unlike the receivables card, no divider is drawn. The add button always comes first and
        // passes null to abrirFrete.
        if (f.itens.isEmpty()) Fraco(f.vazio)
        f.itens.forEach { LinhaFrete(it) { modelo.abrirFrete(it.id) } }
    }
}

/** Lista + botão vindos do [VistaEmpresa.Lista]. Cada linha chama `abrir` com o seu id; o botão, com null. */
@Composable
private fun CartaoLista(l: VistaEmpresa.Lista, abrir: (String?) -> Unit) {
    Cartao(l.titulo) {
        // An empty note is skipped, not drawn as a blank line.
        if (l.nota.isNotEmpty()) Fraco(l.nota)
        if (l.itens.isEmpty()) Fraco(l.vazio)
        // Plain list rows pass false and no icon, so their detail never turns red and no icon slot
        // is reserved.
        l.itens.forEach { Item(it.titulo, it.detalhe, it.valor, it.valorNota, false, null) { abrir(it.id) } }
        BotaoSec({ abrir(null) }) { Text(l.botao) }
    }
}

/** Uma linha de frete, com o ícone da empresa. */
@Composable
private fun LinhaFrete(f: VistaEmpresa.Frete, abrir: () -> Unit) =
    Item(f.titulo, f.detalhe, f.valor, f.estado, f.vencido, R.drawable.ic_empresa, abrir)

/**
 * Uma linha de lista clicável: ícone opcional, título, detalhe (a vermelho quando `vermelho`), valor e nota.
 * O leitor de ecrã lê a linha como um todo e o toque chama `abrir`.
 */
@Composable
private fun Item(
    titulo: String, detalhe: String, valor: String, valorNota: String, vermelho: Boolean,
    icone: Int?, abrir: () -> Unit,
) {
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    // clickable comes before padding, so the touch target includes the 6dp vertical padding. The
    // merged semantics make the whole row a single accessible item.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = abrir).padding(vertical = 6.dp)
            .semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icone != null) {
            // No content description, because the merged row text already describes the item.
            Icon(painterResource(icone), null, Modifier.size(20.dp), tint = fraco)
            Spacer(Modifier.width(10.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(titulo, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // An empty detail omits the Text entirely, so the title is centred alone instead of
            // leaving a blank line.
            if (detalhe.isNotEmpty())
                Text(
                    detalhe,
                    color = if (vermelho) MaterialTheme.colorScheme.error else fraco,
                    fontWeight = if (vermelho) FontWeight.SemiBold else null,
                    style = MaterialTheme.typography.bodySmall,
                )
        }
        // An empty value drops the whole right column, including its note. For example, valor ""
        // with valorNota "x" shows nothing on the right.
        if (valor.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                Text(valor, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                if (valorNota.isNotEmpty())
                    Text(valorNota, color = fraco, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Linhas rotuladas: rótulo+detalhe à esquerda, valor à direita (a vermelho quando vencido). */
@Composable
private fun Linhas(linhas: List<VistaEmpresa.Linha>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // erro is Color.Unspecified when not overdue, so the value text falls back to the
        // inherited content colour. Overdue lines colour both label and value with the error
        // colour.
        linhas.forEach { l ->
            val erro = if (l.vencido) MaterialTheme.colorScheme.error else Color.Unspecified
            // Rótulo, detalhe e valor lidos juntos pelo leitor de ecrã.
            Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(
                        l.rotulo,
                        color = if (l.vencido) erro else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = if (l.vencido) FontWeight.SemiBold else null,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The detail is drawn only when non-empty, at 80% opacity so it reads as
                    // secondary to the label.
                    if (l.detalhe.isNotEmpty())
                        Text(
                            l.detalhe,
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                }
                // The 12dp spacer keeps a long label column from touching the value, since the
                // label column takes all remaining width.
                Spacer(Modifier.width(12.dp))
                Text(
                    l.valor, color = erro, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}
