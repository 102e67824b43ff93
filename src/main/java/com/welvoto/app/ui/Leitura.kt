package com.welvoto.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.welvoto.app.ui.tema.LocalEscala
import com.welvoto.app.ui.tema.estiloLeitura
import kotlin.math.roundToInt

/** Tamanho relativo (em) dos sufixos, menor que os algarismos. */
private const val UNIDADE = 0.5f

/** Peso da barra separadora. */
private val LEVE = FontWeight.W400

/** Sequência de algarismos, incluindo grupos tipo {@code 12:34} ou {@code 41.330}. */
private val NUMERO = Regex("""\d+(?:[.,:\s\u00a0\u202f]\d+)*""")

/** Constrói o texto de leitura: números no estilo base, o resto no tamanho de unidade. */
fun leitura(
    texto: String,
    unidade: Float = UNIDADE,
    barra: Color? = null,
): AnnotatedString = buildAnnotatedString {
    var fim = 0
    NUMERO.findAll(texto).forEach { grupo ->
        if (grupo.range.first > fim) {
            val sufixo = texto.substring(fim, grupo.range.first)
            resto(barra, unidade, sufixo)
        }
        append(grupo.value)
        // range.last is inclusive, so the next unmatched text starts one position later.
        fim = grupo.range.last + 1
    }
    // Trailing suffix. An empty text appends nothing.
    if (fim < texto.length) resto(barra, unidade, texto.substring(fim))
}

/**
 * Only the exact " / " with both spaces gets the bar colour. Without barra, it is styled like any
 * other suffix.
 */
private fun AnnotatedString.Builder.resto(barra: Color?, unidade: Float, s: String) = withStyle(
    if (barra != null && s == " / ") SpanStyle(color = barra, fontWeight = LEVE)
    else SpanStyle(fontSize = unidade.em, fontWeight = FontWeight(560)),
) { append(s) }

/**
 * Quando {@code barra} é dada, o separador {@code " / "} ganha essa cor em peso leve.
 */
@Composable
fun Leitura(
    texto: String,
    tamanho: Float,
    cor: Color,
    modifier: Modifier = Modifier,
    unidade: Float = UNIDADE,
    barra: Color? = null,
) {
    val escala = LocalEscala.current
    val alvo = tamanho * escala
    // Truncating keeps the minimum a whole number of 0.5 sp steps below the target and never under
    // 60% of it. With target 20, steps = 16 and the minimum is 12 sp.
    val degraus = ((0.4f * alvo) / 0.5f).toInt()
    BasicText(
        text = leitura(texto, unidade, barra),
        modifier = modifier,
        style = estiloLeitura(alvo).copy(color = cor),
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            minFontSize = (alvo - degraus * 0.5f).sp,
            maxFontSize = alvo.sp,
            stepSize = 0.5f.sp,
        ),
    )
}

/**
 * Versão de hodômetro: cada algarismo varia sozinho; vírgula, ponto e espaço não deslizam.
 *
 * Caracteres em tamanhos diferentes têm alturas diferentes, por isso cada peça é alinhada na
 * fila pela sua linha de base, via {@code alignBy}.
 */
@Composable
fun LeituraViva(
    texto: String,
    tamanho: Float,
    cor: Color,
    modifier: Modifier = Modifier,
    unidade: Float = UNIDADE,
) {
    val alvo = tamanho * LocalEscala.current
    // Reduz o tamanho em passos de 0,5 até o texto caber na largura, até cerca de 60% do alvo.
    val medidor = rememberTextMeasurer()
    BoxWithConstraints(modifier) {
        val larguraDisponivel = constraints.maxWidth
        // Colour is not a key because it does not change the measured width.
        val real = remember(texto, alvo, larguraDisponivel, unidade) {
            var emp = alvo
            // A size that still fails is lowered once more and returned unmeasured. With target
            // 20, if 12.5 does not fit, 12 is returned, matching the floor in Leitura. A target of
            // zero or less is returned as is.
            while (emp > alvo * 0.6f) {
                val larg = medidor.measure(
                    leitura(texto, unidade),
                    estiloLeitura(emp),
                    softWrap = false,
                    maxLines = 1,
                ).size.width
                // Unbounded width arrives as a very large maxWidth, so the first size always fits.
                if (larg <= larguraDisponivel) break
                emp -= 0.5f
            }
            emp
        }
        val estilo = estiloLeitura(real).copy(color = cor)
        // Marca as posições que pertencem a um número.
        val digito = BooleanArray(texto.length).also { marca -> NUMERO.findAll(texto).forEach { g -> g.range.forEach { marca[it] = true } } }
        // Para cada caractere, a distância entre a linha de base e o fundo da sua caixa.
        val ajuste = remember(texto, real, unidade) {
            IntArray(texto.length) { i ->
                val m = medidor.measure(
                    pedaco(digito, unidade, texto[i], i),
                    estiloLeitura(real),
                    softWrap = false,
                    maxLines = 1,
                )
                // This is the space below the baseline. alignBy subtracts it from each piece's
                // height to find its baseline, so pieces of different sizes share one baseline.
                m.size.height - m.firstBaseline.roundToInt()
            }
        }
        FilaLida(texto) {
            texto.forEachIndexed { i, c ->
                // Chave contada a partir da direita, para cada casa manter seu estado quando o comprimento muda.
                key(texto.length - i) {
                    // Algarismos deslizam na vertical conforme o sentido da mudança; o resto só troca por fade.
                    AnimatedContent(
                        targetState = c,
                        modifier = Modifier
                            .alignBy { medido -> medido.measuredHeight - ajuste[i] }
                            .clipToBounds(),
                        transitionSpec = {
                            if (targetState.isDigit() && initialState.isDigit()) {
                                // Chars compare by code, which follows digit order, so a 9 turning
                                // into 0 counts as going down and slides in from above.
                                val descendo = targetState < initialState
                                (slideInVertically(tween(320)) { h -> if (descendo) -h else h } + fadeIn(tween(220))) togetherWith
                                    (slideOutVertically(tween(320)) { h -> if (descendo) h else -h } + fadeOut(tween(220))) using
                                    // Together with clipToBounds, this keeps the sliding glyphs
                                    // from drawing outside their slot.
                                    SizeTransform(clip = true)
                            } else {
                                // A change involving a non-digit, such as a separator or suffix,
                                // never slides.
                                fadeIn(tween(150)) togetherWith fadeOut(tween(100))
                            }
                        },
                        label = "algarismo",
                    ) { alvo ->
                        BasicText(pedaco(digito, unidade, alvo, i), style = estilo, softWrap = false, maxLines = 1)
                    }
                }
            }
        }
    }
}

/** Caracteres de números ficam em tamanho cheio; os demais ganham o tamanho de unidade. */
private fun pedaco(cheio: BooleanArray, unidade: Float, c: Char, i: Int): AnnotatedString =
    if (cheio[i]) AnnotatedString(c.toString())
    else buildAnnotatedString { withStyle(SpanStyle(fontSize = unidade.em, fontWeight = FontWeight(560))) { append(c) } }

/** Fila com um único rótulo semântico para o texto inteiro. */
@Composable
private fun FilaLida(texto: String, conteudo: @Composable RowScope.() -> Unit) {
    // Children aligned with alignBy use their baseline instead of Top.
    Row(
        // Um único texto semântico em vez de um por AnimatedContent.
        modifier = Modifier.clearAndSetSemantics { contentDescription = texto },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        content = conteudo,
    )
}
