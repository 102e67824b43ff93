package com.welvoto.app.tacografo

import kotlinx.coroutines.CompletableDeferred

// Espera pelo valor entregue ao deferred.
internal suspend fun aguardarEspera(deferredWait: CompletableDeferred<Int>): Int = deferredWait.await()
