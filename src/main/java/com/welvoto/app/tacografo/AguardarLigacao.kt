package com.welvoto.app.tacografo

import kotlinx.coroutines.CompletableDeferred

// Espera pelo resultado da ligação.
internal suspend fun aguardarLigacao(deferredConnect: CompletableDeferred<Boolean>): Boolean = deferredConnect.await()
