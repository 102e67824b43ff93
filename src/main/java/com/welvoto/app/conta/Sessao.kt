package com.welvoto.app.conta

/** Uma sessão: os tokens e a quem pertence. `criada` é opcional. */
data class Sessao(
    val acesso: String,
    val renovacao: String,
    val expira: Long,
    val id: String,
    val email: String,
    val criada: String? = null,
)
