/*
 * Draws the trip screen from the model's view state: a loading indicator while the view is absent,
 * otherwise a scrolling column with the trip card, an optional trip-sheets card and the expenses
 * card, with a snackbar host laid over its bottom edge. While the screen is composed it installs a
 * callback on the model that shows deletions as snackbars with an undo action, and clears that
 * callback on disposal. The trip, finish and document dialogs appear whenever the model holds
 * their state, and the expense dialogs share the same snackbar host and undo label. Client rows
 * build navigation links and open them through a helper that reports whether an activity could be
 * started.
 */
package com.welvoto.app.ui.viagem

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.Tecla
import com.welvoto.app.ui.Visor
import com.welvoto.app.ui.despesas.CartaoGastos
import com.welvoto.app.ui.despesas.DespesasModelo
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.JanelasDasDespesas
import com.welvoto.app.ui.despesas.Tabela
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tema.coresDasAtividades
import com.welvoto.app.ui.tema.InstrumentTitulo
import com.welvoto.app.ui.tema.letra
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Package name used both to aim the geo intent at the TomTom app and to build its store links when
 * that intent cannot be opened.
 */
private const val TOMTOM = "com.tomtom.gplay.navapp"

/**
 * Returns right after the loading indicator while the view is null, so neither the snackbar
 * callback nor any dialog is set up until the model has produced its first view.
 */
@Composable
fun ViagemEcra(modelo: ViagemModelo, despesas: DespesasModelo) {
    val v = modelo.vista
    if (v == null) {
        ACarregar()
        return
    }
    // Remembered so the snackbar state survives recomposition; the same host is passed to the
    // expense dialogs below, so their messages appear in the same place.
    val avisos = remember { SnackbarHostState() }
    // Coroutines launched here are cancelled when the screen leaves composition, which is what
    // drives the cancellation branch inside the callback.
    val âmbito = rememberCoroutineScope()
    // This label is the snackbar action text for trip deletions and is also handed to the expense
    // dialogs.
    val desfazer = v.desfazer
    // Keyed on the model: if a different model instance arrives, onDispose clears the old model's
    // callback before the new one is installed.
    DisposableEffect(modelo) {
        // The model calls this with the message text, the undo action and a completion callback
        // that reports whether undo was chosen.
        modelo.aoApagar = { aviso, desfazerIsto, aoFim ->
            âmbito.launch {
                // showSnackbar suspends until the snackbar is dismissed, times out or its action is
                // tapped; a snackbar still showing is dismissed first, so this one is not queued
                // behind it. aoFim gets true only when the action was tapped, and it runs before
                // desfazerIsto. If the screen leaves while it shows, aoFim gets false.
                avisos.currentSnackbarData?.dismiss()
                // Rethrowing after reporting false keeps coroutine cancellation propagating while
                // still letting the model close out the pending deletion.
                val acção = try {
                    avisos.showSnackbar(aviso, desfazer, duration = SnackbarDuration.Long)
                } catch (e: CancellationException) { aoFim(false); throw e }
                aoFim(acção == SnackbarResult.ActionPerformed)
                if (acção == SnackbarResult.ActionPerformed) desfazerIsto()
            }
        }
        // After disposal the model has no callback, so it cannot launch snackbars into a scope
        // whose composition is gone.
        onDispose { modelo.aoApagar = null }
    }
    // Each dialog is composed only while its model field is non-null; the dismiss lambdas call the
    // model's close methods, which are expected to clear that field.
    modelo.janela?.let { JanelaViagem(it, modelo) { modelo.fecharJanela() } }
    modelo.terminar?.let { JanelaTerminar(it, modelo) { modelo.fecharTerminar() } }
    modelo.doc?.let { JanelaDocViagem(it, modelo) { modelo.fecharDoc() } }
    // As janelas das despesas partilham os avisos deste ecrã.
    JanelasDasDespesas(despesas, avisos, desfazer)

    // The Box lets the snackbar host sit at the bottom over the column instead of scrolling with
    // it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            CartaoViagem(v.cartao, modelo)
            // These two cards are shown only when the view supplies their data.
            v.folhas56?.let { CartaoFolhas56(it, modelo) }
            v.gastos?.let { CartaoGastos(it, despesas) }
        }
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Picks one of two layouts. With no active trip, a single card offers to prepare a new one.
 * Otherwise a display block shows the title, status badge, stop list, table and unload warning,
 * followed by a card with clients, documents, actions and upcoming trips. abrirJanela(false) opens
 * the trip dialog for a new trip and abrirJanela(true) opens it for editing.
 */
