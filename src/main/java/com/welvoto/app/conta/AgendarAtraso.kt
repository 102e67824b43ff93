package com.welvoto.app.conta

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Espera `ms` e lança uma sincronização no âmbito da Sincronizacao.
internal suspend fun agendarAtraso(ms: Long, sincronizacao: Sincronizacao) {
    delay(ms)
    // Cancelling the caller during delay skips the sync. Once launched, the sync runs in ambito.
    sincronizacao.ambito.launch { sincronizacao.sincronizar() }
}
