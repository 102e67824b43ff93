package com.welvoto.app.tacografo

import kotlinx.coroutines.CompletableDeferred

// Espera acabar o emparelhamento.
internal suspend fun aguardarFeito(feito: CompletableDeferred<Boolean>): Boolean = feito.await()