@Composable
private fun CartaoViagem(c: VistaViagem.Cartao, m: ViagemModelo) {
    val e = c.viagem
    if (e == null) {
        // Sem viagem activa — só o acesso a preparar uma nova.
        Cartao(c.titulo) {
            Fraco(c.sem)
            Botao({ m.abrirJanela(false) }) { Text(c.nova) }
        }
        return
    }
    // Viagem em curso: o visor com a rota e, abaixo, o cartão com
    // clientes, documentos e o que vem a seguir.
    Visor {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(c.titulo, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The badge appears only for non-empty text; its outline uses the rest-activity colour
            // at 60% alpha.
            if (c.emCurso.isNotEmpty()) Text(
                c.emCurso,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .border(1.dp, coresDasAtividades().descanso.copy(alpha = 0.6f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
        // Sem paragens vindas do modelo, parte-se a rota nas setas.
        val paragens = e.percurso.ifEmpty {
            // Example: rota "Lisboa → Madrid → Paris" becomes three stops named Lisboa, Madrid and
            // Paris. Blank pieces are dropped, and text without the spaced arrow stays a single
            // stop. Both flags are false, so these stops are drawn as not done and have no button.
            e.rota.split(" → ").filter { it.isNotBlank() }
                .map { VistaViagem.Etapa("", it, "", false, false) }
        }
        // The tapped stop's key is sent to the model together with the feitoAviso message.
        Percurso(paragens, e.feito) { m.marcarEtapa(it, e.feitoAviso) }
        Tabela(e.linhas, true)
        // The unload warning appears only for non-empty text, on a 13% tint of the error colour.
        if (e.depoisDescarga.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.error.copy(alpha = 0.13f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    painterResource(R.drawable.ic_alerta), null,
                    Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.width(8.dp))
                Text(e.depoisDescarga, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
    Cartao {
        // The clients heading appears only when there are clients; the documents heading below is
        // always drawn, with the empty text when there are no documents.
        if (e.clientes.itens.isNotEmpty()) {
            Text(e.clientes.titulo,
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 6.dp))
            e.clientes.itens.forEach { LinhaCliente(it) }
        }

        Text(e.documentos.titulo,
            style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 6.dp))
        if (e.documentos.itens.isEmpty()) Fraco(e.documentos.vazio)
        // Tapping a row opens that document by its id; the count on the right appears only for
        // more than one attachment.
        e.documentos.itens.forEach { d ->
            Row(Modifier.fillMaxWidth()
                .clickable { m.abrirDoc(d.id) }
                .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(painterResource(R.drawable.ic_documentos), null,
                    Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(d.titulo, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                    if (d.nota.isNotEmpty()) Text(d.nota,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (d.anexos > 1) Text(
                    "${d.anexos}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        e.documentos.folha?.let { AvisoFolha(it) }

        // Calls abrirDoc with no arguments, whereas the rows above pass a document id.
        Tecla(e.documentos.juntar, Modifier, true) { m.abrirDoc() }

        FlowRow(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Tecla(e.editar, Modifier, false, R.drawable.ic_lapis) { m.abrirJanela(true) }
            Tecla(e.terminar) { m.abrirTerminar() }
        }

        Text(e.aSeguir.titulo,
            style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 6.dp))
        e.aSeguir.itens.forEach { p ->
            Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                Text(p.rota, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                if (p.sub.isNotEmpty()) Text(p.sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The note under upcoming trips appears only when at least one is listed.
        if (e.aSeguir.itens.isNotEmpty()) Fraco(e.aSeguir.nota)

        // The new-trip action is offered here as well, so a new trip can be prepared while another
        // is active.
        Tecla(c.nova, Modifier, true) { m.abrirJanela(false) }
    }
}

/**
 * A grave warning uses the error colour and any other warning uses amber; that colour tints both
 * the icon and a 13% background. The source line is shown only when it is non-empty.
 */
@Composable
private fun AvisoFolha(f: VistaViagem.AvisoFolha) {
    val cor = if (f.grave) MaterialTheme.colorScheme.error else Painel.cores.ambarTexto
    Row(
        Modifier.fillMaxWidth()
            .background(cor.copy(alpha = 0.13f), RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(painterResource(R.drawable.ic_alerta), null, Modifier.size(20.dp), tint = cor)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(f.texto, style = MaterialTheme.typography.bodyMedium)
            if (f.fonte.isNotEmpty()) Text(
                f.fonte,
                style = MaterialTheme.typography.labelSmall,
                color = Painel.cores.texto3,
            )
        }
    }
}

/**
 * Each row opens its document with both the document and trip ids. A row flagged semFolha also
 * passes "folha_itinerario" and shows an amber alert icon instead of the document icon. The note
 * is drawn after the rows even when the list is empty.
 */
@Composable
private fun CartaoFolhas56(f: VistaViagem.Folhas56, m: ViagemModelo) {
    Cartao(f.titulo) {
        f.itens.forEach { d ->
            Row(
                Modifier.fillMaxWidth()
                    .clickable {
                        m.abrirDoc(
                            d.docId, d.viagemId,
                            if (d.semFolha) "folha_itinerario" else null,
                        )
                    }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painterResource(
                        if (d.semFolha) R.drawable.ic_alerta else R.drawable.ic_documentos
                    ),
                    null, Modifier.size(20.dp),
                    tint = if (d.semFolha) Painel.cores.ambarTexto
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(d.titulo, style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold)
                    if (d.sub.isNotEmpty()) Text(
                        d.sub,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (d.anexos > 1) Text(
                    "${d.anexos}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Fraco(f.nota)
    }
}

/**
 * O percurso na vertical: cada paragem com o seu ponto, ligado ao da
 * seguinte por um eixo. A última leva o ponto âmbar; as já feitas ficam
 * esbatidas e as por fazer levam um contorno.
 */
@Composable
private fun Percurso(
    paragens: List<VistaViagem.Etapa>,
    feito: String,
    aoFeito: (String) -> Unit,
) {
    val linha = Painel.cores.teclaBorda
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    Column {
        paragens.forEachIndexed { i, p ->
            val última = i == paragens.lastIndex
            // IntrinsicSize.Min makes the row as tall as its text column, so the axis box can fill
            // that height down to the next stop's dot.
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                verticalAlignment = Alignment.Top) {
                // O eixo desce do ponto desta paragem até ao da seguinte.
                Box(Modifier.width(22.dp).fillMaxHeight(), contentAlignment = Alignment.TopCenter) {
                    // The axis starts 20dp down, just inside the dot drawn from 5dp to 25dp. It
                    // runs through the 18dp bottom padding that non-last rows add, which keeps
                    // consecutive dots connected.
                    if (!última) Box(
                        Modifier.padding(top = 20.dp).width(2.dp).fillMaxHeight()
                            .background(linha)
                    )
                    Box(
                        Modifier.padding(top = 5.dp).size(20.dp).then(
                            when {
                                última -> Modifier.background(Painel.cores.ambarBotao, CircleShape)
                                p.feita -> Modifier.background(fraco, CircleShape)
                                else -> Modifier.background(Painel.cores.visor, CircleShape)
                                    .border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                            }
                        )
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f).padding(bottom = if (última) 0.dp else 18.dp)) {
                    Text(
                        p.nome,
                        color = if (p.feita) fraco else MaterialTheme.colorScheme.onSurface,
                        fontFamily = InstrumentTitulo,
                        fontWeight = FontWeight(650),
                        fontSize = letra(22f),
                        lineHeight = letra(26f),
                    )
                    if (p.texto.isNotEmpty()) Text(p.texto,
                        style = MaterialTheme.typography.bodyMedium, color = fraco)
                    // The button appears only on stops flagged for marking, and only when the
                    // label is non-empty; a tap passes that stop's key.
                    if (p.marcar && feito.isNotEmpty()) Tecla(
                        feito,
                        Modifier.padding(top = 8.dp),
                        true,
                    ) { aoFeito(p.chave) }
                }
            }
        }
    }
}

/**
 * Links use coordinates when lat is present and the URI-encoded search text otherwise. Example:
 * lat 38.7 and lng -9.1 give "38.7,-9.1", which becomes destination=38.7,-9.1 for Google Maps and
 * ll=38.7,-9.1 for Waze. Without lat, both use the encoded text instead.
 */
@Composable
private fun LinhaCliente(c: VistaViagem.Cliente) {
    val contexto = LocalContext.current
    val coords = c.lat?.let { "$it,${c.lng}" }
    val q = Uri.encode(c.procura)
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(c.titulo, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
        if (c.sub.isNotEmpty()) Text(
            c.sub,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Tecla("Google Maps", Modifier, true) { abrir(contexto, "https://www.google.com/maps/dir/?api=1&destination=${coords ?: q}&travelmode=driving") }
            Tecla("Waze", Modifier, true) { abrir(contexto, "https://waze.com/ul?" + (coords?.let { "ll=$it" } ?: "q=$q") + "&navigate=yes") }
            // Tries, in order, a geo intent limited to the TomTom package, the store app's page
            // for it and the store's web page, stopping at the first one that starts. geo:0,0?q=
            // asks for a text search with no fixed point.
            Tecla("TomTom", Modifier, true) {
                if (!abrir(contexto, if (coords != null) "geo:$coords?q=$coords" else "geo:0,0?q=$q", TOMTOM)) {
                    if (!abrir(contexto, "market://details?id=$TOMTOM"))
                        abrir(contexto, "https://play.google.com/store/apps/details?id=$TOMTOM")
                }
            }
        }
    }
}

/**
 * Returns true only when startActivity throws nothing, for example when no activity handles the
 * URI or the given package. With a null package the intent is not restricted to any app.
 */
private fun abrir(contexto: Context, uri: String, pacote: String? = null): Boolean =
    runCatching { contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pacote)) }.isSuccess
