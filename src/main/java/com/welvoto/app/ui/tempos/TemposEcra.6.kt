package com.welvoto.app.ui.tempos

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.CoresPainel
import kotlin.math.abs
import kotlin.math.max

/**
 * Desenha a fita: grelha, faixas de nível, segmentos por atividade (revelados da
 * esquerda para a direita conforme `revelar`), ligações verticais entre segmentos
 * contíguos e o marcador de agora.
 */
@Composable
private fun DesenhoDaFita(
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
    modifier: Modifier = Modifier,
) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Percentagem (0–100) → px na horizontal; tipo → altura do seu nível.
        val x = { p: Float -> w * p / 100f }
        val y = { tipo: String -> (1f - nivel(tipo)) * h }
        val fino = 1.dp.toPx()

        // Grelha vertical em oito divisões.
        for (k in 0 until 8) {
            drawLine(painel.linha, Offset(k * w / 8f, 0f), Offset(k * w / 8f, h), fino)
        }
        // Linhas horizontais de cada faixa de nível.
        for (faixa in FAIXAS) {
            drawLine(painel.linha, Offset(0f, y(faixa)), Offset(w, y(faixa)), fino)
        }
        // Sombreia o que fica à direita de agora.
        if (agora != null) {
            drawRect(painel.visor.copy(alpha = 0.75f), Offset(x(agora), 0f), Size(w - x(agora), h))
        }

        // The reveal uses a fraction from 0 to 1 of the width, while segment positions and `agora`
        // are percentages. Example: revelar = 0.5 uncovers up to 50%.
        clipRect(right = w * revelar) {
            segs.forEachIndexed { i, seg ->
                val esq = x(seg.esquerda)
                // Very short segments are widened to `minimo` so they stay visible. This can make
                // them overlap the next segment.
                val larg = max(x(seg.largura), minimo.toPx())
                if (seg.tipo == "sem_cartao") {
                    // Sem cartão: tracejado diagonal recortado ao segmento.
                    clipRect(left = esq, right = esq + larg) {
                        // Each stroke spans h horizontally, so starting h to the left ensures the
                        // segment's left edge is covered. The inner clip trims the overhang.
                        var traco = esq - h
                        while (traco < esq + larg) {
                            drawLine(base, Offset(traco, h), Offset(traco + h, 0f), 2.dp.toPx())
                            traco += 7.dp.toPx()
                        }
                    }
                } else {
                    val cor = cores.daAtividade(seg.tipo)
                    val topo = y(seg.tipo)
                    if (tocado != null && tocado == i) {
                        drawRect(cor.copy(alpha = 0.4f), Offset(esq, topo), Size(larg, h - topo))
                    } else {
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
                    drawRoundRect(cor, Offset(esq, topo), Size(larg, 3.dp.toPx()), CornerRadius(2.dp.toPx(), 2.dp.toPx()))
                }
            }

            // Ligações verticais entre segmentos contíguos de níveis diferentes.
            for (i in 1 until segs.size) {
                val anterior = segs[i - 1]
                val seguinte = segs[i]
                if (anterior.tipo == "sem_cartao" || seguinte.tipo == "sem_cartao") continue
                // Segments count as contiguous when the gap is at most 0.08 percentage points.
                // Example: one ending at 40.05 joins one starting at 40.0.
                if (abs(anterior.esquerda + anterior.largura - seguinte.esquerda) > 0.08f) continue
                val (baixo, alto) =
                    if (nivel(anterior.tipo) < nivel(seguinte.tipo)) anterior to seguinte else seguinte to anterior
                // Neighbours on the same level are already joined by their top bars, so no
                // connector is drawn.
                if (nivel(alto.tipo) > nivel(baixo.tipo)) {
                    // The 2·fino bar is centred on the boundary and runs from the higher level's
                    // top down to the lower one's.
                    drawRect(
                        cores.daAtividade(alto.tipo),
                        Offset(x(seguinte.esquerda) - fino, y(alto.tipo)),
                        Size(2 * fino, y(baixo.tipo) - y(alto.tipo)),
                    )
                }
            }
        }

        // Offsetting by half the stroke keeps the whole baseline inside the canvas.
        drawLine(base, Offset(0f, h - fino / 2), Offset(w, h - fino / 2), fino)

        // Marcador de agora, só depois de a revelação o alcançar.
        if (agora != null) {
            // The 0.5-point tolerance lets the marker appear as the reveal reaches it, not after
            // it passes.
            val marca = if (100f * revelar >= agora - 0.5f) agora else null
            if (marca != null) {
                drawLine(agoraCor, Offset(x(marca), -6.dp.toPx()), Offset(x(marca), h), 1.5.dp.toPx())
                // The dot sits on the last segment's top edge only if that segment ends at now.
                // Otherwise it rests on the baseline.
                val ultimo = segs.lastOrNull()?.takeIf { abs(it.esquerda + it.largura - marca) < 0.08f }
                val cy = if (ultimo != null) y(ultimo.tipo) + 1.5.dp.toPx() else h
                drawCircle(painel.visor, 9.5.dp.toPx(), Offset(x(marca), cy))
                drawCircle(
                    if (ultimo != null) cores.daAtividade(ultimo.tipo) else texto,
                    6.5.dp.toPx(),
                    Offset(x(marca), cy),
                )
            }
        }
    }
}
