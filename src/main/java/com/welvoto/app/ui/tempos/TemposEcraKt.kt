package com.welvoto.app.ui.tempos

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.Painel

@Composable
private fun DesenhoDaFita(
    segs: List<VistaTempos.Seg>,
    agora: Float?,
    cores: CoresAtividades,
    tocado: Int?,
    minimo: Dp,
    revelar: Float = 1f,
) {
    // Theme colours are read here because the Canvas draw lambda is not composable and cannot read
    // MaterialTheme.
    val painel = Painel.cores
    val base = MaterialTheme.colorScheme.outline
    val agoraCor = MaterialTheme.colorScheme.onSurfaceVariant
    val texto = MaterialTheme.colorScheme.onSurface
    // The Canvas DrawScope is passed last, so drawFita draws straight into it.
    Canvas(Modifier.fillMaxSize()) { drawFita(painel, agora, revelar, base, segs, cores, minimo, tocado, agoraCor, texto, this) }
}

// Forwards a tap on the segment at index i.
private fun tocarFita(aoTocar: (Int) -> Unit, i: Int) { aoTocar(i) }
