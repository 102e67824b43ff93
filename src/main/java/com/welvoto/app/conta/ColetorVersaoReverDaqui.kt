package com.welvoto.app.conta

import kotlinx.coroutines.flow.FlowCollector

// A cada nova versão dos dados, chama reverDaqui().
internal class ColetorVersaoReverDaqui(private val sincronizacao: Sincronizacao) : FlowCollector<Int> {
    /**
     * Every version triggers this, including 0 and versions matching versaoDaNuvem.
     */
    override suspend fun emit(value: Int) {
        sincronizacao.reverDaqui()
    }
}
