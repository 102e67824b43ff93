package com.welvoto.app.ui.semana

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu

import kotlinx.coroutines.launch

import org.json.JSONObject

/** A vista da semana. */
class SemanaModelo(private val dados: Dados, private val regras: Regras) : ViewModel() {

    /** A semana que está a ser vista. */
    var vista by mutableStateOf<VistaSemana?>(null)
        private set

    private var camiao: String? = null

    /** Se é a semana do colega a mostrar. */
    private var doColega = false

    init {
        refrescarNoMenu(dados.versao, Menu.Semana) { atualizar() }
    }

    /** A língua do perfil ou, sem ela, a do aparelho. */
    private fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()

    /**
     * Define o camião (em JSON); sem camião volta à semana do próprio.
     */
    fun definirCamiao(json: String?) {
        // The comparison is on the JSON text, so a repeated value, or null twice, skips the
        // rebuild.
        if (json == camiao) return
        camiao = json
        // Clearing the truck also drops the colleague choice, but setting a truck keeps the
        // current choice.
        if (json == null) doColega = false
        viewModelScope.launch { atualizar() }
    }

    /**
     * Mostrar a semana do próprio ou a do colega.
     */
    fun escolher(colega: Boolean) {
        doColega = colega
        viewModelScope.launch { atualizar() }
    }

    /** Monta a semana nas regras; se falhar, mantém a vista anterior. */
    private suspend fun atualizar() {
        // Bad truck JSON, a rules failure or an unreadable answer all give null here.
        val semana = runCatching {
            val lingua = lingua()
            val doc = dados.documento()
            val agora = System.currentTimeMillis()
            // The truck text is parsed again on every rebuild, and a null truck is passed as null.
            val json = regras.tc(lingua, "semana", arrayOf(doc, agora, camiao?.let { JSONObject(it) }, doColega))
            VistaSemana.de(JSONObject(json))
        }.getOrNull()
        if (semana != null) vista = semana
    }

    /** Envia a resposta semanal e substitui os dados pelos devolvidos. */
    fun responderSemanal(sim: Boolean) {
        viewModelScope.launch {
            val resposta = runCatching {
                regras.semanal(dados.documento(), lingua(), sim, System.currentTimeMillis())
            }.getOrNull() ?: return@launch
            dados.substituir(JSONObject(resposta).getJSONObject("dados"))
        }
    }
}
