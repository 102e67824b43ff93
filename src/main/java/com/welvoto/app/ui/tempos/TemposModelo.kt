package com.welvoto.app.ui.tempos

import android.net.Uri
import android.util.Base64

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvoto.app.anexos.Anexos
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.gps.Locais
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * O modelo do ecrã dos tempos: o dia visto, a janela de registo, o tipo de dia
 * e a importação de DDD. Os tempos em si vêm todos de [Regras].
 */

class TemposModelo(
    private val dados: Dados,
    private val regras: Regras,
    private val locais: Locais,
    private val anexos: Anexos,
) : ViewModel() {

    /** A vista do dia visto, já como tempos (ou null enquanto o motor não responde). */
    var vista by mutableStateOf<VistaTempos?>(null)
        private set

    /** Camião ativo e se se vê o dia do colega. */
    private var camiao: String? = null
    private var doColega = false

    fun definirCamiao(j: String?) {
        // The same truck again does nothing, which avoids a needless refresh. No truck also turns
        // off the colleague's view.
        if (j == camiao) return
        camiao = j
        if (j == null) doColega = false
        viewModelScope.launch { atualizar() }
    }
    fun escolher(colega: Boolean) {
        doColega = colega
        viewModelScope.launch { atualizar() }
    }

    /** O registo aberto na janela de editar, ou null se a janela estiver fechada. */
    var janela by mutableStateOf<VistaRegisto?>(null)
        private set

    /** O início do dia visto; null é hoje. */
    private var diaVisto: Long? = null

    init {
        refrescarNoMenu(dados.versao, Menu.Tempos) { atualizar() }
    }

    /** A língua do perfil, ou a do aparelho. */
    internal fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()

    private suspend fun atualizar() {
        // If the engine call or the JSON parse fails, the previous view stays on screen instead of
        // being cleared.
        vista = runCatching {
            VistaTempos.de(JSONObject(
                regras.tempos(dados.documento(), lingua(), System.currentTimeMillis(), diaVisto, camiao, doColega)))
        }.getOrNull() ?: vista
    }

    // --- O dia visto ----------------------------------------------------

    fun mudarDia(passo: Int) {
        viewModelScope.launch {
            // On failure the day stays as it was, and the view is still refreshed.
            diaVisto = runCatching {
                regras.mudarDia(lingua(), diaVisto, passo, System.currentTimeMillis())
            }.getOrElse { diaVisto }
            atualizar()
        }
    }

    // --- O diálogo de registo -------------------------------------------

    /** Abre um registo para editar; [abrirInserir] abre um novo. */
    fun abrirRegisto(id: String) = abrirJanela(id, null, null)

    fun abrirInserir(ini: Long? = null, fim: Long? = null) {
        // Both bounds must be given to be used. With only one, the defaults below apply.
        if (ini != null && fim != null) return abrirJanela(null, ini, fim)
        // Hoje: os últimos 45 minutos; num dia escolhido, 45 minutos a partir do meio-dia.
        val agora = System.currentTimeMillis()
        val d = diaVisto
        // Today: from now − 2,700,000 ms (45 min) to now. On a chosen day: from day start +
        // 43,200,000 ms (12:00) to 12:45.
        if (d == null) abrirJanela(null, agora - 45 * 60_000, agora)
        else abrirJanela(null, d + 12 * 3_600_000, d + 12 * 3_600_000 + 45 * 60_000)
    }

    private fun abrirJanela(id: String?, ini: Long?, fim: Long?) {
        viewModelScope.launch {
            // Unlike the day view, a failure here closes the dialog (null) rather than keeping the
            // old one.
            janela = runCatching {
                VistaRegisto.de(id, JSONObject(regras.registo(dados.documento(), lingua(), id, ini, fim)))
            }.getOrNull()
        }
    }

    fun fecharJanela() { janela = null }

    // --- O desfazer -----------------------------------------------------

    /** (aviso, desfazer). */
    var aoApagar: ((String, () -> Unit) -> Unit)? = null

    fun apagarRegisto(id: String) {
        viewModelScope.launch {
            // The document before the change is captured so the undo action can put it back whole.
            // The undo also discards any change made after this one.
            val antes = dados.documento()
            val r = runCatching { JSONObject(regras.apagarRegisto(antes, lingua(), id)) }.getOrNull() ?: return@launch
            dados.substituir(r.getJSONObject("dados"))
            aoApagar?.invoke(r.getString("aviso")) { dados.substituir(JSONObject(antes)) }
        }
    }

    // --- O tacógrafo ----------------------------------------------------

    /** (texto) do aviso a mostrar. */
    var aoAvisar: ((String) -> Unit)? = null

    /** Um DDD de outro cartão: pergunta-se se é para importar na mesma. */
    data class OutroCartao(val titulo: String, val texto: String,
                           val botao: String, val cancelar: String, val ficha: JSONObject)
    var outroCartao by mutableStateOf<OutroCartao?>(null)
        private set

    fun importarDDD(uri: Uri) {
        viewModelScope.launch {
            val ficha = runCatching { anexos.guardar(uri) }.getOrNull()
            // If the view has not loaded yet, the warning text is empty.
            if (ficha == null) { aoAvisar?.invoke(vista?.tacografo?.erroFicheiro ?: ""); return@launch }
            juntarDDD(ficha, mesmo = false)
        }
    }

    /** A resposta à pergunta do outro cartão: importa-o, ou apaga a cópia guardada. */
    fun responderOutroCartao(importar: Boolean) {
        val o = outroCartao ?: return
        // Cleared before anything else, so a second answer to the same question returns at the
        // line above.
        outroCartao = null
        if (importar) viewModelScope.launch { juntarDDD(o.ficha, mesmo = true) }
        else anexos.apagar(o.ficha.getString("id"))
    }

    private suspend fun juntarDDD(ficha: JSONObject, mesmo: Boolean) {
        val id = ficha.getString("id")
        // The file is read off the main thread and sent to the engine as one Base64 line, since
        // NO_WRAP adds no line breaks.
        val bytes = withContext(Dispatchers.IO) {
            Base64.encodeToString(anexos.ficheiro(id).readBytes(), Base64.NO_WRAP)
        }
        val r = runCatching { JSONObject(regras.importarDDD(dados.documento(), lingua(), bytes, ficha, mesmo, System.currentTimeMillis())) }.getOrNull()
        // On a failed call or an "erro" reply, the copy saved by anexos.guardar is deleted and the
        // user is told. On an "outro" reply it is kept, because responderOutroCartao needs it to
        // import or delete later.
        if (r == null) { anexos.apagar(id); aoAvisar?.invoke(vista?.tacografo?.erroFicheiro ?: ""); return }
        if (r.has("erro")) { anexos.apagar(id); aoAvisar?.invoke(r.getString("erro")); return }
        if (r.has("outro")) {
            val o = r.getJSONObject("outro")
            outroCartao = OutroCartao(o.getString("titulo"), o.getString("texto"), o.getString("botao"), o.getString("cancelar"), ficha)
            return
        }
        // The new data is still applied when the card file is not kept. Only the stored copy goes.
        if (!r.getBoolean("ficha")) anexos.apagar(id) // a ficha não fica: apaga-se a cópia
        dados.substituir(r.getJSONObject("dados"))
        aoAvisar?.invoke(r.getString("aviso"))
    }

    fun usarTacografo() {
        viewModelScope.launch {
            val antes = dados.documento()
            val r = runCatching {
                JSONObject(regras.usarTacografo(antes, lingua(), diaVisto, System.currentTimeMillis()))
            }.getOrNull() ?: return@launch
            // A reply without "dados" changes nothing and shows no warning.
            if (!r.has("dados")) return@launch // sem dados novos, nada a fazer
            dados.substituir(r.getJSONObject("dados"))
            aoApagar?.invoke(r.getString("aviso")) { dados.substituir(JSONObject(antes)) }
        }
    }

    fun responderSemanal(sim: Boolean) {
        viewModelScope.launch {
            val r = runCatching {
                regras.semanal(dados.documento(), lingua(), sim, System.currentTimeMillis())
            }.getOrNull() ?: return@launch
            dados.substituir(JSONObject(r).getJSONObject("dados"))
        }
    }

    fun usarPosicao(aoAcabar: (JSONObject?, String?, String?) -> Unit) {
        viewModelScope.launch {
            // Without a position, the callback gets three nulls.
            val p = locais.posicaoAtual() ?: return@launch aoAcabar(null, null, null)
            val pos = JSONObject()
                .put("lat", p.latitude).put("lng", p.longitude)
                .put("precisao", Math.round(p.accuracy))
            val r = locais.nomeDoSitio(p.latitude, p.longitude, lingua())
            // An empty or missing place name falls back to the coordinates. Locale.ROOT keeps the
            // decimal point, e.g. "38.7223, -9.1393". An empty country becomes null too.
            val nome = r?.optString("nome")?.ifEmpty { null }
                ?: "%.4f, %.4f".format(Locale.ROOT, p.latitude, p.longitude)
            aoAcabar(pos, nome, r?.optString("pais")?.ifEmpty { null })
        }
    }

    fun guardarTipoDia(tipo: String, de: String, ate: String, nota: String, preencher: Boolean,
                       aoAcabar: (erro: String?) -> Unit) {
        viewModelScope.launch {
            // O documento de antes, para poder desfazer.
            val antes = dados.documento()
            // If the engine call fails, aoAcabar gets the failure sentence and the document is left
            // unchanged.
            val r = runCatching {
                JSONObject(regras.tc(lingua(), "guardarTipoDia",
                    arrayOf(antes, tipo, de, ate, nota, preencher, System.currentTimeMillis())))
            }.getOrNull() ?: return@launch aoAcabar(regras.falhou)
            if (r.has("erro")) return@launch aoAcabar(r.getString("erro"))
            dados.substituir(r.getJSONObject("dados"))
            // The caller is told first, then the undo notice is offered.
            aoAcabar(null)
            aoApagar?.invoke(r.getString("aviso")) { dados.substituir(JSONObject(antes)) }
        }
    }

    fun espacosTipoDia(tipo: String, de: String, ate: String, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            // On failure, or when there is no "aviso", the callback gets null.
            val r = runCatching {
                JSONObject(regras.tc(lingua(), "espacosTipoDia",
                    arrayOf(dados.documento(), tipo, de, ate, System.currentTimeMillis())))
            }.getOrElse { return@launch aoAcabar(null) }
            aoAcabar(r.optString("aviso").ifEmpty { null })
        }
    }

    /** A janela do tipo de dia, ou null se estiver fechada. */
    var janelaTipoDia by mutableStateOf<JSONObject?>(null)
        private set
    fun abrirTipoDia() {
        viewModelScope.launch {
            janelaTipoDia = runCatching {
                JSONObject(regras.tc(lingua(), "janelaTipoDia",
                    arrayOf(dados.documento(), diaVisto, System.currentTimeMillis())))
            }.getOrNull()
        }
    }
    fun fecharTipoDia() { janelaTipoDia = null }

    fun guardarRegisto(id: String?, tipo: String, inicio: Long, fim: Long?, local: String, pais: String?,
                       nota: String, posicao: JSONObject?, aoAcabar: (erro: String?) -> Unit) {
        viewModelScope.launch {
            // Null fim, pais and posicao become explicit JSON null.
            val novo = JSONObject().put("tipo", tipo).put("inicio", inicio).put("fim", fim ?: JSONObject.NULL)
                .put("local", local).put("pais", pais ?: JSONObject.NULL)
                .put("nota", nota).put("posicao", posicao ?: JSONObject.NULL)
            // A failed call or unreadable reply gives aoAcabar the failure sentence and leaves the
            // data as it was.
            val r = runCatching {
                JSONObject(regras.guardarRegisto(
                    dados.documento(), lingua(), id, novo, System.currentTimeMillis()))
            }.getOrNull() ?: return@launch aoAcabar(regras.falhou)
            // An "erro" reply is passed to the caller and the document is not replaced.
            if (r.has("erro")) return@launch aoAcabar(r.getString("erro"))
            dados.substituir(r.getJSONObject("dados"))
            aoAcabar(null)
        }
    }
}
