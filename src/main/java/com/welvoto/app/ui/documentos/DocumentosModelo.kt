/*
 * Backs the documents screen by running named rule functions through regras.tc over the current
 * data document and reading their JSON results. Reads fill vista with the listing and janela with
 * the open document or file window. Saves and deletes run one at a time under a mutex and replace
 * the stored data with the returned "dados". A delete removes attachment files either at once or,
 * when avisar is set, only after its undo prompt ends without undoing. The init block registers
 * atualizar with refrescarNoMenu for dados.versao and Menu.Documentos.
 */
package com.welvoto.app.ui.documentos

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu
import com.welvoto.app.ui.despesas.textos
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

// Documentos. A logica fica nas regras (Regras.tc); aqui so leitura e
// sequenciamento de gravacoes.

class DocumentosModelo(
    private val dados: Dados,
    private val regras: Regras,
    private val nuvem: Nuvem,
    val anexos: Anexos,
) : ViewModel() {
    /**
     * Holds the last successful "documentos" result and stays null until the first one arrives.
     */
    var vista by mutableStateOf<JSONObject?>(null)
        private set
    var janela by mutableStateOf<JanelaDocs?>(null)
        private set

    // Gravacoes e apagamentos passam um de cada vez.
    private val vez = Mutex()

    init {
        // The refresh lambda captures this instance, so it must be registered after vista and
        // janela exist.
        refrescarNoMenu(dados.versao, Menu.Documentos) { atualizar() }
    }

    /**
     * The profile language wins, and the device language is used only when the profile has none.
     */
    private fun lingua() = dados.perfil.value.lingua ?: linguaDoAparelho()
    private fun agora() = System.currentTimeMillis()
    private suspend fun texto(funcao: String, vararg p: Any?) =
        runCatching { regras.tc(lingua(), funcao, dados.documento(), *p) }.getOrNull()
    private suspend fun chamarFuncaoJson(funcao: String, vararg p: Any?) =
        texto(funcao, *p)?.takeIf { it != "null" }?.let { runCatching { JSONObject(it) }.getOrNull() }

    private suspend fun atualizar() {
        // The elvis returns before assigning, so a failed refresh keeps the previous listing on
        // screen.
        vista = chamarFuncaoJson("documentos", agora()) ?: return
    }

    fun abrirDocumento(tipo: String?) {
        viewModelScope.launch {
            // A failed call sets janela to null, which closes any window already open.
            janela = chamarFuncaoJson("janelaDocumento", tipo, agora())?.let { JanelaDocs("documento", tipo, it) }
        }
    }

    fun abrirArquivo(id: String?) {
        viewModelScope.launch {
            janela = chamarFuncaoJson("janelaArquivo", id, agora())?.let { JanelaDocs("arquivo", id, it) }
        }
    }

    fun fecharJanela() { janela = null }

    /** Caixa de anexos de uma janela, com a leitura ligada a ela quando ha tipo. */
    fun caixa(
        iniciais: List<JSONObject>,
        textos: TextosAnexos,
        tipo: String?,
        extra: () -> JSONObject,
        preencher: (JSONObject) -> Int,
    ): Pair<CaixaAnexos, Leitura?> {
        // A Leitura is built only when tipo is non-null; otherwise the box gets a null reading.
        val leitura = tipo?.let { Leitura(it, nuvem, regras, anexos, viewModelScope, lingua(), textos, preencher, extra = extra) }
        return CaixaAnexos(anexos, iniciais, viewModelScope, textos, leitura) to leitura
    }

    /** Avisos de revalidacao do documento, cada um com o texto e o valor a
     *  usar, se houver. */
    fun revalidacao(tipo: String, v: JSONObject, aoTer: (List<Pair<String, String?>>) -> Unit) {
        viewModelScope.launch {
            // Any failure ends silently without calling aoTer, including a null reply or malformed
            // array text.
            val a = runCatching { JSONArray(texto("revalidacao", tipo, v, agora())) }.getOrNull() ?: return@launch
            // A JSON null "usar" maps to a Kotlin null, e.g. {"texto":"x","usar":null} gives "x"
            // to null.
            aoTer((0 until a.length()).map { a.getJSONObject(it).let { o -> o.getString("texto") to
                if (o.isNull("usar")) null else o.getString("usar") } })
        }
    }

    private fun gravar(pedido: suspend () -> JSONObject?, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            // The lock covers the call and the data replacement, so a queued save runs against
            // data the earlier one already wrote.
            vez.withLock {
                // A failed or empty call ends with the failure sentence and leaves the data
                // untouched.
                val r = pedido() ?: return@withLock aoAcabar(regras.falhou)
                // A rule-level error goes to the caller as its message, and the data is not
                // replaced.
                if (r.has("erro")) return@withLock aoAcabar(r.getString("erro"))
                dados.substituir(r.getJSONObject("dados"))
                aoAcabar(null)
            }
        }
    }

    private fun apagar(pedido: suspend () -> JSONObject?) {
        viewModelScope.launch {
            vez.withLock {
                // The snapshot is taken inside the lock, so undo restores the state from just
                // before this deletion.
                val antes = dados.documento()
                val r = pedido() ?: return@withLock
                dados.substituir(r.getJSONObject("dados"))
                val mortos = r.getJSONArray("anexos").textos()
                // The local copy ensures that the handler checked for null is the same one
                // invoked.
                val avisar = avisar
                if (avisar == null) mortos.forEach { anexos.apagar(it) }
                else avisar(r.getString("aviso"), { dados.substituir(JSONObject(antes)) }) { desfeito ->
                    if (!desfeito) mortos.forEach { anexos.apagar(it) }
                }
            }
        }
    }

    /**
     * Unlike guardarArquivo, this save also passes the current time to the rule function.
     */
    fun guardarDocumento(tipo: String?, f: JSONObject, aoAcabar: (erro: String?) -> Unit) =
        gravar({ chamarFuncaoJson("guardarDocumento", tipo, f, agora()) }, aoAcabar)

    fun apagarDocumento(tipo: String) = apagar { chamarFuncaoJson("apagarDocumento", tipo) }

    fun guardarArquivo(id: String?, f: JSONObject, aoAcabar: (erro: String?) -> Unit) =
        gravar({ chamarFuncaoJson("guardarArquivo", id, f) }, aoAcabar)

    fun apagarArquivo(id: String) = apagar { chamarFuncaoJson("apagarArquivo", id) }

    /** Mostra o aviso de um apagamento, com a opcao de o desfazer; sem ele os
     *  anexos apagados saem logo. */
    var avisar: ((String, () -> Unit, (desfeito: Boolean) -> Unit) -> Unit)? = null
}
