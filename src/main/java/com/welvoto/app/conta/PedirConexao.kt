/*
 * Sends a JSON body to a URL with an optional apikey header and bearer token, then returns the
 * response parsed as a JSON object. Any HTTP status of 400 or above, and any IOException, becomes
 * an ErroDaConta that carries a status, an optional code and a message.
 */
package com.welvoto.app.conta

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal suspend fun pedirConexao(
    url: URL, metodo: String,
    timeoutLeitura: Int,
    apiKey: String?, token: String?, corpoJson: JSONObject
): JSONObject {
    // Kept outside the try so that finally can disconnect even when a later step throws.
    var ligacao: HttpURLConnection? = null
    try {
        val ligacaoFinal = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            connectTimeout = 15000
            readTimeout = timeoutLeitura
            doOutput = true
            apiKey?.let { setRequestProperty("apikey", it) }
            setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
        }

        ligacao = ligacaoFinal
        ligacaoFinal.outputStream.use {
            it.write(corpoJson.toString().toByteArray(Charsets.UTF_8))
        }

        // Reading the status sends the request. Status 0 is left for network failures in the catch
        // below.
        val estado = ligacaoFinal.responseCode
        val corpo = (
            if (estado >= 400) ligacaoFinal.errorStream else ligacaoFinal.inputStream
            )?.bufferedReader()?.use { it.readText() } ?: ""

        // Corpo de erro em JSON `{msg, error_description, error_code}`; se não for JSON, fica um objeto vazio.
        val obj = try { JSONObject(corpo) } catch (_: Throwable) { JSONObject() }

        if (estado >= 400) {
            // For example, a 401 with {"error_description":"x"} gives message "x". If none of the
            // message fields is present, it gives "HTTP 401".
            val mensagem = obj.optString("msg").ifEmpty {
                obj.optString("error_description").ifEmpty { obj.optString("message").ifEmpty { "HTTP $estado" } }
            }
            val codigo = obj.optString("error_code").ifEmpty { obj.optString("code").ifEmpty { obj.optString("erro") } }
                .ifEmpty { null }
            throw ErroDaConta(estado, codigo, mensagem)
        }
        return obj
    } catch (e: IOException) {
        // Falha de rede/timeout: a ligação caiu.
        throw ErroDaConta(0, null, e.message ?: "sem rede")
    } finally {
        // Runs on every path, including success, HTTP errors and network failures.
        ligacao?.disconnect()
    }
}
