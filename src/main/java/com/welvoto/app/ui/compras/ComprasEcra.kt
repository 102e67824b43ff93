/*
 * Draws the shopping screen from the JSON view held by ComprasModelo: a loading indicator while
 * that view is null, then the list, truck and spending cards in one scrolling column, with an
 * optional dialog and snackbars on top. Every tap goes back to the model as a call with a string
 * id, and often a place key, "lista" or "camiao", so the UI never changes the JSON itself. While
 * the screen is composed it installs a snackbar callback into modelo.avisar, and on disposal it
 * swaps that callback for a no-op. Sharing the list asks the model for a title and text and then
 * hands them to the system chooser.
 */
package com.welvoto.app.ui.compras

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.Linha
import com.welvoto.app.ui.despesas.Tabela
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.coresDasAtividades
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Compras: os cartões da lista, do camião e do gasto numa coluna com scroll, com os avisos
 * rápidos em baixo ao centro.
 */
@Composable
fun ComprasEcra(modelo: ComprasModelo) {
    // The whole screen comes from vista. When it is null the function returns right after the
    // loading indicator, so nothing below runs, including the avisar hookup.
    val v = modelo.vista
    if (v == null) {
        ACarregar()
        return
    }

    // The host state and the coroutine scope are remembered across recompositions. The model's
    // callback is a plain lambda, so it has to launch the suspending showSnackbar into this scope.
    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()
    val contexto = LocalContext.current
    // The effect below is keyed only on modelo, so the installed callback keeps the undo label
    // read in the composition that installed it.
    val desfazer = v.getString("desfazer")

    // While this model is on screen, its messages reach this host. If the screen leaves or the
    // model changes, the old callback is replaced, so later messages are dropped instead of
    // reaching a host that is gone.
    DisposableEffect(modelo) {
        // Os avisos do modelo passam a sair neste ecrã, com «desfazer» quando há ação.
        modelo.avisar = { aviso, desfazerIsto ->
            ambito.launch {
                // showSnackbar suspends until the snackbar times out, is dismissed or has its
                // action pressed. An action label is only set when an undo lambda came with the
                // message.
                val r = avisos.showSnackbar(
                    message = aviso,
                    actionLabel = if (desfazerIsto != null) desfazer else null,
                    duration = SnackbarDuration.Long
                )
                // For example, avisar("Removed", undoFn) followed by a tap on the undo label gives
                // ActionPerformed, so undoFn runs. A timeout or a swipe gives Dismissed, and
                // nothing runs.
                if (r == SnackbarResult.ActionPerformed) desfazerIsto?.invoke()
            }
        }
        // This puts back an empty lambda rather than null, so the model can keep calling avisar
        // after this screen is gone.
        onDispose { modelo.avisar = { _, _ -> } }
    }

    // A non-null janela means a dialog is open. Its dismiss request is forwarded to
    // modelo.fecharJanela.
    modelo.janela?.let { sm ->
        JanelaDasCompras(sm, modelo) { modelo.fecharJanela() }
    }

    // The Box layers the snackbar host over the scrolling column, so snackbars stay pinned to the
    // bottom whatever the scroll position.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Padding is applied after verticalScroll, so it scrolls with the cards rather than
        // framing the viewport. The scroll state is remembered so the position survives
        // recomposition.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each card reads its own sub-object of the view. getJSONObject throws when a key is
            // missing, so the view must carry lista, camiao and gasto.
            CartaoLista(
                l = v.getJSONObject("lista"),
                modelo = modelo,
                aoEnviar = { aoEnviarLista(modelo, contexto) }
            )
            CartaoCamiao(c = v.getJSONObject("camiao"), modelo = modelo)
            CartaoGasto(g = v.getJSONObject("gasto"), modelo = modelo)
        }

        // It is placed after the column inside the Box, so it draws above the cards.
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

