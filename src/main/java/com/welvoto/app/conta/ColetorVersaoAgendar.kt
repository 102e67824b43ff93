package com.welvoto.app.conta

import kotlinx.coroutines.flow.FlowCollector

// Quando a versão local difere da que veio da nuvem, agenda sincronização com atraso.
internal class ColetorVersaoAgendar(private val sincronizacao: Sincronizacao) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Zero is the starting version. A value equal to versaoDaNuvem came from the cloud, so it
        // is not uploaded.
        if (value > 0 && value != sincronizacao.app.dados.versaoDaNuvem) {
            sincronizacao.agendar(3000L)
        }
    }
}
