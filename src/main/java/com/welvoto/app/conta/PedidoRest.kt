package com.welvoto.app.conta

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Um pedido à REST da Supabase, com a chave pública em `apikey` e o token
 * recebido em `Authorization: Bearer`.
 *
 * Falhas de rede viram [ErroDaConta] com estado 0; respostas com estado
 * >= 400 viram [ErroDaConta] com o estado HTTP e o início do corpo.
 */
suspend fun pedidoRest(
    caminho: String,
    metodo: String,
    t: String,
    prefer: String?,
    extra: Map<String, String>,
    corpo: ByteArray?,
    tipo: String?,
): ByteArray = withContext(Dispatchers.IO) {
    var resultado: ByteArray? = null
    var falha: Throwable? = null
    // Opening the connection and writing the body map an IOException to status 0; no response
    // exists yet to read.
    val ligacao = try {
        (URL("https://projeto.example" + caminho).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            connectTimeout = 15_000
            readTimeout = 60_000
            setRequestProperty("apikey", "SUPABASE_PUBLISHABLE_KEY")
            setRequestProperty("Authorization", "Bearer $t")
            prefer?.let { setRequestProperty("Prefer", it) }
            extra.forEach { (k, v) -> setRequestProperty(k, v) }
            if (corpo != null) {
                doOutput = true
                setRequestProperty("Content-Type", tipo)
            }
        }.also {
            if (corpo != null) it.outputStream.use { out -> out.write(corpo) }
        }
    } catch (e: IOException) {
        throw ErroDaConta(0, msg = e.message ?: "sem rede")
    }
    try {
        val estado = ligacao.responseCode
        // For a status of 400 or more the body comes from errorStream, which may be null; the next
        // line turns that into an empty array.
        val fluxo = if (estado < 400) ligacao.inputStream else ligacao.errorStream
        val bytes = fluxo?.use { it.readBytes() } ?: ByteArray(0)
        if (estado >= 400) {
            // This error is caught as a Throwable below and rethrown only after disconnect,
            // keeping its HTTP status.
            throw ErroDaConta(
                estado,
                msg = "HTTP $estado ${String(bytes, Charsets.UTF_8).take(200)}",
            )
        }
        resultado = bytes
    } catch (e: IOException) {
        falha = ErroDaConta(0, msg = e.message ?: "sem rede")
    } catch (e: Throwable) {
        falha = e
    } finally {
        ligacao.disconnect()
    }
    falha?.let { throw it }
    // resultado is set whenever falha stays null, so this never fails.
    resultado!!
}