// Envia a lista em texto: as regras dão o título e o texto, e o sistema mostra as apps (ACTION_SEND).
private fun aoEnviarLista(modelo: ComprasModelo, contexto: Context) {
    // The model supplies the title and text through the callback. The same title also heads the
    // chooser. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
    // Activity.
    modelo.textoLista { titulo, texto ->
        val intencao = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, titulo)
            .putExtra(Intent.EXTRA_TEXT, texto)
        contexto.startActivity(Intent.createChooser(intencao, titulo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

// Card with the grouped shopping list, the optional carrinho section and the action buttons.
@Composable
private fun CartaoLista(l: JSONObject, modelo: ComprasModelo, aoEnviar: () -> Unit) {
    // Empty strings in the view work as switches here: an empty "enviar" hides the share button,
    // an empty "vazia" hides the empty message, and an empty "terminar" hides the finish button.
    Cartao(l.getString("titulo"), nota = l.getString("nota")) {
        if (l.getString("enviar").isNotEmpty()) {
            TextButton(onClick = aoEnviar) { Text(l.getString("enviar"), fontWeight = FontWeight.SemiBold) }
        }
        CaixaJuntar("lista", l.getString("juntar"), l.getString("qtd"), modelo)
        val vazia = l.getString("vazia")
        if (vazia.isNotEmpty()) Fraco(vazia)

        // Items are drawn group by group, each under its own Seccao header. Items already in the
        // cart come from the separate carrinho object below.
        for (grupo in l.getJSONArray("grupos").lista { it }) {
            Seccao(grupo.getString("titulo"))
            for (artigo in grupo.getJSONArray("artigos").lista { it }) Artigo(artigo, modelo)
        }
        // optJSONObject gives null when the key is absent, so the carrinho section is optional,
        // while grupos must always be present.
        l.optJSONObject("carrinho")?.let { c ->
            Seccao(c.getString("titulo"), c.getString("nota"))
            for (artigo in c.getJSONArray("artigos").lista { it }) Artigo(artigo, modelo)
        }

        // FlowRow wraps the buttons onto a new line when the card is too narrow. The habitual
        // button is always shown.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (l.getString("terminar").isNotEmpty()) {
                Botao({ modelo.abrirTerminar() }) { Text(l.getString("terminar")) }
            }
            BotaoSec({ modelo.abrirHabitual() }) { Text(l.getString("habitual")) }
        }
    }
}

// Titled section header with an optional note below it.
@Composable
private fun Seccao(titulo: String, nota: String = "") {
    // The top padding separates a header from the item above it.
    Column(
        modifier = Modifier.padding(top = 6.dp),
    ) {
        Text(titulo, fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall)
        if (nota.isNotEmpty()) {
            Text(nota, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Um item da lista: o círculo leva ✓ quando o artigo está no carrinho; o texto
// do artigo risca-se e fica na cor fraca (onSurfaceVariant) do tema.
@Composable
private fun Artigo(artigo: JSONObject, modelo: ComprasModelo) {
    // This one flag drives the selected semantics, the circle colour, the tick, the strike-through
    // and the dimmed text. getBoolean throws if the key is missing.
    val noCarrinho = artigo.getBoolean("noCarrinho")
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically) {
        // This inner row fills the remaining width and is the toggle target. The edit button sits
        // outside it, so tapping the pencil calls abrirArtigo("lista", id) instead of
        // carrinho(id).
        Row(
            Modifier
                .weight(1f)
                .semantics { selected = noCarrinho }
                .clickable { artigoCarrinho(modelo, artigo) }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tick is drawn in the background colour so it stands out against the filled
            // circle.
            Box(
                Modifier
                    .size(22.dp)
                    .background(
                        if (noCarrinho) coresDasAtividades().descanso
                        else MaterialTheme.colorScheme.outline,
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (noCarrinho) {
                    Text(
                        "\u2713",
                        color = MaterialTheme.colorScheme.background,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            Text(
                artigo.getString("nome"),
                Modifier.weight(1f),
                color = if (noCarrinho) fraco else MaterialTheme.colorScheme.onSurface,
                textDecoration = if (noCarrinho) TextDecoration.LineThrough else null,
                style = MaterialTheme.typography.bodyLarge
            )
            // The quantity is optional: when it is an empty string, nothing is drawn at the row's
            // end.
            val qtd = artigo.getString("qtd")
            if (qtd.isNotEmpty()) {
                Text(qtd, color = fraco, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The pencil is a text glyph with no label of its own, so screen readers get the item's
        // "editar" string through semantics.
        IconButton(
            onClick = { artigoAbrir(modelo, artigo) },
            modifier = Modifier.semantics { contentDescription = artigo.getString("editar") }
        ) {
            Text("\u270e", color = fraco, style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Only the item's id goes to the model. The JSON row itself stays in the UI.
 */
private fun artigoCarrinho(modelo: ComprasModelo, a: JSONObject) {
    modelo.carrinho(a.getString("id"))
}

private fun artigoAbrir(modelo: ComprasModelo, a: JSONObject) {
    // "lista" tells abrirArtigo which card the item came from. Truck items pass "camiao" instead.
    modelo.abrirArtigo("lista", a.getString("id"))
}

/**
 * Caixa de «juntar»: nome e quantidade, com sugestões de artigos
 * à medida que se escreve o nome.
 */
@Composable
private fun CaixaJuntar(onde: String, rotulo: String, qtdRotulo: String, modelo: ComprasModelo) {
    // This state is remembered per CaixaJuntar call, so the list box and the truck box each keep
    // their own text and suggestions.
    val nome = remember { mutableStateOf("") }
    val qtd = remember { mutableStateOf("") }
    val sugestoes = remember { mutableStateOf<List<String>>(emptyList()) }
    // The effect is keyed on the name text, so every keystroke cancels the previous run and starts
    // a new one. A blank name clears the suggestions without asking the model.
    LaunchedEffect(nome.value) {
        if (nome.value.isBlank()) sugestoes.value = emptyList()
        else modelo.sugestoes(nome.value) { sugestoes.value = it }
    }
    // The lambda is rebuilt only when modelo or onde changes. It reads nome and qtd through their
    // MutableState objects, so it always sees the current text.
    val juntar = remember(modelo, onde) { { juntarCaixa(modelo, onde, nome, qtd) } }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Done on either field and the plus button all call the same juntar, so every way of
            // adding behaves alike.
            OutlinedTextField(
                value = nome.value,
                onValueChange = { nome.value = it },
                modifier = Modifier.weight(1f),
                label = { Text(rotulo) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { juntar() }),
            )
            OutlinedTextField(
                value = qtd.value,
                onValueChange = { qtd.value = it },
                modifier = Modifier.width(84.dp),
                label = { Text(qtdRotulo) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { juntar() }),
            )
            FilledIconButton(
                onClick = juntar,
                // O botão só de ícone recebe o rótulo da caixa para leitores de ecrã.
                modifier = Modifier.semantics { contentDescription = rotulo },
            ) { Icon(Icons.Default.Add, contentDescription = null) }
        }
        // Chips only appear when the model returned at least one suggestion for the current name.
        if (sugestoes.value.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A tapped chip writes its text through escolherSugestao, which sets the quantity
                // field and leaves the name unchanged.
                sugestoes.value.forEach { s ->
                    AssistChip(onClick = { escolherSugestao(s, qtd) }, label = { Text(s) })
                }
            }
        }
    }
}

// Junta o nome e a quantidade da caixa; um nome em branco não junta nada.
private fun juntarCaixa(modelo: ComprasModelo, onde: String, nome: MutableState<String>, qtd: MutableState<String>) {
    // A name of only spaces adds nothing and keeps both fields as they are. After a successful
    // add, clearing nome restarts the LaunchedEffect above, which then clears the suggestions.
    if (nome.value.isNotBlank()) {
        modelo.juntar(onde, nome.value, qtd.value)
        nome.value = ""
        qtd.value = ""
    }
}

// Uma sugestão tocada passa a ser a quantidade.
private fun escolherSugestao(s: String, qtd: MutableState<String>) { qtd.value = s }

/**
 * The activity colours are read once here and passed on with the card's ColumnScope to the content
 * function.
 */
@Composable
private fun CartaoCamiao(c: JSONObject, modelo: ComprasModelo) {
    val cores = coresDasAtividades()
    Cartao(c.getString("titulo"), c.getString("nota")) {
        cartaoCamiaoConteudo(c, modelo, cores, this)
    }
}

// Content of the truck's card: an expiry warning, the join box and the list
// of items, each tinted by its level and with a button to mark it as finished.
@Composable
private fun cartaoCamiaoConteudo(
    c: JSONObject,
    modelo: ComprasModelo,
    cores: CoresAtividades,
    cartao: ColumnScope,
) {
    // with(cartao) runs the content with the card's ColumnScope as receiver, as if it were written
    // directly inside the Cartao lambda.
    with(cartao) {
        val aVencer = c.getString("aVencer")
        // The expiry warning row only appears when aVencer is not empty. Its icon uses the
        // conducao colour.
        if (aVencer.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.ic_alerta),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = cores.conducao,
                )
                Spacer(Modifier.width(8.dp))
                Text(aVencer, style = MaterialTheme.typography.bodyMedium)
            }
        }
        CaixaJuntar("camiao", c.getString("juntar"), c.getString("qtd"), modelo)
        // When the array is empty, only the "vazio" message shows, and the forEach below draws
        // nothing.
        val artigos = c.getJSONArray("artigos").lista { it }
        if (artigos.isEmpty()) Fraco(c.getString("vazio"))
        // nivel picks the colour of the detail line: "passou" gives vermelho, "acabar" gives
        // conducao, and any other value, empty included, gives onSurfaceVariant. The item name
        // keeps its default colour.
        artigos.forEach { item ->
            val cor = when (item.getString("nivel")) {
                "passou" -> cores.vermelho
                "acabar" -> cores.conducao
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the name or the detail opens the item with place "camiao". The button on
                // the right calls acabou instead.
                Column(
                    Modifier.weight(1f)
                        .clickable { cartaoCamiaoAbrirArtigo(modelo, item) }
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        item.getString("nome"),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    val detalhe = item.getString("detalhe")
                    if (detalhe.isNotEmpty()) {
                        Text(
                            detalhe,
                            style = MaterialTheme.typography.bodySmall,
                            color = cor,
                        )
                    }
                }
                // The button shows the "acabou" text, while screen readers get "acabouRotulo" as
                // its content description.
                BotaoSec(
                    { cartaoCamiaoAcabou(modelo, item) },
                    Modifier.semantics {
                        contentDescription = item.getString("acabouRotulo")
                    },
                ) { Text(item.getString("acabou")) }
            }
        }
    }
}

/** Um cartão de gastos: totais e histórico das idas já registadas. */
@Composable
private fun CartaoGasto(g: JSONObject, modelo: ComprasModelo) {
    val titulo = g.getString("titulo"); val nota = g.getString("nota")
    Cartao(titulo, nota) {
        // Whether total exists decides what the card shows. Without it, only "vazio" appears. With
        // total present and casa absent, listOfNotNull gives a one-row table.
        val total = g.optJSONObject("total")
        if (total == null) Fraco(g.getString("vazio"))
        else {
            val linhas = (listOfNotNull(total, g.optJSONObject("casa")))
                .map { Linha(it.getString("rotulo"), it.getString("detalhe"), it.getString("valor")) }
            Tabela(linhas)
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            // Each trip row is clickable across its full width and opens that trip by its id
            // through aoIda.
            for (ida in g.getJSONArray("idas").lista { it }) {
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { ida.aoIda(modelo) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(ida.getString("titulo"), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                        Text(ida.getString("detalhe"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text(ida.getString("valor"), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                }
            }
            Text(
                g.getString("rodape"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // This sits outside the if/else, so the register button shows whether or not totals exist.
        // It calls abrirIda with null instead of a trip id.
        BotaoSec(onClick = { modelo.abrirIda(null) }) { Text(g.getString("registar")) }
    }
}

/**
 * The "camiao" place key tells abrirArtigo the item came from the truck card.
 */
private fun cartaoCamiaoAbrirArtigo(modelo: ComprasModelo, item: JSONObject) { val id = item.getString("id"); modelo.abrirArtigo("camiao", id) }

/**
 * Only the item's id is passed to acabou.
 */
private fun cartaoCamiaoAcabou(modelo: ComprasModelo, item: JSONObject) { val id = item.getString("id"); modelo.acabou(id) }

// Opens the outbound trip of an expense card.
private fun JSONObject.aoIda(modelo: ComprasModelo) { modelo.abrirIda(this.getString("id")) }

/** Limpa o aviso do modelo quando o efeito é descartado. */
class LibertarAviso(private val modelo: ComprasModelo) : DisposableEffectResult {
    /**
     * This sets avisar to null, while the screen's own onDispose installs an empty lambda instead.
     */
    override fun dispose() {
        modelo.avisar = null
    }
}

/** Fecha o aviso que estiver à mostra, mostra o novo e, se a ação for tocada, desfaz. */
internal suspend fun mostrarAviso(
    avisos: SnackbarHostState,
    aviso: String,
    desfazerIsto: (() -> Unit)?,
    desfazer: String?,
) {
    // SnackbarHostState shows one snackbar at a time and queues the rest, so the current one is
    // dismissed first to let the new message appear at once. This version uses Short duration,
    // where the screen's callback uses Long.
    avisos.currentSnackbarData?.dismiss()
    val r = avisos.showSnackbar(
        message = aviso,
        actionLabel = if (desfazerIsto != null) desfazer else null,
        duration = SnackbarDuration.Short,
    )
    // The undo lambda runs only when the action label was tapped. A timeout or a dismissal does
    // nothing.
    if (r == SnackbarResult.ActionPerformed) desfazerIsto?.invoke()
}
