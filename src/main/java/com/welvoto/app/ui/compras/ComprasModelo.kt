/*
 * Backs the shopping screen by sending every request to regras.tc with the active language, a
 * function name, the current document and arguments, then reading the reply as JSON. Actions that
 * change data go through fazer: it takes the mutex, keeps a copy of the document as it was, and
 * passes the reply to aplicar. aplicar swaps in the new document, shows any notice with an
 * optional undo, and reports an error text or null to the caller. Requests that open a sheet set
 * janela from their reply. Notices only appear once the UI has set avisar.
 */
package com.welvoto.app.ui.compras

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.dados.Dados
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** Modelo do ecrã de compras: pede tudo às regras e mostra o que elas devolvem. */
class ComprasModelo(
    private val dados: Dados,
    private val regras: Regras,
    private val nuvem: Nuvem,
    val anexos: Anexos,
) : ViewModel() {

    /** Mostra um aviso no ecrã, com uma ação de desfazer opcional. */
    var avisar: ((String, (() -> Unit)?) -> Unit)? = null

    /**
     * Holds the last parsed "compras" reply. It is only replaced when a reply arrives, so a failed
     * refresh keeps the old view.
     */
    var vista: org.json.JSONObject? by mutableStateOf(null)
        private set
    /** A folha que está aberta (ou nenhuma). */
    var janela: JanelaCompras? by mutableStateOf(null)
        private set

    /** Uma arrumação de cada vez — não se cruzam pedidos. */
    private val vez = Mutex()

    /**
     * Hands atualizar to refrescarNoMenu with the document version and the Compras menu, so
     * refreshes happen without the UI calling them.
     */
    init {
        refrescarNoMenu(dados.versao, Menu.Compras) { atualizar() }
    }

    /**
     * The profile's language wins; the device language is used only when the profile has none.
     */
    private fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()
    private fun agora() = System.currentTimeMillis()

    /**
     * Returns null if the call throws, if the reply is the literal text null, or if the reply is
     * not a JSON object. Callers treat that null as failure.
     */
    private suspend fun tc(funcao: String, vararg args: Any?): JSONObject? {
        val texto = runCatching {
            regras.tc(lingua(), funcao, dados.documento(), *args)
        }.getOrNull()?.takeUnless { it == "null" } ?: return null
        return runCatching { JSONObject(texto) }.getOrNull()
    }

    private suspend fun atualizar() {
        tc("compras", agora())?.let { vista = it }
    }

    /**
     * A null result (a failed call) ends with the failure sentence. An "erro" key is passed on
     * unchanged. Otherwise the whole document is replaced, and undo puts back the full snapshot.
     */
    private fun aplicar(antes: String, r: JSONObject?, comDesfazer: Boolean = false, aoAcabar: (String?) -> Unit = {}) {
        when {
            r == null -> aoAcabar(regras.falhou)
            r.has("erro") -> aoAcabar(r.getString("erro"))
            else -> {
                dados.substituir(r.getJSONObject("dados"))
                val aviso = r.optString("aviso")
                // optString gives an empty string for a missing key, so no notice is shown and no
                // undo is offered.
                if (aviso.isNotEmpty()) {
                    avisar?.invoke(aviso, if (comDesfazer) ({ dados.substituir(JSONObject(antes)) }) else null)
                }
                aoAcabar(null)
            }
        }
    }

    /**
     * The snapshot is taken inside the lock, so it reflects the document after any earlier queued
     * action has finished. The request and aoAcabar also run under the lock, so two actions never
     * start from the same document.
     */
    private fun fazer(comDesfazer: Boolean = false, aoAcabar: (String?) -> Unit = {}, pedido: suspend () -> JSONObject?) {
        viewModelScope.launch { vez.withLock {
            val antes = dados.documento()
            aplicar(antes, pedido(), comDesfazer, aoAcabar)
        } }
    }

    // --- o que se faz na lista ---

    fun juntar(onde: String, nome: String, qtd: String) =
        fazer { tc("juntar", onde, nome, qtd, agora()) }

    /**
     * Runs outside the lock and calls regras.tc directly, because the reply is a JSON array of
     * strings. Any failure hands back an empty list.
     */
    fun sugestoes(nome: String, aoTer: (List<String>) -> Unit) {
        viewModelScope.launch {
            val ls = runCatching {
                org.json.JSONArray(regras.tc(lingua(), "sugestoes", dados.documento(), nome))
            }.getOrNull()?.let { a -> (0 until a.length()).map { a.getString(it) } }
            aoTer(ls ?: emptyList())
        }
    }

    fun carrinho(id: String) = fazer { tc("carrinho", id) }

    /**
     * Marking an item as run out can be undone from the notice.
     */
    fun acabou(id: String) = fazer(true) { tc("acabou", id, agora()) }

    // --- as janelas ---

    private fun abrir(qual: String, onde: String?, id: String?, pedido: suspend () -> JSONObject?) {
        // Runs outside the lock. A failed request assigns null, which closes any sheet that was
        // open.
        viewModelScope.launch { janela = pedido()?.let { JanelaCompras(qual, onde, id, it) } }
    }

    fun abrirArtigo(onde: String, id: String) =
        abrir("artigo", onde, id) { tc("janelaArtigo", onde, id) }

    fun abrirTerminar() = abrir("terminar", null, null) { tc("janelaTerminar", agora()) }

    fun abrirIda(id: String?) = abrir("ida", null, id) { tc("janelaIda", id, agora()) }

    fun abrirHabitual() = abrir("habitual", null, null) { tc("janelaHabitual") }

    fun fecharJanela() { janela = null }

    fun guardarArtigo(onde: String, id: String, f: JSONObject, aoAcabar: (String?) -> Unit) =
        fazer(comDesfazer = false, aoAcabar) { tc("guardarArtigo", onde, id, f) }

    fun apagarArtigo(onde: String, id: String) =
        fazer(true) { tc("apagarArtigo", onde, id) }

    fun terminar(f: JSONObject, aoAcabar: (String?) -> Unit) =
        fazer(true, aoAcabar) { tc("terminar", f, agora()) }

    fun guardarIda(id: String?, f: JSONObject, aoAcabar: (String?) -> Unit) =
        fazer(false, aoAcabar) { tc("guardarIda", id, f) }

    fun apagarIda(id: String) = fazer(true) { tc("apagarIda", id) }

    // --- os anexos ---

    fun caixa(
        iniciais: List<JSONObject>,
        textos: com.welvoto.app.anexos.TextosAnexos,
        lista: org.json.JSONArray,
        contexto: () -> org.json.JSONObject,
        preencher: (org.json.JSONObject) -> Int,
    ): Pair<com.welvoto.app.anexos.CaixaAnexos, com.welvoto.app.anexos.Leitura> {
        // The language is read once, when the reader is built. The last lambda supplies an object
        // holding the given list under "lista".
        val l = Leitura("compra", nuvem, regras, anexos, viewModelScope, lingua(), textos, preencher, contexto) {
            org.json.JSONObject().put("lista", lista)
        }
        return com.welvoto.app.anexos.CaixaAnexos(anexos, iniciais, viewModelScope, textos, l) to l
    }

    fun casaDasLinhas(linhas: org.json.JSONArray, total: String, aoTer: (String) -> Unit) {
        viewModelScope.launch {
            runCatching {
                val r = regras.tc(lingua(), "casaDasLinhas", linhas, total)
                // Wrapping the reply in brackets parses a single JSON value, so a reply of "Casa"
                // in quotes becomes ["Casa"] and yields Casa. On any failure aoTer is never
                // called.
                org.json.JSONArray("[$r]").getString(0)
            }.onSuccess(aoTer)
        }
    }

    fun habitualJuntar(ks: List<Int>, aoAcabar: (String?) -> Unit) =
        fazer(comDesfazer = false, aoAcabar = aoAcabar) { tc("habitualJuntar", org.json.JSONArray(ks), agora()) }

    /**
     * Skips aplicar, so an error, notice or undo from this reply is ignored. The document changes
     * only when a reply arrives. The sheet is requested again after the lock is released.
     */
    fun habitualTirar(k: Int) {
        viewModelScope.launch {
            vez.withLock {
                tc("habitualTirar", k)?.let { dados.substituir(it.getJSONObject("dados")) }
            }
            // Volta a pedir a janela do habitual, já depois de tirar.
            tc("janelaHabitual")?.let { janela = JanelaCompras("habitual", null, null, it) }
        }
    }

    /**
     * Calls back only when the reply arrives; otherwise nothing happens.
     */
    fun textoLista(aoTer: (String, String) -> Unit) {
        viewModelScope.launch {
            tc("textoLista", agora())?.let { aoTer(it.getString("titulo"), it.getString("texto")) }
        }
    }
}
