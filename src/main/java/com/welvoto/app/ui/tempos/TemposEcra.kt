/*
 * Renders the time records of one day from the state that `TemposModelo` exposes in `vista`. While
 * `vista` is null it shows only a loading view. Otherwise it builds a scrolling column with the
 * optional own/colleague selector, the day card, the limit meters, the rest card and the
 * tachograph card. Taps call model methods, and the model's non-null request fields (`janela`,
 * `janelaTipoDia`, `outroCartao`) or local flags open the dialogs. While the screen is composed,
 * the model's notice callbacks are wired to a snackbar host. The strip drawing maps percentages
 * 0–100 to horizontal pixels and maps activity types to heights through `nivel`.
 */
package com.welvoto.app.ui.tempos

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvoto.app.R
import com.welvoto.app.conta.Sincronizacao
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.ICONE_ATIVIDADE
import com.welvoto.app.ui.Leitura
import com.welvoto.app.ui.Tecla
import com.welvoto.app.ui.TeclaQuadrada
import com.welvoto.app.ui.Visor
import com.welvoto.app.ui.enchimento
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.CoresPainel
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tema.coresDasAtividades
import com.welvoto.app.ui.tema.letra
import kotlin.math.abs
import kotlin.math.max
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Width of the left gutter that holds the level icons beside the strip. `Eixo` and `FitaCartao`
 * pad their start by this same amount, so their content lines up horizontally with the strip
 * drawing.
 */
private val CALHA = 28.dp
/**
 * The four types that get a gutter icon and a horizontal grid line. Vertical position comes from
 * `nivel`, not from list order. "sem_cartao" is not listed, so it has no icon and no grid line.
 */
private val FAIXAS = listOf("conducao", "outro_trabalho", "disponibilidade", "descanso")

/**
 * `aoRelatorio` receives the `chave` of the day's report button. Dialogs are emitted before the
 * main layout, but each appears only while its request or flag is set.
 */
