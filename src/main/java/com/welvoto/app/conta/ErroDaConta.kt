package com.welvoto.app.conta

/** Um erro da conta, com o estado e o código devolvidos. */
class ErroDaConta(
    val estado: Int,
    val codigo: String?,
    mensagem: String,
) : Exception(mensagem) {
    /**
     * Uma recusa definitiva: um 4xx que não seja 401, 403, 408 ou 429, que podem
     * resolver-se ao repetir.
     */
    val recusado: Boolean get() = estado in 400..499 && estado !in setOf(401, 403, 408, 429)
}
