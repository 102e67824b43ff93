package com.welvoto.app.ui

import com.welvoto.app.WelvotoApp

/**
 * Thin suspending wrapper that must be called from a coroutine.
 */
private suspend fun agendarAvisos(app: WelvotoApp) {
    app.avisos.agendar()
}
