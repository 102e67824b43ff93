package com.welvoto.app.ui.compras

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Titled section header with an optional note below it.
@Composable
private fun Seccao(titulo: String, nota: String = "") {
    // Top padding only, so consecutive sections are spaced apart without adding space below.
    Column(
        modifier = Modifier.padding(top = 6.dp),
    ) {
        Text(titulo, fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall)
        // An empty note emits no Text at all, so a header without a note takes no extra vertical
        // space.
        if (nota.isNotEmpty()) {
            Text(nota, color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall)
        }
    }
}
