/*
 * Backs the expenses screen with Compose state: the computed view, plus the open expense window
 * and the open restaurant window. Every action runs in viewModelScope. It passes the current
 * document from dados and the active language to regras, which answers with a JSON string. Saves
 * and deletes apply the returned "dados" object through dados.substituir. Deletes also keep the
 * earlier document, so the aoApagar callback can offer an undo that restores it.
 */
package com.welvoto.app.ui.despesas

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
import com.welvoto.app.gps.Locais
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Modelo do ecrã de despesas: gastos e restaurantes.
 */
class DespesasModelo(
    internal val dados: Dados,
    internal val regras: Regras,
    private val nuvem: Nuvem,
    val anexos: Anexos,
    private val locais: Locais,
) : ViewModel() {

    /**
     * Stays null until the first successful atualizar. A later failure keeps the previous view.
     */
    var vista by mutableStateOf<VistaDespesas?>(null)
        private set

    /**
     * Null means no nearby filter. Otherwise it holds {"lat","lng"}, which atualizar passes to
     * regras.despesas.
     */
    private var perto: JSONObject? = null

    /** A janela de gasto aberta, ou null. */
    var gasto by mutableStateOf<JanelaAberta?>(null)
        private set
    var restaurante by mutableStateOf<JanelaAberta?>(null)
        private set

    // Quem mostra o aviso depois de apagar, com a opção de desfazer.
    var aoApagar: ((aviso: String, desfazer: () -> Unit, acabou: (desfeito: Boolean) -> Unit) -> Unit)? = null

    /**
     * Uses the profile language, and falls back to the device language when the profile has none.
     */
    internal fun lingua() = dados.perfil.value.lingua ?: linguaDoAparelho()

    private suspend fun atualizar() {
        // Any exception from the rules or from JSON parsing is swallowed, so the screen keeps
        // showing the last good vista.
        runCatching {
            VistaDespesas.de(JSONObject(regras.despesas(dados.documento(), lingua(), System.currentTimeMillis(), perto)))
        }.onSuccess { vista = it }
    }

    /**
     * Works as a toggle: if the filter is on, one call clears it and refreshes; otherwise it asks
     * for the current position.
     */
    fun alternarPerto(aoFalhar: (String) -> Unit) {
        viewModelScope.launch {
            if (perto != null) { perto = null; atualizar(); return@launch }
            val posicao = locais.posicaoAtual() ?: run {
                // The failure text comes from the current view, so nothing is reported if no view
                // has loaded yet.
                vista?.let { aoFalhar(it.restaurantes.semPosicao) }
                return@launch
            }
            perto = JSONObject().put("lat", posicao.latitude).put("lng", posicao.longitude)
            atualizar()
        }
    }

    /** A caixa de anexos de uma janela, e com tipo a mais a caixa de leitura. */
    fun caixa(iniciais: List<JSONObject>, textos: TextosAnexos, tipo: String?,
        contexto: () -> JSONObject, preencher: (JSONObject) -> Int):
            Pair<CaixaAnexos, Leitura?> {
        // A Leitura exists only when tipo is given. The same instance goes into CaixaAnexos and is
        // returned, so the caller and the box share it.
        val leitura = tipo?.let {
            Leitura(it, nuvem, regras, anexos, viewModelScope, lingua(), textos, preencher, contexto)
        }
        return CaixaAnexos(anexos, iniciais, viewModelScope, textos, leitura) to leitura
    }

    fun abrirGasto(id: String?, tipo: String? = null, categoria: String? = null) {
        viewModelScope.launch {
            // A failure sets gasto to null, which closes any open window instead of leaving an
            // older one showing.
            gasto = runCatching {
                val json = regras.janelaGasto(dados.documento(), lingua(), id, tipo, categoria,
                    System.currentTimeMillis())
                JanelaAberta(id, JSONObject(json))
            }.getOrNull()
        }
    }

    fun fecharGasto() {
        gasto = null
    }

    fun guardarGasto(id: String?, tipo: String, f: JSONObject, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val resposta = runCatching {
                val json = regras.guardarGasto(dados.documento(), lingua(), id, tipo, f, System.currentTimeMillis())
                JSONObject(json)
            }.getOrNull()
            depois(resposta, aoAcabar)
        }
    }

    fun apagarGasto(id: String) {
        viewModelScope.launch {
            // The document from before the delete is kept; the undo closure below restores it.
            val antes = dados.documento()
            val resposta = runCatching {
                JSONObject(regras.apagarGasto(antes, lingua(), id))
            }.getOrNull() ?: return@launch
            dados.substituir(resposta.getJSONObject("dados"))
            // Os ficheiros do gasto só se apagam de vez se o apagar não for desfeito.
            val ficheiros = resposta.getJSONArray("anexos").textos()
            // Read into a local once, so the check and the call use the same handler.
            val quemAvisa = aoApagar
            if (quemAvisa == null) {
                // With no one to offer an undo, the files are deleted at once.
                ficheiros.forEach { anexos.apagar(it) }
                return@launch
            }
            // The files go only when acabou reports false; an undo keeps them for the restored
            // expense.
            quemAvisa(resposta.getString("aviso"), { dados.substituir(JSONObject(antes)) }) { desfeito ->
                if (!desfeito) ficheiros.forEach { anexos.apagar(it) }
            }
        }
    }

    fun abrirRestaurante(id: String?) {
        viewModelScope.launch {
            restaurante = runCatching {
                val json = regras.janelaRestaurante(dados.documento(), lingua(), id, System.currentTimeMillis())
                JanelaAberta(id, JSONObject(json))
            }.getOrNull()
        }
    }

    fun fecharRestaurante() {
        restaurante = null
    }

    fun guardarRestaurante(id: String?, f: JSONObject, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val resposta = runCatching {
                val json = regras.guardarRestaurante(dados.documento(), lingua(), id, f, System.currentTimeMillis())
                JSONObject(json)
            }.getOrNull()
            depois(resposta, aoAcabar)
        }
    }

    fun apagarRestaurante(id: String) {
        viewModelScope.launch {
            val antes = dados.documento()
            val resposta = runCatching {
                JSONObject(regras.apagarRestaurante(antes, lingua(), id))
            }.getOrNull() ?: return@launch
            dados.substituir(resposta.getJSONObject("dados"))
            // Here acabou does nothing. If aoApagar is null, the delete stays and no notice is
            // shown.
            aoApagar?.invoke(resposta.getString("aviso"), { dados.substituir(JSONObject(antes)) }) { }
        }
    }

    fun usarPosicao(aoAcabar: (pos: JSONObject?, nome: String?, pais: String?) -> Unit) {
        viewModelScope.launch {
            // Without a position, the caller gets three nulls.
            val posicao = locais.posicaoAtual() ?: return@launch aoAcabar(null, null, null)
            val pos = JSONObject().put("lat", posicao.latitude).put("lng", posicao.longitude)
                .put("precisao", Math.round(posicao.accuracy))
            val lugar = locais.nomeDoSitio(posicao.latitude, posicao.longitude, lingua())
            // With no place name, the coordinates become the name to four decimals. Locale.ROOT
            // keeps the decimal point a dot on any device, for example "38.7223, -9.1393".
            val nome = lugar?.optString("nome").orEmpty().ifEmpty {
                "%.4f, %.4f".format(Locale.ROOT, posicao.latitude, posicao.longitude)
            }
            // An empty or missing country is passed on as null.
            aoAcabar(pos, nome, lugar?.optString("pais").orEmpty().ifEmpty { null })
        }
    }

    /** Procura o que há perto de [pos]; sem resultado não chama [aoAchar]. */
    fun aquiPerto(pos: JSONObject, aoAchar: (JSONObject) -> Unit) {
        viewModelScope.launch {
            val sugeridas = runCatching { regras.aquiPerto(dados.documento(), lingua(), pos) }
                .getOrNull() ?: return@launch
            // The rules answer with the literal text "null" when nothing is nearby.
            if (sugeridas != "null") aoAchar(JSONObject(sugeridas))
        }
    }

    /** Aplica os dados devolvidos, ou passa o erro a [aoAcabar]. */
    private fun depois(resposta: JSONObject?, aoAcabar: (String?) -> Unit) =
        when {
            // A null response means the rules call or the parsing threw, so the generic
            // regras.falhou message is used.
            resposta == null -> aoAcabar(regras.falhou)
            // A response with "erro" is a rejection; the data is left untouched.
            resposta.has("erro") -> aoAcabar(resposta.getString("erro"))
            else -> {
                dados.substituir(resposta.getJSONObject("dados"))
                aoAcabar(null)
            }
        }

    init {
        // Hands atualizar to refrescarNoMenu along with dados.versao and the Despesas and Viagem
        // menus. The saves and deletes above never call atualizar themselves.
        refrescarNoMenu(dados.versao, Menu.Despesas, Menu.Viagem) { atualizar() }
    }
}
