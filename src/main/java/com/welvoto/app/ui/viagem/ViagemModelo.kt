package com.welvoto.app.ui.viagem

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
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// Estado da aba «Viagem»: lê a vista via as regras, abre as janelas (criar/editar viagem, terminar, documento) e
// encaminha as mutações, aplicando o documento devolvido nos dados partilhados.
// Ao apagar, o aviso é entregue a «aoApagar» com o desfazer (repõe a cópia anterior dos dados); os anexos só se
// apagam se não tiver havido desfazer.
class ViagemModelo(private val dados: Dados, private val regras: Regras, private val nuvem: Nuvem, val anexos: Anexos) : ViewModel() {

    // Recebe o aviso, o que fazer ao desfazer e o que fazer ao confirmar (com «true» se houve desfazer).
    var aoApagar: ((aviso: String, aoDesfazer: () -> Unit, aoConfirmar: (desfeito: Boolean) -> Unit) -> Unit)? = null

    var vista by mutableStateOf<VistaViagem?>(null); private set
    var janela by mutableStateOf<VistaJanelaViagem?>(null); private set
    var terminar by mutableStateOf<VistaTerminar?>(null); private set
    var doc by mutableStateOf<VistaDocViagem?>(null); private set

    // Refresca a vista quando a versão dos dados muda, com o menu na Viagem.
    init {
        refrescarNoMenu(dados.versao, Menu.Viagem) { atualizar() }
    }

    /**
     * The profile language, when set, wins over the device language.
     */
    private fun lingua() = dados.perfil.value.lingua ?: linguaDoAparelho()

    private suspend fun atualizar() {
        // If the rules call or parsing fails, the previous view stays on screen rather than being
        // cleared.
        runCatching { VistaViagem.de(JSONObject(regras.viagem(dados.documento(), lingua(), System.currentTimeMillis()))) }
            .onSuccess { vista = it }
    }

    // Cria a caixa de anexos e, se `tipo` vier, também a Leitura ligada a ela.
    fun caixa(iniciais: List<JSONObject>, textos: TextosAnexos, tipo: String? = null, preencher: (JSONObject) -> Int = { 0 }): Pair<CaixaAnexos, Leitura?> {
        // A Leitura exists only when tipo is given, and it is handed to the box as its reader.
        val leitura = tipo?.let { Leitura(it, nuvem, regras, anexos, viewModelScope, lingua(), textos, preencher) }
        return Pair(CaixaAnexos(anexos, iniciais, viewModelScope, textos, leitura), leitura)
    }

