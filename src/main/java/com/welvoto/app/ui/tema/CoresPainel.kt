package com.welvoto.app.ui.tema

import androidx.compose.ui.graphics.Color

/**
 * Cores/tons do dashboard analógico, centralizados num só sítio.
 *
 * Resolve-se em runtime pelo tema ativo (via [LocalPainel]).
 */
data class CoresPainel(
    val visor: Color,
    val tecla: Color,
    val teclaBorda: Color,
    val aresta: Color,
    val linha: Color,
    val texto3: Color,
    val apagado: Color,
    val tinta: Color,
    val tintaDisponivel: Color,
    val interruptor: Color,
    val ambarTexto: Color,
    val verdeTexto: Color,
    val vermelhoTexto: Color,
    val ambarBotao: Color,
)
