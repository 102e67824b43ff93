package com.welvoto.app.ui.folha

import androidx.compose.runtime.Composable

// Picks which window to draw for a folha from its qualifier; unknown qualifiers draw nothing.
@Composable
fun JanelaDaFolha(
    folha: JanelaFolha,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
) {
    // Matching is exact and case-sensitive; only "exportar" gets aoConta, and "inicio" receives
    // just folha.j.
    when (folha.qual) {
        "inicio" -> JanelaInicio(folha.j, modelo, aoFechar)
        "fecho" -> JanelaFecho(folha, modelo, aoFechar)
        "exportar" -> JanelaExportar(folha, modelo, aoFechar, aoConta)
    }
}
