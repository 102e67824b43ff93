package com.welvoto.app.tacografo

import kotlinx.coroutines.CompletableDeferred

// Espera pelo resultado da abertura da ligação.
internal suspend fun aguardarAbertura(deferred: CompletableDeferred<Boolean>): Boolean = deferred.await()
