package com.welvoto.app.ui.tema

import androidx.compose.ui.graphics.Color

/**
 * Cores de cada tipo de atividade, centralizadas num só sítio.
 *
 * [Ver os pares de temas][coresDasAtividades] para os tons de cada tema.
 */
data class CoresAtividades(
    val conducao: Color,
    val trabalho: Color,
    val disponivel: Color,
    val descanso: Color,
    val vermelho: Color,
) {
    /** Cor conforme o tipo de atividade; tipos desconhecidos ou nulos usam a de trabalho. */
    fun daAtividade(tipo: String?): Color = when (tipo) {
        "disponibilidade" -> disponivel
        "pausa", "descanso", "repouso" -> descanso
        "conducao" -> conducao
        "outro_trabalho" -> trabalho
        else -> trabalho
    }
}
