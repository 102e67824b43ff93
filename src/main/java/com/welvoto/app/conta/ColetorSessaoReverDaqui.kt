package com.welvoto.app.conta

import kotlinx.coroutines.flow.FlowCollector

// A cada mudança de sessão, chama reverDaqui().
internal class ColetorSessaoReverDaqui(private val sincronizacao: Sincronizacao) : FlowCollector<Sessao> {
    /**
     * Takes a non-null Sessao, so the collected flow must carry no nulls.
     */
    override suspend fun emit(value: Sessao) {
        sincronizacao.reverDaqui()
    }
}
