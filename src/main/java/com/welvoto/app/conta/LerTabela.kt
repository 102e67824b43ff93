package com.welvoto.app.conta

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray

/** `GET /rest/v1/<tabela>?<parametros>` com o token da sessão. Devolve um `JSONArray` com as linhas. */
private suspend fun lerTabela(parametros: List<Pair<String, String>>, tabela: String, token: String): JSONArray {
    // Each key and value is URL-encoded as UTF-8, so a value like "a&b" becomes "a%26b" and cannot
    // split into a new pair.
    val consulta = parametros.joinToString("&") { (k, v) ->
        (URLEncoder.encode(k, Charsets.UTF_8.name()) + "=" +
            URLEncoder.encode(v, Charsets.UTF_8.name()))
    }
    var ligacao: HttpURLConnection? = null
    try {
        val ligacaoNova = (URL("https://nuvem.example/rest/v1/$tabela?$consulta").openConnection()
            as HttpURLConnection).apply {
            connectTimeout = 15000
            readTimeout = 30000
            setRequestProperty("apikey", "SUPABASE_PUBLISHABLE_KEY")
            setRequestProperty("Authorization", "Bearer $token")
        }
        ligacao = ligacaoNova
        val estado = ligacaoNova.responseCode
        // A null stream reads as an empty body.
        val corpo = (
            if (estado >= 400) ligacaoNova.errorStream else ligacaoNova.inputStream
            )?.bufferedReader()?.use { it.readText() } ?: ""

        if (estado >= 400) throw ErroDaConta(estado, null, "HTTP $estado")
        return JSONArray(corpo)
    } catch (erro: IOException) {
        // Status 0 marks a failure where no HTTP response arrived.
        throw ErroDaConta(0, null, erro.message ?: "sem rede")
    } finally {
        ligacao?.disconnect()
    }
}
