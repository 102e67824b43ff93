package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class Sincronizacao(
    private val app: WelvotoApp,
    private val ambito: CoroutineScope,
) {

    /** Papel desta conta na dupla. Fica a null sem sessão. */
    private val _papel = MutableStateFlow<PapelNaDupla?>(null)
    /** Serializa as alterações à dupla. */
    private val duplaVez = Mutex()

    /**
     * Envia um aviso ao servidor e devolve o texto que ele responde.
     * Devolve texto vazio se o pedido falhar.
     */
    suspend fun aviso(erro: ErroDaConta?, mensagem: String?): String {
        val eu = app.nuvem.sessao.value?.id
        val d = if (eu != null) lerDupla(eu).toString() else "{}"
        return runCatching {
            val resultado = tc(
                "duplaAviso", arrayOf(
                    d,
                    erro?.message ?: mensagem,
                    erro?.estado ?: 0,
                )
            )
            // The reply is a JSON value, so wrapping it in brackets parses it as one array element
            // and unquotes a string; any failure gives "".
            JSONArray("[$resultado]").getString(0)
        }.getOrDefault("")
    }

    /**
     * Liga ou desliga o telemóvel do camião na dupla e revê o papel a seguir.
     * Ignora o pedido se já houver uma troca em curso.
     */
    fun telemovelDoCamiao(ligar: Boolean) {
        val eu = app.nuvem.sessao.value?.id
        if (eu == null) return
        // A call made while a swap is still running is dropped, not queued.
        if (!aTrocar.compareAndSet(false, true)) return
        ambito.launch {
            try {
                // não se cruza com outras alterações à dupla
                duplaVez.withLock {
                    val d = tc(
                        "duplaLigar",
                        arrayOf(lerDupla(eu).toString(), ligar, System.currentTimeMillis()),
                    )
                    val atualizado = JSONObject(d)
                    guardarDupla(atualizado)
                    rever(atualizado, eu)
                }
            } finally {
                // Reset in finally so a failed call or bad JSON cannot leave swaps blocked for
                // good.
                aTrocar.set(false)
            }
            // Reached only when the swap did not throw, after the lock and flag are released.
            agendar(500L)
        }
    }

    /** Evita duas trocas do telemóvel do camião em simultâneo. */
    private val aTrocar = AtomicBoolean(false)

    /**
     * Callers already hold duplaVez, and Mutex is not reentrant, so this must not lock it again.
     */
    private suspend fun rever(d: JSONObject, eu: String) {
        // If the role query fails, the current role stays unchanged.
        val p = runCatching {
            JSONObject(
                tc(
                    "duplaPapel",
                    arrayOf(app.dados.documento(), d.toString(), eu, System.currentTimeMillis())
                )
            )
        }.getOrNull() ?: return
        _papel.value = PapelNaDupla.de(p)
        guardarPapel(eu, p)
        app.gps.papelNaDupla(p.optJSONObject("porOutro"), p.optJSONObject("camiao"))
        // isNull is true when "ceder" is absent or JSON null.
        if (!p.isNull("ceder")) {
            val r = tc("sincCeder", arrayOf(app.dados.documento(), p.getLong("ceder")))
            if (r != "null") app.dados.substituir(JSONObject(r))
        }
    }

    /**
     * Revê o papel na dupla a partir da dupla guardada desta conta.
     * Sem sessão, limpa o papel e o que o GPS sabia dele.
     */
    suspend fun reverDaqui() {
        val eu = app.nuvem.sessao.value?.id
        if (eu == null) { _papel.value = null; app.gps.papelNaDupla(null, null); return }
        duplaVez.withLock { rever(lerDupla(eu), eu) }
    }

    companion object

}