@Composable
fun TemposEcra(modelo: TemposModelo, sinc: Sincronizacao, aoRelatorio: (String) -> Unit = {}) {
    // O camião vem do papel na dupla; muda sempre que o papel muda.
    val dupla by sinc.papel.collectAsState(null)
    // The effect re-runs only when `doCamiao` changes. Before the role flow emits,
    // `collectAsState` supplies its initial null, and `definirCamiao` receives null.
    LaunchedEffect(dupla?.doCamiao) { modelo.definirCamiao(dupla?.doCamiao) }

    // While the view is null, the function returns after the loader. Nothing below runs, so no
    // effect, dialog or snackbar wiring exists during loading.
    val v = modelo.vista ?: run {
        ACarregar()
        return
    }
    val cores = coresDasAtividades()
    // The host and the scope survive recompositions. Coroutines launched in `ambito` are cancelled
    // when this composable leaves the composition, which also cancels any snackbar still waiting.
    val avisos = remember { SnackbarHostState() }
    val ambito = rememberCoroutineScope()

    // Enquanto o ecrã está aberto, os avisos do modelo aparecem como avisos rápidos,
    // e os de apagar levam o "desfazer".
    DisposableEffect(modelo, v.desfazer) { ligarAvisos(modelo, ambito, avisos, v) }

    // The record dialog stays on screen for as long as `modelo.janela` is non-null. Its close
    // lambda hands the dismissal back to the model through `fecharJanela`.
    modelo.janela?.let { JanelaRegisto(it, modelo) { modelo.fecharJanela() } }

    // The day-type dialog follows the same pattern, keyed on `janelaTipoDia` and closed through
    // `fecharTipoDia`.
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
    // Both flags are plain `remember` state. They only open the dialogs below and reset when the
    // screen leaves composition.
    var usarAberto by remember { mutableStateOf(false) }
    // The two tachograph dialogs exist only while `v.tacografo` is non-null. A flag left true
    // while it is null shows its dialog again once the data returns.
    v.tacografo?.let { t ->
        if (ajudaAberta) {
            // The flag is cleared before the picker is launched, so the help dialog is already
            // gone when the document picker appears.
            Pergunta(t.ajuda, t.cancelar, { ajudaAberta = false }) {
                ajudaAberta = false
                escolherDDD.launch(arrayOf("*/*"))
            }
        }
        if (usarAberto) {
            Pergunta(t.usarJanela, t.cancelar, { usarAberto = false }) {
                usarAberto = false
                // The dialog is closed first, then the model is told to adopt the tachograph data.
                modelo.usarTacografo()
            }
        }
    }
    // The property is copied into a local val so the null check below smart-casts it for the
    // dialog's arguments.
    val outroCartao = modelo.outroCartao
    if (outroCartao != null) {
        // The question reuses `Pergunta` by wrapping its title, its single text (as a one-element
        // list) and its button label in an `Ajuda`. Both outside dismissal and cancel answer
        // false. Confirm answers true.
        Pergunta(
            VistaTempos.Ajuda(outroCartao.titulo, listOf(outroCartao.texto), outroCartao.botao),
            outroCartao.cancelar,
            { modelo.responderOutroCartao(false) },
            { modelo.responderOutroCartao(true) },
        )
    }

    // The outer Box exists so the snackbar host can be aligned to the bottom over the scrolling
    // column.
    Box(Modifier.fillMaxSize(), Alignment.TopStart) {
        // `padding` comes after `verticalScroll`, so the 12dp margin belongs to the scrolled
        // content and moves with it.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The selector reports a Boolean: true means the colleague's option was tapped, false
            // the user's own.
            v.escolha?.let { Escolha(it) { eu -> modelo.escolher(eu) } }

            // The last lambda only sets `usarAberto`. The confirmation dialog above then appears
            // on the next recomposition.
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
                // Each limit item becomes one meter row inside the card.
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

/**
 * Installs both model callbacks. Each one launches its own coroutine in the screen scope. `v` is
 * captured when the effect runs, and the effect is keyed on `v.desfazer` so the undo label stays
 * current. The returned `LibertarAvisos` clears both callbacks on dispose.
 */
private fun DisposableEffectScope.ligarAvisos(
    modelo: TemposModelo, ambito: CoroutineScope, avisos: SnackbarHostState,
    v: VistaTempos
): DisposableEffectResult {
    // showSnackbar suspends until the snackbar closes, so each notice runs in its own coroutine.
    modelo.aoApagar = { aviso, desfazer -> ambito.launch { mostrarAvisoDesfazer(avisos, aviso, v, desfazer) } }
    // Plain notices share the host with undo notices. Whichever arrives last replaces the one on
    // screen.
    modelo.aoAvisar = { aviso -> ambito.launch { mostrarAviso(avisos, aviso) } }
    // Returning a `DisposableEffectResult` object satisfies `DisposableEffect`, which calls
    // `dispose` when the screen leaves or when the keys change.
    return LibertarAvisos(modelo)
}

/**
 * Dismisses the current snackbar first, so a new notice replaces the visible one instead of
 * waiting behind it in the host's queue.
 */
suspend fun mostrarAviso(avisos: SnackbarHostState, aviso: String) {
    avisos.currentSnackbarData?.dismiss()
    // An empty string only dismisses, so sending "" clears whatever notice is showing.
    if (aviso.isNotEmpty()) avisos.showSnackbar(aviso, duration = SnackbarDuration.Long)
}

/**
 * Shows the notice with `v.desfazer` as its action label and suspends until the snackbar closes.
 */
suspend fun mostrarAvisoDesfazer(avisos: SnackbarHostState, aviso: String, v: VistaTempos, desfazer: () -> Unit) {
    avisos.currentSnackbarData?.dismiss()
    val r = avisos.showSnackbar(aviso, actionLabel = v.desfazer, duration = SnackbarDuration.Long)
    // Undo runs only when the user tapped the action. A timeout or a dismissal leaves the deletion
    // as it is.
    if (r == SnackbarResult.ActionPerformed) desfazer()
}

/** Ao sair do ecrã, retira do modelo os callbacks de apagar e de avisar. */

class LibertarAvisos(private val modelo: TemposModelo) : DisposableEffectResult {

    /**
     * Dispose also runs before `ligarAvisos` installs fresh callbacks when the effect keys change,
     * so there is never a gap where stale ones stay installed.
     */
    override fun dispose() {

        modelo.aoApagar = null

        modelo.aoAvisar = null

    }

}

/**
 * The top `Visor` shows the header with navigation, the day-type pill, the app strip (and the card
 * strip when tachograph data exists), the hour ruler, the summary text, the symbol legend and the
 * tachograph comparison. A separate `Cartao` below it lists the day's entries.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CartaoDia(
    d: VistaTempos.Dia,
    cores: CoresAtividades,
    modelo: TemposModelo,
    soLeitura: Boolean,
    aoRelatorio: (String) -> Unit,
    aoUsarTacografo: () -> Unit,
) {
    // Index into `d.segs` of the tapped segment, or null when none is tapped. `remember` has no
    // key, so the index survives a day change. The summary text uses `getOrNull`, so an index past
    // the new list falls back to `d.resumo`.
    var tocado by remember { mutableStateOf<Int?>(null) }
    Visor {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Dia acima, data por baixo.
            Column(Modifier.weight(1f)) {
                Text(d.titulo, style = MaterialTheme.typography.titleMedium)
                Text(d.data, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // `mudarDia` takes a step: -1 goes back a day and 1 goes forward. The arrow is
            // disabled when `haAnterior` is false.
            BotaoDia("‹", d.anterior, d.haAnterior) { modelo.mudarDia(-1) }
            // 0 jumps to today. The shortcut is hidden when the shown day already is today.
            if (!d.hoje) TextButton({ modelo.mudarDia(0) }) {
                Text(d.irHoje, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.width(6.dp))
            BotaoDia("›", d.seguinte, d.haSeguinte) { modelo.mudarDia(1) }
        }

        // The pill appears only for a non-empty day type. `RoundedCornerShape(50)` is 50 percent,
        // which gives fully round ends.
        if (d.tipoDia.isNotEmpty()) Text(
            d.tipoDia, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.background(
                MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                RoundedCornerShape(50),
            ).padding(horizontal = 10.dp, vertical = 4.dp),
        )
        // With tachograph data, the app strip gets a label above it, and a second, card-based
        // strip with its own label follows below.
        d.taco?.let { Fraco(it.rotuloApp) }

        // Tocar de novo no mesmo segmento desmarca-o.
        Fita(d, cores, tocado) { i -> tocado = if (tocado == i) null else i }
        d.taco?.let { Fraco(it.rotuloCartao); FitaCartao(it.segs, cores) }
        // The ruler sits under both strips and uses the same gutter indent, so hours line up with
        // the drawings.
        Eixo()
        // Shows the tapped segment's text. With no tap, or a stale index, it shows the day summary
        // instead.
        Text(tocado?.let { d.segs.getOrNull(it)?.texto } ?: d.resumo, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)

        FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            d.simbolos.forEach {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Types missing from `ICONE_ATIVIDADE` fall back to the bed icon.
                    Icon(painterResource(ICONE_ATIVIDADE[it.tipo] ?: R.drawable.ic_cama), null, Modifier.size(18.dp), tint = cores.daAtividade(it.tipo))
                    Spacer(Modifier.width(5.dp))
                    Text(it.texto, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // In read-only mode null is passed, and `TacografoDoDia` then hides its "use" button.
        d.taco?.let { TacografoDoDia(it, if (!soLeitura) aoUsarTacografo else null) }
    }

    // The entries card is always shown. Read-only mode only removes taps and creation buttons.
    Cartao { RegistosDoDia(d, soLeitura, cores, modelo, aoRelatorio) }
}

// Conteúdo do cartão de um dia: os registos, os botões de criar (só fora do modo
// de leitura) e o crédito do dia.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.RegistosDoDia(
    dia: VistaTempos.Dia,
    soLeitura: Boolean,
    cores: CoresAtividades,
    modelo: TemposModelo,
    aoRelatorio: (String) -> Unit,
) {
    // The empty message appears only when there are no entries. The loop below then draws nothing.
    if (dia.lista.isEmpty()) Fraco(dia.vazio)
    dia.lista.forEach { r ->
        Registo(
            r,
            cores,
            if (soLeitura) null
            else {
                {
                    // A gap row opens insertion prefilled with its start and end. A real row opens
                    // by id. A non-gap row without an id does nothing when tapped.
                    if (r.vazio) modelo.abrirInserir(r.ini, r.fim)
                    else r.id?.let { modelo.abrirRegisto(it) }
                }
            },
        )
    }
    // Creation buttons are offered only outside read-only mode.
    if (!soLeitura) {
        FlowRow(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With no arguments, insertion opens without a prefilled time range.
            Tecla(dia.adicionar, pequena = true, aoTocar = { modelo.abrirInserir() })
            // The day-type button appears only when the view supplies a label for it.
            if (dia.tipoDiaBotao.isNotEmpty()) {
                Tecla(dia.tipoDiaBotao, pequena = true, aoTocar = { modelo.abrirTipoDia() })
            }
            // The report button passes the report's key out through `aoRelatorio`. This screen
            // does not open the report itself.
            dia.relatorio?.let { relatorio ->
                Tecla(
                    relatorio.texto,
                    pequena = true,
                    icone = R.drawable.ic_documentos,
                    aoTocar = { aoRelatorio(relatorio.chave) },
                )
            }
        }
    }
    // The credit line is shown only when non-empty.
    if (dia.credito.isNotEmpty()) {
        Text(
            dia.credito,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun BotaoDia(
    seta: String,
    descricao: String,
    ativo: Boolean,
    aoTocar: () -> Unit,
) {
    // `descricao` is the accessible label, since the visible content is only an arrow glyph.
    TeclaQuadrada(
        descricao = descricao,
        ativo = ativo,
        aoTocar = aoTocar,
    ) {
        Text(
            seta,
            modifier = Modifier.padding(bottom = 2.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Fraction of strip height, measured from the bottom, at which each type's line sits, with y = (1
 * − nivel) × h. For h = 116dp, "conducao" at 0.88 sits at about 13.9dp from the top, and
 * "descanso" or any unknown type at 0.16 sits near 97.4dp. The connectors compare these values to
 * decide which segment is higher.
 */
private fun nivel(tipo: String): Float =
    when (tipo) {
        "sem_cartao" -> 1.0f
        "conducao" -> 0.88f
        "outro_trabalho" -> 0.64f
        "disponibilidade" -> 0.40f
        else -> 0.16f // restantes tipos: a barra mais baixa
    }

// ---------------------------------------------------------------------------
// FITA do dia: calha com o ícone de cada atividade à altura do seu nível,
// o desenho da fita (revelado com animação) e as seções clicáveis.
// ---------------------------------------------------------------------------

@Composable
private fun Fita(
    d: VistaTempos.Dia, cores: CoresAtividades,
    tocado: Int?, aoTocar: (Int) -> Unit,
) {
    // The gutter and the drawing share this height, so the icons line up with the level lines in
    // `drawFita`.
    val altura = 116.dp        // altura desenhável da fita

    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // calha: um ícone por faixa, centrado na altura do respetivo nível
        Box(Modifier.width(CALHA).height(altura), contentAlignment = Alignment.TopStart) {
            // Each icon is offset by the y of its level minus 8.5dp, half its 17dp size, which
            // centres it on the line. "conducao" gives 116 × 0.12 − 8.5 ≈ 5.4dp.
            FAIXAS.forEach { tipo ->
                Icon(
                    painterResource(ICONE_ATIVIDADE[tipo] ?: R.drawable.ic_cama), null,
                    Modifier.offset(y = altura * (1f - nivel(tipo)) - 8.5.dp).size(17.dp),
                    tint = cores.daAtividade(tipo),
                )
            }
        }

        // The Canvas fills this same box, so `maxWidth` is the width the drawing maps percentages
        // onto. The hit boxes use it to match the drawing.
        BoxWithConstraints(Modifier.weight(1f).height(altura)) {
            val W = maxWidth
            // a fita revela-se de novo sempre que muda o dia mostrado (data)
            val revelar = remember(d.data) { Animatable(0f) }
            // `remember(d.data)` makes a fresh Animatable at 0 for each new date, and the effect
            // keyed on the same date sweeps it to 1. Together they replay the reveal on every day
            // change.
            LaunchedEffect(d.data) { fitaRevelar(revelar) }
            // Reading `revelar.value` here recomposes on each animation frame, passing the current
            // fraction to the drawing.
            DesenhoDaFita(d.segs, d.agora, cores, tocado, 3.dp, revelar.value)
            // alvos clicáveis: uma Box por seção, na mesma posição em % do desenho,
            // com contentDescription para acessibilidade.
            d.segs.forEachIndexed { i, seg ->
                val l = seg.esquerda / 100f
                // The hit box starts 4dp left of the segment and is 8dp wider than its drawn
                // width, which itself is at least 3dp. With W = 300dp, a segment at 50 percent
                // with width 0.5 percent gets x = 146dp and width max(1.5, 3) + 8 = 11dp. Where
                // boxes overlap, the later one is on top and takes the tap.
                val w = seg.largura / 100f
                Box(
                    Modifier
                        .offset(x = W * l - 4.dp)
                        .width((W * w).coerceAtLeast(3.dp) + 8.dp)
                        .fillMaxHeight()
                        .clickable { aoTocar(i) }
                        .semantics { contentDescription = seg.texto },
                )
            }
        }
    }
}

/**
 * Animates from the current value to 1 over 750ms with an ease-in-out curve. Because the
 * Animatable is recreated at 0, each call is a full left-to-right sweep.
 */
suspend fun fitaRevelar(revelar: Animatable<Float, AnimationVector1D>) {
    revelar.animateTo(1f, tween(750, easing = FastOutSlowInEasing))
}

/**
 * Theme colours are read here, in composable scope, because `MaterialTheme` cannot be read inside
 * a DrawScope. The default `revelar` of 1 draws the strip fully at once.
 */
@Composable
private fun DesenhoDaFita(
    segs: List<VistaTempos.Seg>,
    agora: Float?,
    cores: CoresAtividades,
    tocado: Int?,
    minimo: Dp,
    revelar: Float = 1f,
) {
    val painel = Painel.cores
    val base = MaterialTheme.colorScheme.outline
    val agoraCor = MaterialTheme.colorScheme.onSurfaceVariant
    val texto = MaterialTheme.colorScheme.onSurface
    // drawFita is a DrawScope extension, so it draws straight into the Canvas.
    Canvas(Modifier.fillMaxSize()) { drawFita(painel, agora, revelar, base, segs, cores, minimo, tocado, agoraCor, texto) }
}

/**
 * Desenha a fita: grelha, faixas de nível, segmentos por atividade (revelados da
 * esquerda para a direita conforme `revelar`), ligações verticais entre segmentos
 * contíguos e o marcador de agora.
 */
private fun DrawScope.drawFita(
    painel: CoresPainel,
    agora: Float?,
    revelar: Float,
    base: Color,
    segs: List<VistaTempos.Seg>,
    cores: CoresAtividades,
    minimo: Dp,
    tocado: Int?,
    agoraCor: Color,
    texto: Color,
) {
    // `size` is the Canvas size in pixels. All positions below are fractions of it.
    val w = size.width
    val h = size.height
    // Percentagem (0–100) → px na horizontal; tipo → altura do seu nível.
    val x = { p: Float -> w * p / 100f }
    // With w = 800px, x(25) = 200px. Types map to heights through `nivel`.
    val y = { tipo: String -> (1f - nivel(tipo)) * h }
    // One dp in pixels, used for the grid lines, the baseline and half the connector width.
    val fino = 1.dp.toPx()

    // Grelha vertical em oito divisões.
    for (k in 0 until 8) {
        // Vertical lines sit at k·w/8 for k = 0..7, every 12.5 percent, matching the ruler's
        // three-hour labels. No line is drawn at the right edge.
        drawLine(painel.linha, Offset(k * w / 8f, 0f), Offset(k * w / 8f, h), fino)
    }
    // Linhas horizontais de cada faixa de nível.
    for (faixa in FAIXAS) {
        drawLine(painel.linha, Offset(0f, y(faixa)), Offset(w, y(faixa)), fino)
    }
    // Sombreia o que fica à direita de agora.
    if (agora != null) {
        // Everything right of `agora` is covered with a 75 percent visor-coloured shade. It is
        // drawn before the segments, and outside the reveal clip, so it shows at once and lies
        // underneath them.
        drawRect(painel.visor.copy(alpha = 0.75f), Offset(x(agora), 0f), Size(w - x(agora), h))
    }

    // Only segments and connectors are clipped to `w × revelar`, so they appear left to right.
    // Grid, shade, baseline and marker are not clipped.
    clipRect(right = w * revelar) {
        segs.forEachIndexed { i, seg ->
            val esq = x(seg.esquerda)
            // Short segments are widened to `minimo`, 3dp on the day strip and 2dp on the card
            // strip, so they stay visible.
            val larg = max(x(seg.largura), minimo.toPx())
            // "sem_cartao" has no level line or fill. Instead it gets a hatch over the full
            // height.
            if (seg.tipo == "sem_cartao") {
                // Sem cartão: tracejado diagonal recortado ao segmento.
                clipRect(left = esq, right = esq + larg) {
                    // The hatch starts h to the left of the segment, so the first diagonals still
                    // cover its lower-left corner. Each line rises h over a run of h, which is 45
                    // degrees, and lines repeat every 7dp. The inner clip trims them to the
                    // segment.
                    var traco = esq - h
                    while (traco < esq + larg) {
                        drawLine(base, Offset(traco, h), Offset(traco + h, 0f), 2.dp.toPx())
                        traco += 7.dp.toPx()
                    }
                }
            } else {
                val cor = cores.daAtividade(seg.tipo)
                val topo = y(seg.tipo)
                // The tapped segment gets a flat 40 percent fill in place of the gradient, which
                // marks the selection.
                if (tocado != null && tocado == i) {
                    drawRect(cor.copy(alpha = 0.4f), Offset(esq, topo), Size(larg, h - topo))
                } else {
                    // The fill fades from 22 percent alpha at the level line to 3 percent at the
                    // bottom.
                    drawRect(
                        Brush.verticalGradient(
                            listOf(cor.copy(alpha = 0.22f), cor.copy(alpha = 0.03f)),
                            startY = topo,
                            endY = h,
                        ),
                        Offset(esq, topo),
                        Size(larg, h - topo),
                    )
                }
                // A 3dp rounded cap marks the level line on every non-hatched segment, selected or
                // not.
                drawRoundRect(cor, Offset(esq, topo), Size(larg, 3.dp.toPx()), CornerRadius(2.dp.toPx(), 2.dp.toPx()))
            }
        }

        // Ligações verticais entre segmentos contíguos de níveis diferentes.
        for (i in 1 until segs.size) {
            // Connectors join neighbours in list order. Hatched segments never get one.
            val anterior = segs[i - 1]
            val seguinte = segs[i]
            if (anterior.tipo == "sem_cartao" || seguinte.tipo == "sem_cartao") continue
            // Neighbours count as touching only when one ends within 0.08 percentage points of
            // where the next starts.
            if (abs(anterior.esquerda + anterior.largura - seguinte.esquerda) > 0.08f) continue
            // The pair is ordered by level. For "descanso" (0.16) followed by "conducao" (0.88),
            // baixo is descanso and alto is conducao.
            val (baixo, alto) =
                if (nivel(anterior.tipo) < nivel(seguinte.tipo)) anterior to seguinte else seguinte to anterior
            // Equal levels get no connector. The bar is 2·fino wide, centred on the next segment's
            // start, runs from the higher line down to the lower one, and takes the higher
            // activity's colour.
            if (nivel(alto.tipo) > nivel(baixo.tipo)) {
                drawRect(
                    cores.daAtividade(alto.tipo),
                    Offset(x(seguinte.esquerda) - fino, y(alto.tipo)),
                    Size(2 * fino, y(baixo.tipo) - y(alto.tipo)),
                )
            }
        }
    }

    // The baseline is inset by half its width, so the whole 1dp line lies inside the canvas.
    drawLine(base, Offset(0f, h - fino / 2), Offset(w, h - fino / 2), fino)

    // Marcador de agora, só depois de a revelação o alcançar.
    if (agora != null) {
        // The marker appears once the reveal reaches within 0.5 points of `agora`. With agora = 60
        // that happens when revelar ≥ 0.595, and it stays from then on.
        val marca = if (100f * revelar >= agora - 0.5f) agora else null
        if (marca != null) {
            // The marker line starts 6dp above the top edge of the drawing.
            drawLine(agoraCor, Offset(x(marca), -6.dp.toPx()), Offset(x(marca), h), 1.5.dp.toPx())
            // When the last segment ends at `agora`, within 0.08 points, the dot sits on that
            // segment's cap line, 1.5dp down to its centre, and takes its colour. Otherwise the
            // dot sits on the bottom edge in the text colour.
            val ultimo = segs.lastOrNull()?.takeIf { abs(it.esquerda + it.largura - marca) < 0.08f }
            val cy = if (ultimo != null) y(ultimo.tipo) + 1.5.dp.toPx() else h
            // The larger visor-coloured disc leaves a 3dp ring around the 6.5dp coloured dot,
            // separating it from the lines beneath.
            drawCircle(painel.visor, 9.5.dp.toPx(), Offset(x(marca), cy))
            drawCircle(
                if (ultimo != null) cores.daAtividade(ultimo.tipo) else texto,
                6.5.dp.toPx(),
                Offset(x(marca), cy),
            )
        }
    }
}

/**
 * Um eixo: caixa de largura total e altura fixa, recuada à esquerda pela
 * largura da calha.
 */
@Composable
private fun Eixo() {
    // `BoxWithConstraints` supplies the scope and `maxWidth` that `ReguaHoras` needs. The 16dp
    // height holds one row of small labels.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = CALHA)
            .height(16.dp),
    ) {
        ReguaHoras()
    }
}

