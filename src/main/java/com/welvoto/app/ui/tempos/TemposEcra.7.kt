package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Um eixo: caixa de largura total e altura fixa, recuada à esquerda pela
 * largura da calha.
 */
@Composable
private fun Eixo() {
    // fillMaxWidth comes before padding, so CALHA is taken out of the full width and the content's
    // maxWidth is parent width minus CALHA.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = CALHA)
            .height(16.dp),
    ) {
    }
}
