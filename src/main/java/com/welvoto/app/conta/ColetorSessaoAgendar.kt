package com.welvoto.app.conta

import kotlinx.coroutines.flow.FlowCollector

// Quando o estado da sessão muda para "com sessão", agenda uma sincronização.
internal class ColetorSessaoAgendar(private val sincronizacao: Sincronizacao) : FlowCollector<Sessao?> {
    override suspend fun emit(value: Sessao?) {
        // A null value means no session, so nothing is scheduled.
        if (value != null) sincronizacao.agendar(0)
    }
}
