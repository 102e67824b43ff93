package com.welvoto.app.ui.tempos

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ICONE_ATIVIDADE
import com.welvoto.app.ui.tema.CoresAtividades
import kotlin.ranges.coerceAtLeast

// ---------------------------------------------------------------------------
// FITA do dia: calha com o ícone de cada atividade à altura do seu nível,
// o desenho da fita (revelado com animação) e as seções clicáveis.
// ---------------------------------------------------------------------------

private val FAIXAS = listOf("Condução", "Outro Trab.", "Disponível", "Dia inteiro")
private val CALHA = 22.dp          // largura da calha dos ícones

@Composable
private fun Fita(
    d: VistaTempos.Dia, cores: CoresAtividades,
    tocado: Int?, aoTocar: (Int) -> Unit,
) {
    // The calha and the fita share this height, so the icon levels line up with the drawing.
    val altura = 116.dp        // altura desenhável da fita

    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // calha: um ícone por faixa, centrado na altura do respetivo nível
        Box(Modifier.width(CALHA).height(altura), contentAlignment = Alignment.TopStart) {
            // Each icon's top is altura*(1 - nivel) minus 8.5dp, half of its 17dp size, so the
            // icon's centre sits on its level. A nivel of 0.5 puts the top at 58 - 8.5 = 49.5dp.
            // Types missing from ICONE_ATIVIDADE fall back to ic_cama.
            FAIXAS.forEach { tipo ->
                Icon(
                    painterResource(ICONE_ATIVIDADE[tipo] ?: R.drawable.ic_cama), null,
                    Modifier.offset(y = altura * (1f - nivel(tipo)) - 8.5.dp).size(17.dp),
                    tint = cores.daAtividade(tipo),
                )
            }
        }

        BoxWithConstraints(Modifier.weight(1f).height(altura)) {
            val W = maxWidth
            // a fita revela-se de novo sempre que muda o dia mostrado (data)
            val revelar = remember(d.data) { Animatable(0f) }
            // Keyed like the remember above, so the effect animates the Animatable created for
            // this date.
            LaunchedEffect(d.data) { revelar.animateTo(1f) }
            DesenhoDaFita(d.segs, d.agora, cores, tocado, 3.dp, revelar.value)
            // alvos clicáveis: uma Box por seção, na mesma posição em % do desenho,
            // com contentDescription para acessibilidade.
            d.segs.forEachIndexed { i, seg ->
                val l = seg.esquerda / 100f
                // esquerda and largura are percentages of W. For example, largura 10 on 300dp
                // gives a 30dp width.
                val w = seg.largura / 100f
                // Each target extends 4dp past both edges and is at least 3dp wide before that, so
                // a 0% section still gets an 11dp target. Neighbouring targets overlap by 8dp.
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
