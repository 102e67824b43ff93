package com.welvoto.app.ui.agora

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.gps.Locais
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Modelo do ecrã "Agora": estado, marcações, correção de hora, dupla equipa e serviço.
 */
class AgoraModelo(
    internal val dados: Dados,
    internal val regras: Regras,
    private val locais: Locais,
    private var camiao: String? = null,
) : ViewModel() {

    /** Muda o camião e, se for outro, volta a ler o estado. */
    fun definirCamiao(j: String?) { if (j == camiao) return; camiao = j; reler() }

    var vista: VistaAgora? by mutableStateOf(null)
        private set
    var falhou: Boolean by mutableStateOf(false)
        private set

    /** A língua do perfil, ou a do aparelho se o perfil não tiver nenhuma. */
    internal fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()

    internal suspend fun atualizar() {
        try {
            // On failure, vista keeps its last value and only falhou is raised.
            vista = VistaAgora.de(JSONObject(
                regras.agora(dados.documento(), lingua(), System.currentTimeMillis(), camiao)))
            falhou = false
        } catch (_: Exception) { falhou = true }
    }

    init {
        // Volta a calcular quando os dados mudam.
        refrescarNoMenu(dados.versao, Menu.Agora) { atualizar() }
    }
    /**
     * Starts the refresh without waiting for it to finish.
     */
    fun reler() { viewModelScope.launch { atualizar() } }

    fun marcar(tipo: String, aoMarcar: (aviso: String, desfazer: () -> Unit) -> Unit) {
        viewModelScope.launch {
            // Snapshot taken before marking. Undo writes it back whole, so anything saved after
            // the mark is discarded too.
            val antes = dados.documento()
            val r = runCatching {
                regras.marcar(antes, lingua(), tipo, System.currentTimeMillis())
            }.getOrNull() ?: return@launch
            // The rules return the text "null" when there is nothing to record. In that case no
            // data changes and aoMarcar is not called.
            if (r == "null") return@launch
            val saida = JSONObject(r)
            dados.substituir(saida.getJSONObject("dados"))
            atualizar()
            // The location is recorded after the data is replaced, using the id the rules returned
            // for this mark.
            locais.registarLocal(saida.getString("id"))
            aoMarcar(saida.getString("aviso")) {
                // Desfazer repõe os dados como estavam antes da marcação.
                viewModelScope.launch {
                    dados.substituir(JSONObject(antes)); atualizar()
                }
            }
        }
    }

    /** Corrige a hora; o erro devolvido pelas regras, se houver, vai para `aoAcabar`. */
    fun corrigir(novo: Long, aoAcabar: (erro: String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching {
                JSONObject(regras.corrigir(dados.documento(), lingua(), novo, System.currentTimeMillis()))
            }.getOrNull()
            // A failed call or an unreadable result reports the failure sentence, so aoAcabar runs
            // exactly once on every path.
            if (r == null) { aoAcabar(regras.falhou); return@launch }
            if (r.has("erro")) { aoAcabar(r.getString("erro")); return@launch }
            dados.substituir(r.getJSONObject("dados")); atualizar()
            aoAcabar(null)
        }
    }

    /** Liga/desliga a dupla equipa. */
    fun alternarDupla() {
        viewModelScope.launch {
            val r = runCatching {
                regras.dupla(dados.documento(), lingua())
            }.getOrNull() ?: return@launch
            dados.substituir(JSONObject(r).getJSONObject("dados"))
            atualizar()
        }
    }

    /** Muda o tipo de serviço. */
    fun mudarServico(tipo: String) {
        viewModelScope.launch {
            val r = runCatching {
                regras.servico(dados.documento(), lingua(), tipo, System.currentTimeMillis())
            }.getOrNull() ?: return@launch
            // Same "null" convention as in marcar: nothing is replaced.
            if (r == "null") return@launch
            dados.substituir(JSONObject(r).getJSONObject("dados")); atualizar()
        }
    }
}
