/*
 * Immutable sync state, with defaults of not syncing, no error, a null ultima and zero refused
 * sessions.
 */
package com.welvoto.app.conta

data class EstadoSinc(
    val aSincronizar: Boolean = false,
    val erro: String? = null,
    val ultima: Long? = null,
    /** Número de sessões recusadas. */
    val recusadas: Int = 0,
)
