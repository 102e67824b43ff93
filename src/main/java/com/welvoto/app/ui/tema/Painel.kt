package com.welvoto.app.ui.tema

import androidx.compose.runtime.Composable

/**
 * Cores do dashboard analógico para usar **dentro** dos componentes compostos.
 *
 * Usa-se `Painel.cores`; os valores resolvem-se em runtime pelo tema ativo
 * (via [LocalPainel]).
 */
object Painel {
    /**
     * This reads LocalPainel on every access, so it can only be called during composition.
     */
    val cores: CoresPainel
        @Composable get() = LocalPainel.current
}
