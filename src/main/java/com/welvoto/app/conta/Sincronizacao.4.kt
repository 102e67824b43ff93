package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class Sincronizacao(
    private val app: WelvotoApp,
) {

    /** Serializa as leituras e gravações da dupla local. */
    private val duplaVez = Mutex()

    /** Papel ao vivo na dupla do dispositivo em uso — nulo ainda ou se não há dupla. */
    private val _papel = MutableStateFlow<PapelNaDupla?>(null)

    companion object

    /** Gera um convite para a dupla, sincroniza-a e devolve o código. */
    suspend fun convidarColega(): String {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        // The reply is wrapped in brackets so that a bare JSON value, such as a quoted string,
        // parses as a one-element array.
        val codigo = JSONArray("[${app.nuvem.rpc("dupla_convidar")}]").getString(0)
        dupla(eu)
        return codigo
    }

    /** Aceita o convite com este código e sincroniza a dupla. */
    suspend fun aceitarConvite(codigo: String) {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        app.nuvem.rpc("dupla_aceitar", JSONObject().put("p_codigo", codigo))
        dupla(eu)
    }

    /**
     * Sai da dupla. Se este dispositivo era o camião, desliga-o antes na dupla local;
     * depois avisa o servidor e deixa a dupla local vazia.
     */
    suspend fun sairDaDupla() {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        // Only the camião device records itself as switched off, and it does so before the server
        // is told it left.
        if (_papel.value?.camiao == true) {
            duplaVez.withLock {
                val ligada = tc(
                    "duplaLigar",
                    arrayOf(lerDupla(eu).toString(), false, System.currentTimeMillis())
                )
                guardarDupla(JSONObject(ligada))
            }
            dupla(eu)
        }
        app.nuvem.rpc("dupla_sair")
        // The local pair is emptied only after dupla_sair returns, so a failed server call leaves
        // it intact.
        duplaVez.withLock {
            guardarDupla(
                JSONObject().put("dono", eu).put("periodos", JSONArray())
                    .put("base", JSONObject())
            )
        }
        dupla(eu)
    }

    /** Estado da janela da dupla para este código; nulo sem sessão ou se o cálculo falhar. */
    suspend fun janelaDupla(codigo: String): JSONObject? {
        val eu = app.nuvem.sessao.value?.id ?: return null
        // Any failure, whether in reading the pair or in the calculation, becomes null.
        return runCatching {
            JSONObject(tc("duplaJanela", arrayOf(lerDupla(eu).toString(), codigo)))
        }.getOrNull()
    }

}
