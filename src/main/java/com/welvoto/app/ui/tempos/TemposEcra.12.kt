package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvoto.app.ui.tema.CoresAtividades

/** Texto secundário, na cor atenuada do tema. */
@Composable
private fun Fraco(texto: String) {
    Text(
        texto,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Sem indicador de hora — aqui não é o dia corrente, é um registo já feito. */
@Composable
private fun FitaCartao(segs: List<VistaTempos.Seg>, cores: CoresAtividades) {
    // The strip starts after CALHA and has a fixed 56.dp height, so the drawing always gets
    // bounded space within a full-width row.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = CALHA)
            .height(56.dp),
    ) {
        // tocado is passed as null, so no segment is marked as touched, and minimo is fixed at
        // 2.dp for this card strip.
        DesenhoDaFita(segs, agora = null, cores = cores, tocado = null, minimo = 2.dp)
    }
}
