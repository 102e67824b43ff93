package com.welvoto.app.ui.empresa

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.refrescarNoMenu
import com.welvoto.app.ui.despesas.JanelaAberta
import com.welvoto.app.ui.despesas.textos

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Estado da secção Empresa: a vista do mês e as janelas de frete, cliente e
 * custo. A vista refresca-se quando a versão dos dados muda no menu Empresa.
 */
class EmpresaModelo(
    private val dados: Dados,
    private val regras: Regras,
    val anexos: Anexos,
) : ViewModel() {

    /**
     * Chamado depois de apagar, com o aviso, o desfazer e a resposta
     * (verdadeiro se o utilizador desfez). Sem ele, os anexos apagam-se logo.
     */
    var aoApagar: ((String, () -> Unit, (Boolean) -> Unit) -> Unit)? = null

    /**
     * Month offset from the current month; it stays zero or negative.
     */
    private var passo = 0

    var vista by mutableStateOf<VistaEmpresa?>(null)
        private set
    var frete by mutableStateOf<JanelaAberta?>(null)
        private set
    var cliente by mutableStateOf<JanelaAberta?>(null)
        private set
    var custo by mutableStateOf<JanelaAberta?>(null)
        private set

    init {
        refrescarNoMenu(dados.versao, Menu.Empresa) { atualizar() }
    }

    private fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()

    private fun agora(): Long = System.currentTimeMillis()

    private suspend fun atualizar() {
        // On failure the previous view stays as it was.
        runCatching {
            VistaEmpresa.de(
                JSONObject(
                    regras.empresa(dados.documento(), lingua(), agora(), passo),
                ),
            )
        }.onSuccess { vista = it }
    }

    /** Um mês para trás ou para diante, sem passar do mês de agora; o zero é o mês de agora. */
    fun mudarMes(p: Int) {
        // Any nonzero step is added and then capped at zero, so the offset never passes the
        // current month: from -2, a step of +5 gives 0 and a step of -1 gives -3.
        passo = if (p != 0) minOf(0, passo + p) else 0
        viewModelScope.launch { atualizar() }
    }

    /** Uma caixa de anexos, presa à vida do modelo. */
    fun caixa(iniciais: List<JSONObject>, textos: TextosAnexos): CaixaAnexos =
        CaixaAnexos(anexos, iniciais, viewModelScope, textos)

    fun abrirFrete(id: String?) {
        viewModelScope.launch {
            // A failed read sets the window to null, so it stays closed rather than showing old
            // contents.
            frete = runCatching {
                JanelaAberta(id, JSONObject(regras.janelaFrete(dados.documento(), lingua(), id, agora())))
            }.getOrNull()
        }
    }

    fun fecharFrete() { frete = null }

    fun guardarFrete(id: String?, f: JSONObject, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching {
                JSONObject(regras.guardarFrete(dados.documento(), lingua(), id, f, agora()))
            }
            depois(r.getOrNull(), aoAcabar)
        }
    }

    fun abrirCliente(id: String?) {
        viewModelScope.launch {
            cliente = runCatching {
                JanelaAberta(id, JSONObject(regras.janelaCliente(dados.documento(), lingua(), id)))
            }.getOrNull()
        }
    }

    fun fecharCliente() { cliente = null }

    fun guardarCliente(id: String?, f: JSONObject, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching {
                JSONObject(regras.guardarCliente(dados.documento(), lingua(), id, f, agora()))
            }
            depois(r.getOrNull(), aoAcabar)
        }
    }

    fun abrirCusto(id: String?) {
        viewModelScope.launch {
            custo = runCatching {
                JanelaAberta(id, JSONObject(regras.janelaCusto(dados.documento(), lingua(), id)))
            }.getOrNull()
        }
    }

    fun fecharCusto() { custo = null }

    fun guardarCusto(id: String?, f: JSONObject, aoAcabar: (String?) -> Unit) {
        viewModelScope.launch {
            val r = runCatching {
                JSONObject(regras.guardarCusto(dados.documento(), lingua(), id, f))
            }
            depois(r.getOrNull(), aoAcabar)
        }
    }

    /** Apaga um frete, um cliente ou um custo. `qual` é "frete", "cliente" ou "custo". */
    fun apagar(qual: String, id: String) {
        viewModelScope.launch {
            // Foto antes de apagar, para o «Desfazer».
            val antes = dados.documento()
            val j = runCatching {
                JSONObject(
                    when (qual) {
                        "frete" -> regras.apagarFrete(antes, lingua(), id)
                        "cliente" -> regras.apagarCliente(antes, lingua(), id)
                        else -> regras.apagarCusto(antes, lingua(), id)
                    },
                )
            }.getOrNull() ?: return@launch
            // A rule error leaves the data untouched and offers no notice or undo.
            if (j.has("erro")) return@launch
            dados.substituir(j.getJSONObject("dados"))
            // The attachment list comes from this reply, so what gets deleted stays fixed whatever
            // undo later does to the data.
            val mortos = j.optJSONArray("anexos")?.textos().orEmpty()
            // Com quem avise, os anexos só se apagam se não houver desfazer;
            // sem ninguém, apagam-se já.
            aoApagar?.invoke(
                j.getString("aviso"),
                { dados.substituir(JSONObject(antes)) },
                { desfeito -> if (!desfeito) mortos.forEach { anexos.apagar(it) } },
            ) ?: mortos.forEach { anexos.apagar(it) }
        }
    }

    /** Aceita a resposta das regras: ou vêm os dados para substituir, ou vem o erro. */
    private fun depois(r: JSONObject?, aoAcabar: (String?) -> Unit) {
        when {
            r == null -> aoAcabar(regras.falhou)
            // An error reply leaves the data unchanged and hands the message to the caller.
            r.has("erro") -> aoAcabar(r.getString("erro"))
            else -> { dados.substituir(r.getJSONObject("dados")); aoAcabar(null) }
        }
    }
}
