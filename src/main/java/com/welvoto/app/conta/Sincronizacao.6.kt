package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class Sincronizacao(val app: WelvotoApp) {
    /**
     * A dupla e o papel desta conta, guardados em JSON com o dono escrito dentro do ficheiro, para
     * que o ficheiro de outra conta seja ignorado em vez de lido como se fosse desta.
     */
    private val ficheiroDupla = File(app.filesDir, "dupla.json")
    private val ficheiroPapel = File(app.filesDir, "papel.json")

    /** O último texto gravado em [ficheiroPapel], para não regravar o mesmo. */
    private var papelGuardado: String? = null

    /** O papel guardado para esta conta, ou nulo se o ficheiro for de outra ou não se ler. */
    private fun papelGuardado(): JSONObject? {
        // With no session there is no owner to check against, so nothing is read.
        val eu = app.nuvem.sessao.value?.id ?: return null
        val objeto = runCatching { JSONObject(ficheiroPapel.readText()) }.getOrNull()
            ?: return null
        if (objeto.optString("dono") != eu) return null
        return objeto.optJSONObject("papel")
    }

    /** O papel guardado desta conta, ou nulo se não houver ou não se ler. */
    private fun lerPapel(): PapelNaDupla? = papelGuardado()?.let { runCatching { PapelNaDupla.de(it) }.getOrNull() }

    /**
     * Guarda o papel, amarrado à conta [eu]. Só regrava se o texto mudou desde a última gravação;
     * falhas de escrita são ignoradas.
     */
    private fun guardarPapel(eu: String, p: JSONObject) {
        val texto = JSONObject().put("dono", eu).put("papel", p).toString()
        // The compared text includes the owner, so switching accounts always rewrites the file.
        if (texto == papelGuardado) return
        runCatching {
            val tmp = File(ficheiroPapel.parentFile, ficheiroPapel.name + ".novo")
            tmp.writeText(texto)
            // If the rename fails, the old file is deleted and the rename is tried again. A crash
            // in between leaves only the ".novo" file, which is never read.
            if (!tmp.renameTo(ficheiroPapel)) { ficheiroPapel.delete(); tmp.renameTo(ficheiroPapel) }
            // This is set whenever writeText did not throw, even if the second rename returned
            // false.
            papelGuardado = texto
        }
    }

    /** A dupla guardada desta conta, ou uma nova só com o dono se o ficheiro faltar ou for de outra. */
    private fun lerDupla(eu: String): JSONObject {
        // A missing or unreadable file becomes an empty object, whose owner never matches, so a
        // fresh one is returned.
        val dupla = runCatching { JSONObject(ficheiroDupla.readText()) }.getOrDefault(JSONObject())
        return if (dupla.optString("dono") == eu) dupla else JSONObject().put("dono", eu)
    }

    /**
     * Unlike guardarPapel, write errors here reach the caller.
     */
    private fun guardarDupla(dupla: JSONObject) {
        val tmp = File(ficheiroDupla.parentFile, ficheiroDupla.name + ".novo")
        tmp.writeText(dupla.toString())
        if (!tmp.renameTo(ficheiroDupla)) { ficheiroDupla.delete(); tmp.renameTo(ficheiroDupla) }
    }

    /**
     * Manda um lote ao servidor e devolve quantas linhas ele recusou.
     *
     * Se o lote inteiro for recusado, manda as linhas uma a uma, para que só as recusadas fiquem
     * de fora e o resto entre.
     */
    private suspend fun subirLote(
        nome: String,
        conflito: String,
        campo: String,
        lote: List<JSONObject>,
    ): Int {
        // Throws if an entry has no "corpo" object.
        val corpo = { l: List<JSONObject> -> JSONArray().apply { l.forEach { put(it.getJSONObject("corpo")) } } }
        try {
            app.nuvem.subir(nome, corpo(lote), conflito)
            return 0
        } catch (e: ErroDaConta) {
            // Só a recusa justifica refazer uma a uma; qualquer outro erro sobe.
            if (!e.recusado) throw e
            // Lote de uma só linha: tentar de novo daria a mesma recusa.
            if (lote.size == 1) return 1
        }
        var fora = 0
        for (l in lote) {
            try {
                app.nuvem.subir(nome, corpo(listOf(l)), conflito)
            } catch (e: ErroDaConta) {
                if (e.recusado) fora++ else throw e
            }
        }
        return fora
    }

    /**
     * Manda o documento local, o estado [e] e os [lotes] ao servidor num só pedido.
     *
     * Se o servidor devolver dados novos, aplica-os e tenta outra vez; se os dados locais mudaram
     * durante o pedido, a resposta é posta de lado e tenta outra vez. Devolve o estado final, ou
     * nulo ao fim de 6 tentativas.
     */
    private suspend fun aplicar(e: JSONObject, lotes: JSONObject, forcar: Boolean): JSONObject? {
        var telecomando: JSONObject? = null
        repeat(6) {
            // Espera que passe o intervalo sem mexidas locais antes de mandar o documento.
            val falta = DEBOUNCE_MS - (System.currentTimeMillis() - app.dados.mexidoEm)
            if (falta > 0) delay(falta)
            val versao = app.dados.versao.value
            val r = JSONObject(
                tc(
                    "sincAplicar",
                    arrayOf(
                        app.dados.documento(),
                        e.toString(),
                        lotes,
                        // Só força enquanto ainda não desceu nada do servidor.
                        forcar && telecomando == null,
                    ),
                ),
            )
            // The document sent is now stale, so applying this answer could overwrite newer local
            // changes.
            if (app.dados.versao.value != versao) return@repeat
            if (r.getInt("desceu") != 0) {
                app.dados.daNuvem(r.getJSONObject("dados"))
                telecomando = r.getJSONObject("estado")
                delay(1_000)
                return@repeat
            }
            // Once anything has come down, the state returned is the one from the last round that
            // came down, not this round's.
            return telecomando ?: r.getJSONObject("estado")
        }
        return null
    }

    companion object {
        private const val DEBOUNCE_MS = 15_000L
    }
}