    // Janela de criar/editar viagem.
    fun abrirJanela(editar: Boolean) {
        viewModelScope.launch {
            // On failure the window becomes null, so a failed open shows nothing instead of stale
            // content.
            janela = runCatching { VistaJanelaViagem.de(JSONObject(regras.janelaViagem(dados.documento(), lingua(), editar, System.currentTimeMillis()))) }.getOrNull()
        }
    }
    fun fecharJanela() { janela = null }
    fun guardar(editar: Boolean, campos: JSONObject, ordem: JSONArray, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching { JSONObject(regras.guardarViagem(dados.documento(), lingua(), editar, campos, ordem)) }.getOrNull()
            depois(r, aoAcabar)
        }
    }

    // Terminar viagem.
    fun abrirTerminar() {
        viewModelScope.launch {
            terminar = runCatching { VistaTerminar.de(JSONObject(regras.terminarJanela(dados.documento(), lingua()))) }.getOrNull()
        }
    }
    fun fecharTerminar() { terminar = null }
    fun terminarViagem(kmFim: String, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching { JSONObject(regras.terminarViagem(dados.documento(), lingua(), kmFim, System.currentTimeMillis())) }.getOrNull()
            depois(r, aoAcabar)
        }
    }

    // Documento da viagem: abre/guarda via as regras.
    fun abrirDoc(id: String? = null, viagemId: String? = null, tipoNovo: String? = null) {
        viewModelScope.launch {
            doc = runCatching { VistaDocViagem.de(id, JSONObject(regras.docViagem(dados.documento(), lingua(), id, viagemId, tipoNovo))) }.getOrNull()
        }
    }
    fun fecharDoc() { doc = null }
    fun guardarDoc(id: String?, viagemId: String?, tipo: String, nota: String, anexos: JSONArray, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val d = JSONObject().put("tipo", tipo).put("nota", nota).put("anexos", anexos)
            val r = runCatching { JSONObject(regras.guardarDocViagem(dados.documento(), lingua(), id, d, viagemId)) }.getOrNull()
            depois(r, aoAcabar)
        }
    }
    // Apagar documento: aplica logo o resultado e, havendo «aoApagar», entrega-lhe o aviso com o desfazer (repõe o
    // documento anterior); os anexos só se apagam se não houver desfazer.
    fun apagarDoc(id: String, viagemId: String? = null) {
        viewModelScope.launch {
            // Snapshot taken before the delete. Undo puts back this whole copy, so any change made
            // between the delete and the undo is lost too.
            val antes = dados.documento()
            // On failure nothing changes and no notice is shown.
            val r = runCatching { JSONObject(regras.apagarDocViagem(antes, lingua(), id, viagemId)) }.getOrNull() ?: return@launch
            dados.substituir(r.getJSONObject("dados"))
            // The attachment ids are captured now because the updated data no longer lists them.
            // They are deleted only once the notice is confirmed without undo.
            val anexosDoDoc = r.getJSONArray("anexos").let { a -> List(a.length()) { a.getString(it) } }
            // aoApagar is read once, so a listener swapped in later does not receive this notice.
            val aviso = aoApagar
            if (aviso == null) {
                // Sem quem receba o aviso: apaga os anexos já.
                anexosDoDoc.forEach { anexos.apagar(it) }
            } else {
                aviso(
                    r.getString("aviso"),
                    { dados.substituir(JSONObject(antes)) },   // desfazer: repõe o documento; os anexos mantêm-se
                    { desfeito ->                               // confirmar: sem desfazer, apaga os anexos
                        if (!desfeito) anexosDoDoc.forEach { anexos.apagar(it) }
                    },
                )
            }
        }
    }

    // Marca uma etapa da viagem com a hora atual e entrega o aviso a «aoApagar»; o desfazer desmarca-a (hora a null).
    fun marcarEtapa(chave: String, aviso: String) {
        viewModelScope.launch {
            // Unlike document deletion, undo here works on the current data, not a snapshot.
            val r = runCatching { JSONObject(regras.tc(lingua(), "marcarEtapa", dados.documento(), chave, System.currentTimeMillis())) }.getOrNull() ?: return@launch
            // A null "dados" means nothing was marked. No notice is given, since there is nothing
            // to undo.
            if (r.isNull("dados")) return@launch
            dados.substituir(r.getJSONObject("dados"))
            val liga = aoApagar ?: return@launch
            liga(aviso, {
                // The undo callback is not suspend, so it starts its own coroutine. It clears the
                // step by passing null as the time.
                viewModelScope.launch {
                    runCatching { JSONObject(regras.tc(lingua(), "marcarEtapa", dados.documento(), chave, null)) }
                        .getOrNull()?.takeIf { !it.isNull("dados") }?.let { dados.substituir(it.getJSONObject("dados")) }
                }
            }) { }
        }
    }

    // Aplica o resultado da mutação: erro → devolve-o ao ecrã; sucesso → substitui os dados.
    private fun depois(r: JSONObject?, aoAcabar: (String?) -> Unit) {
        when {
            // A failed or unparsable call reports the failure and leaves the data untouched.
            r == null -> aoAcabar(regras.falhou)
            // The error is checked first, so an error response needs no "dados".
            r.has("erro") -> aoAcabar(r.getString("erro"))
            else -> { dados.substituir(r.getJSONObject("dados")); aoAcabar(null) }
        }
    }

}
