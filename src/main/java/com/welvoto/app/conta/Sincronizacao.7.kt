package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class Sincronizacao(private val app: WelvotoApp, private val ficheiro: File) {

    /**
     * Envia os ficheiros dos anexos para a nuvem e descarrega da nuvem os que faltam no aparelho.
     * Devolve true quando parou no limite de envios ou descargas e ainda há trabalho por fazer.
     */
    private suspend fun ficheiros(estado: JSONObject, uid: String): Boolean {
        // These maps live inside estado, so marks survive only if the caller saves estado.
        val subidos = estado.optJSONObject("subidos") ?: JSONObject().also { estado.put("subidos", it) }
        val semFicheiro = estado.optJSONObject("semFicheiro") ?: JSONObject().also { estado.put("semFicheiro", it) }

        val fichas = JSONArray(chamarFuncao("sincFichas", arrayOf(app.dados.documento())))
        var enviados = 0
        var recebidos = 0

        for (i in 0 until fichas.length()) {
            val ficha = fichas.getJSONObject(i)
            val id = ficha.getString("id")
            if (subidos.has(id) || semFicheiro.has(id)) continue

            val local = app.anexos.ficheiro(id)
            if (local.exists()) {
                // The limit is checked before the upload, so at most 10 files go per call, and
                // true tells the caller that files remain; ids already marked are skipped next
                // time.
                if (enviados == 10) return true
                app.nuvem.subirFicheiro(
                    "$uid/$id",
                    local.readBytes(),
                    ficha.optString("tipo").ifEmpty { "application/octet-stream" },
                )
                enviados++
                subidos.put(id, 1)
            } else {
                if (recebidos == 20) return true
                val bytes = app.nuvem.descarregarFicheiro("$uid/$id")
                // A missing cloud file is marked in "semFicheiro", so that id is never requested
                // again.
                if (bytes == null) {
                    semFicheiro.put(id, 1)
                } else {
                    // Writing to a ".novo" file and renaming means an interrupted download never
                    // leaves a partial file under the attachment's name.
                    val tmp = File(local.parentFile, "$id.novo")
                    tmp.writeBytes(bytes)
                    tmp.renameTo(local)
                    recebidos++
                    subidos.put(id, 1)
                }
            }
        }

        if (recebidos > 0) app.dados.ficheirosChegaram()
        return false
    }

    private suspend fun chamarFuncao(funcao: String, args: Array<Any?>): String =
        app.regras.tc(app.dados.perfil.value.lingua ?: linguaDoAparelho(), funcao, *args)

    /**
     * A missing or corrupt state file gives an empty state, so every id is checked again.
     */
    private fun ler(): JSONObject = try {
        JSONObject(ficheiro.readText())
    } catch (e: Throwable) {
        JSONObject()
    }

    private fun guardar(estado: JSONObject) {
        val tmp = File(ficheiro.parentFile, "${ficheiro.name}.novo")
        tmp.writeText(estado.toString())
        // Se a substituição falhar, apaga o ficheiro antigo e tenta de novo.
        if (!tmp.renameTo(ficheiro)) {
            ficheiro.delete()
            tmp.renameTo(ficheiro)
        }
    }

    companion object
}