/** Régua das horas do dia. */
@Composable
fun BoxWithConstraintsScope.ReguaHoras() {
    // Labels go every three hours, at largura × h / 24. For example, 12 lands at half the width.
    val largura = maxWidth
    listOf(0, 3, 6, 9, 12, 15, 18, 21, 24).forEach { h ->
        val x = largura * (h / 24f)
        // Only the last label carries the unit, which keeps the others short.
        val rotulo = if (h == 24) "24 h" else "$h"
        // no início a rubrica encosta à esquerda, no fim encosta à direita,
        // e o resto centra-se sob a fronteira que assinala
        val recuo = when (h) { 0 -> 0.dp; 24 -> 26.dp; else -> 6.dp }
        // All labels stack at the box's start, so only this offset places each one.
        Text(
            rotulo,
            modifier = Modifier.offset(x = x - recuo),
            color = Painel.cores.texto3,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

// The Registo composable draws one time-entry row with its icon, title,
// details, duration and hours.
@Composable
private fun Registo(r: VistaTempos.Registo, cores: CoresAtividades, aoTocar: (() -> Unit)?) {
    // `linha` is read here because `Painel.cores` cannot be read inside `drawBehind`.
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant
    val linha = Painel.cores.linha
    // Durações que começam por "0 " são mostradas em formato compacto.
    val curto = !r.vazio && r.dur.trim().startsWith("0 ")
    // The order of modifiers matters. `clickable` and `drawBehind` come before the padding, so the
    // touch area and the divider cover the padded row. `alpha` comes last, so compact rows dim
    // their content to 70 percent while the divider stays at full strength.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (aoTocar != null) Modifier.clickable(onClick = aoTocar) else Modifier)
            .drawBehind {
                drawLine(linha, Offset(0f, size.height), Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx())
            }
            .padding(vertical = if (curto) 6.dp else 12.dp)
            .then(if (curto) Modifier.alpha(0.7f) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Gap rows, and rows without a type, show a small faint dot in place of an activity icon.
        if (r.vazio || r.tipo == null) {
            Box(Modifier.padding(horizontal = 7.dp).size(10.dp)
                .background(fraco.copy(alpha = 0.3f), CircleShape))
        } else {
            // Compact rows use an 18dp icon, regular rows 24dp. Unmapped types fall back to the
            // bed icon.
            Icon(painterResource(ICONE_ATIVIDADE[r.tipo] ?: R.drawable.ic_cama),
                contentDescription = null, modifier = Modifier.size(if (curto) 18.dp else 24.dp),
                tint = cores.daAtividade(r.tipo))
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Gap rows use the faint colour for their title, so they read as empty time.
            Text(r.titulo, style = if (curto) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodyLarge,
                color = if (r.vazio) fraco else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold)
            // Details appear only on regular rows and are capped at two lines with an ellipsis.
            if (!curto && r.detalhe.isNotEmpty()) {
                Text(r.detalhe, style = MaterialTheme.typography.bodySmall, color = fraco,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Spacer(Modifier.width(8.dp))
        // Compact rows put the duration and hours inline on one small line. Regular rows show the
        // duration large with the hours beneath it.
        if (curto) {
            Text("${r.dur} · ${r.horas}", style = MaterialTheme.typography.bodySmall, color = fraco)
        } else {
            Column(horizontalAlignment = Alignment.End) {
                Leitura(r.dur, 22f, MaterialTheme.colorScheme.onSurface)
                Text(r.horas, style = MaterialTheme.typography.bodySmall, color = fraco)
            }
        }
    }
}

// Medidor: rótulo, leitura e total numa linha, barra de preenchimento
// e, se existirem, nota e fonte por baixo.
@Composable
fun Medidor(m: VistaTempos.Medidor, cores: CoresAtividades) {
    // Cor da barra conforme o nível do medidor
    val cor = when (m.nivel) {
        "aviso" -> cores.conducao
        "forte", "excedido" -> cores.vermelho
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The note colour follows its own level field with the same mapping as the bar. Any unknown
    // level falls back to the muted colour.
    val corNota = when (m.nivelNota) {
        "aviso" -> cores.conducao
        "forte", "excedido" -> cores.vermelho
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // `mergeDescendants` makes screen readers announce label, reading, total and note as one item.
    Column(Modifier.padding(vertical = 6.dp).semantics(mergeDescendants = true) {}) {
        // Leitura em destaque; total discreto ao lado
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                m.rotulo,
                // weight empurra a leitura e o total para a direita
                Modifier.weight(1f).padding(bottom = 2.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Leitura(
                m.valor,
                tamanho = 26f,
                cor = MaterialTheme.colorScheme.onSurface,
            )
            // The leading space separates the total from the large reading on the same baseline
            // row.
            Text(
                " ${m.total}",
                Modifier.padding(bottom = 2.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Grey track at full width. The inner box fills it to the fraction that
        // `enchimento(m.parte)` returns.
        Box(
            Modifier.padding(top = 8.dp).fillMaxWidth().height(8.dp)
                .clip(RoundedCornerShape(3.dp)).background(Painel.cores.apagado),
        ) {
            Box(
                Modifier.fillMaxWidth(enchimento(m.parte)).fillMaxHeight()
                    .clip(RoundedCornerShape(3.dp)).background(cor),
            )
        }
        // The note line is shown only when non-empty, in the colour chosen from `nivelNota`.
        if (m.nota.isNotEmpty()) Text(
            m.nota, Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.bodySmall, color = corNota,
        )
        // Fonte, em texto discreto
        if (m.fonte.isNotEmpty()) Text(
            m.fonte,
            style = MaterialTheme.typography.labelSmall,
            color = Painel.cores.texto3,
        )
    }
}

// Rest-period card: lists the rest lines and, when a question is pending,
// the yes and no buttons.
@Composable
private fun CartaoRepousos(r: VistaTempos.Repousos, modelo: TemposModelo) {
    // Each rest line shows its label, text and optional note. The question box appears only while
    // `pergunta` is non-null.
    Cartao(r.titulo) {
        r.linhas.forEach { linha ->
            Column {
                Text(linha.rotulo, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(linha.texto, style = MaterialTheme.typography.bodyLarge)
                if (linha.nota.isNotEmpty()) {
                    Text(linha.nota, style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        r.pergunta?.let { pergunta ->
            Column(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                        RoundedCornerShape(14.dp))
                    .padding(12.dp)
            ) {
                Text(pergunta.texto, style = MaterialTheme.typography.bodyMedium)
                Row(Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Yes answers `responderSemanal(true)` and no answers false. Clearing the
                    // question is left to the model's next view.
                    Botao(onClick = { modelo.responderSemanal(true) }) {
                        Text(pergunta.sim)
                    }
                    BotaoSec(onClick = { modelo.responderSemanal(false) }) {
                        Text(pergunta.nao)
                    }
                }
            }
        }
    }
}

@Composable
fun Escolha(e: VistaTempos.Escolha, aoEscolher: (Boolean) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Um seletor segmentado: o par de opções como um todo, uma de cada vez.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(14.dp))
                .padding(4.dp)
                .semantics { contentDescription = e.titulo },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each pair holds the Boolean sent on tap with its label: false for the user's own
            // option, true for the colleague's.
            listOf(false to e.eu, true to e.colega).forEach { (colega, titulo) ->
                val escolhida = colega == e.doColega
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(44.dp)
                        .background(
                            if (escolhida) MaterialTheme.colorScheme.surface else Color.Transparent,
                            RoundedCornerShape(10.dp),
                        )
                        .clickable(role = Role.Tab) { aoEscolher(colega) }
                        .semantics { selected = escolhida },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        titulo,
                        fontSize = letra(16f),
                        fontWeight = FontWeight.SemiBold,
                        color = if (escolhida) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
        // The optional note sits under the selector in muted text.
        if (e.nota.isNotEmpty()) Fraco(e.nota)
    }
}

/** Texto secundário, na cor atenuada do tema. */
@Composable
private fun Fraco(texto: String) {
    // Shared muted body text, used for empty messages, strip labels and notes.
    Text(
        texto,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Sem indicador de hora — aqui não é o dia corrente, é um registo já feito. */
@Composable
private fun FitaCartao(segs: List<VistaTempos.Seg>, cores: CoresAtividades) {
    // A 56dp strip indented by the gutter width. It has no now marker, no tap targets, a 2dp
    // minimum width, and no reveal animation because `revelar` keeps its default of 1.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = CALHA)
            .height(56.dp),
    ) {
        DesenhoDaFita(segs, agora = null, cores = cores, tocado = null, minimo = 2.dp)
    }
}

/**
 * Compares the card reading with the app's records for the day. The "use" button appears only when
 * `aoUsar` is given and its label is non-empty.
 */
@Composable
private fun TacografoDoDia(c: VistaTempos.TacoDia, aoUsar: (() -> Unit)?) {
    val fraco = MaterialTheme.colorScheme.onSurfaceVariant

    Column(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Cabeçalho com os nomes das colunas deste dia.
        Row(verticalAlignment = Alignment.Top) {
            // The weighted spacer pushes the column headers right, so they sit over the 76dp value
            // cells of each row.
            Spacer(Modifier.weight(1f))
            c.colunas.forEach { col ->
                Text(col, color = fraco, style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.width(76.dp))
            }
        }

        // Linhas: leitura do cartão vs registo da app.
        c.linhas.forEach { linha ->
            Row(verticalAlignment = Alignment.Top) {
                // The label takes the remaining width, and the card and app values get fixed 76dp
                // cells so the columns line up.
                Text(linha.rotulo, Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium)
                Text(linha.cartao, Modifier.width(76.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold)
                Text(linha.app, Modifier.width(76.dp),
                    style = MaterialTheme.typography.bodyMedium)
            }
        }

        if (c.semCartao.isNotEmpty()) {
            Text(c.semCartao, color = fraco, style = MaterialTheme.typography.bodySmall)
        }
        if (c.titulo.isNotEmpty()) {
            Text(c.titulo, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
        }

        // As diferenças deste dia.
        c.diferencas.forEach { d ->
            Row(verticalAlignment = Alignment.Top) {
                // Each difference row shows a fixed 92dp hours cell, the weighted description, and
                // the duration at the end.
                Text(d.horas, Modifier.width(92.dp),
                    style = MaterialTheme.typography.bodySmall)
                Text(d.texto, Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall)
                Text(d.dur, color = fraco,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        if (c.mais.isNotEmpty()) {
            Text(c.mais, color = fraco, style = MaterialTheme.typography.bodySmall)
        }
        if (c.batem.isNotEmpty()) {
            // The matching message takes the rest-activity colour and a check mark prefix.
            Text("✓ ${c.batem}", color = coresDasAtividades().descanso, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
        }
        if (c.usar.isNotEmpty() && aoUsar != null) {
            BotaoSec(aoUsar) { Text(c.usar) }
        }
        // The closing note is shown even when its text is empty.
        Text(c.nota, color = fraco, style = MaterialTheme.typography.labelSmall)
    }
}

// Confirmation dialog: the help title, its texts, a confirm button and a cancel button.
@Composable
private fun Pergunta(
    a: VistaTempos.Ajuda,
    cancelar: String,
    aoFechar: () -> Unit,
    aoConfirmar: () -> Unit,
) {
    // Both the cancel button and an outside dismissal call `aoFechar`. Only the main button calls
    // `aoConfirmar`, so callers must close their own flag inside it.
    AlertDialog(
        onDismissRequest = aoFechar,
        title = { Text(a.titulo) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { a.textos.forEach { Text(it) } } },
        confirmButton = { Botao(aoConfirmar) { Text(a.botao) } },
        dismissButton = { TextButton(onClick = aoFechar) { Text(cancelar) } },
    )
}

/**
 * Lists the tachograph summary lines and offers import and help. The screen wires import to the
 * document picker and help to the help dialog.
 */
@Composable
private fun CartaoTacografo(
    c: VistaTempos.Tacografo,
    aoImportar: () -> Unit,
    aoAjuda: () -> Unit,
) {
    Cartao(c.titulo) {
        // The empty message appears only when the view supplies one.
        if (c.vazio.isNotEmpty()) Fraco(c.vazio)
        for (linha in c.linhas) {
            Column {
                Text(
                    linha.rotulo,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(linha.texto, style = MaterialTheme.typography.bodyLarge)
                if (linha.nota.isNotEmpty()) {
                    Text(
                        linha.nota,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The import button is the primary action until a first import exists
            if (c.primeiro) {
                Botao(aoImportar) { Text(c.importar) }
            } else {
                BotaoSec(aoImportar) { Text(c.importar) }
            }
            // The help link only sets the screen's flag, which then opens the help dialog before
            // any import.
            TextButton(onClick = aoAjuda) { Text(c.comoTirar) }
        }
    }
}
