package com.welvoto.app.ui.folha

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.Exportacao
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.conta.Plano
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

// A vista e as regras do ecrã da folha de serviço. As contas são feitas pelo núcleo; este modelo cuida da vez, escreve os ficheiros de saída e liga os anexos.
class FolhaModelo(
    private val dados: Dados,
    private val regras: Regras,
    private val nuvem: Nuvem,
    val anexos: Anexos,
    private val exportacao: Exportacao,
    private val plano: Plano,
) : ViewModel() {
    // O aviso: a mensagem, o desfazer (se houver) e o fim, que diz se foi desfeito.
    var avisar: ((String, (() -> Unit)?, (Boolean) -> Unit) -> Unit)? = null

    // A nota de serviço em vista; null enquanto não chega do núcleo.
    var vista: JSONObject? by mutableStateOf(null)
        private set

    // A janela aberta, se houver.
    var janela: JanelaFolha? by mutableStateOf(null)
        private set

    // A vez: uma só gravação de cada vez.
    private val vez = Mutex()

    // Atualizar a vista quando os dados mudam, com o ecrã da folha no menu.
    init {
        refrescarNoMenu(dados.versao, Menu.Folha) { atualizar() }
    }

    private fun lingua(): String = dados.perfil.value.lingua ?: linguaDoAparelho()
    private fun agora(): Long = System.currentTimeMillis()

    // A conta do plano, em JSON.
    private fun conta(): JSONObject = plano.conta(lingua())

    // Chamar uma função do núcleo sobre o documento: a resposta em texto, ou null se falhar.
    private suspend fun texto(funcao: String, vararg args: Any?): String? =
        try {
            // Any failure, including an answer that is not text, comes back as null, the same as
            // having no answer.
            regras.tc(lingua(), funcao, dados.documento(), *args)
        } catch (e: Throwable) {
            null
        }

    // O resultado em JSON; null se não houver resultado ou se for inválido.
    private suspend fun tc(funcao: String, vararg args: Any?): JSONObject? =
        texto(funcao, *args)?.takeIf { it != "null" }?.let {
            try { JSONObject(it) } catch (e: Throwable) { null }
        }

    // Pedir a janela e abri-la; sem resposta, fica sem janela.
    private fun abrir(qual: String, fim: String?, pedido: suspend () -> JSONObject?) {
        viewModelScope.launch {
            janela = pedido()?.let { JanelaFolha(qual, fim, it) }
        }
    }

    private suspend fun atualizar() {
        tc("folha", agora())?.let { vista = it }
    }

    fun abrirFecho(fim: String?) = abrir("fecho", fim) { tc("janelaFecho", fim, agora()) }
    fun abrirInicio() = abrir("inicio", null) { tc("janelaInicio", agora()) }
    fun abrirExportar(chave: String? = null) {
        viewModelScope.launch {
            val antes = conta().toString()
            janela = tc("janelaExportar", agora(), conta())?.let { JanelaFolha("exportar", null, it, chave) }
            plano.ler()
            // Only refreshes if reading the plan changed the account and the export window is
            // still the one open; otherwise a window the user closed or replaced would come back.
            if (conta().toString() == antes) return@launch
            if (janela?.qual != "exportar") return@launch
            // A conta atualizou-se enquanto a janela estava aberta: refrescar.
            janela = tc("janelaExportar", agora(), conta())?.let { JanelaFolha("exportar", null, it, chave) }
        }
    }

    fun fecharJanela() { janela = null }

    // Pergunta ao núcleo pelo cadeado de uma chave e formato; a resposta, ou null.
    fun cadeado(chave: String, formato: String, aoTer: (JSONObject?) -> Unit) {
        viewModelScope.launch { aoTer(tc("cadeado", chave, formato, agora(), conta())) }
    }

    // A caixa de anexos de uma peça e o leitor dos quilómetros que ela usa.
    fun caixa(iniciais: List<JSONObject>, textos: TextosAnexos, kmConhecido: Long?, preencher: (JSONObject) -> Int): Pair<CaixaAnexos, Leitura> {
        val leitura = Leitura(
            "km", nuvem, regras, anexos, viewModelScope, lingua(), textos, preencher,
            { JSONObject().put("kmConhecido", kmConhecido ?: JSONObject.NULL) },
        )
        return CaixaAnexos(anexos, iniciais, viewModelScope, textos, leitura) to leitura
    }

    fun previa(fim: String?, f: JSONObject, aoTer: (String) -> Unit) {
        // An empty string when the core fails.
        viewModelScope.launch { aoTer(texto("previaFecho", fim, f, agora()) ?: "") }
    }

    fun guardarFecho(fim: String?, f: JSONObject, confirmado: Boolean, aoAcabar: (erro: String?, confirmar: String?) -> Unit) {
        viewModelScope.launch {
            // Saves run one after another, so each reads the document left by the previous
            // replacement.
            vez.withLock {
                when (val r = tc("guardarFecho", fim, f, confirmado, agora())) {
                    null -> aoAcabar(regras.falhou, null)
                    else -> if (r.has("erro")) {
                        aoAcabar(r.getString("erro"), null)
                    } else if (r.has("confirmar")) {
                        // The core asks for confirmation; nothing has been saved and the data
                        // stays as it was.
                        aoAcabar(null, r.getString("confirmar"))
                    } else {
                        dados.substituir(r.getJSONObject("dados"))
                        aoAcabar(null, null)
                        // O aviso sem desfazer.
                        avisar?.invoke(r.getString("aviso"), null) { }
                    }
                }
            }
        }
    }

    fun apagarFecho(fim: String) {
        viewModelScope.launch {
            vez.withLock {
                // O documento de antes, para o desfazer o repor.
                val antes = dados.documento()
                tc("apagarFecho", fim)?.let { r ->
                    dados.substituir(r.getJSONObject("dados"))
                    val ids = r.getJSONArray("anexos").textos()
                    // Read once, so the same notice is checked and then used.
                    val avisa = avisar
                    // With no notice there is no way to undo, so the attachments are deleted
                    // straight away.
                    if (avisa == null) {
                        for (id in ids) anexos.apagar(id)
                    } else {
                        // Os anexos só se apagam se o aviso não for desfeito.
                        avisa.invoke(r.getString("aviso"), {
                            dados.substituir(JSONObject(antes))
                        }) { desfeito ->
                            if (!desfeito) {
                                // The attachments stay on disk until the notice ends; if the
                                // deletion is undone, the restored document still finds them.
                                for (id in ids) anexos.apagar(id)
                            }
                        }
                    }
                }
            }
        }
    }

    fun guardarInicio(f: JSONObject, aoAcabar: (erro: String?) -> Unit) {
        viewModelScope.launch {
            vez.withLock {
                when (val r = tc("guardarInicio", f, agora())) {
                    null -> aoAcabar(regras.falhou)
                    else -> if (r.has("erro")) {
                        aoAcabar(r.getString("erro"))
                    } else {
                        dados.substituir(r.getJSONObject("dados"))
                        aoAcabar(null)
                    }
                }
            }
        }
    }

    // Monta o ficheiro de exportar escolhido e devolve-o para partilhar; em erro, aoAcabar(null).
    fun exportar(chave: String, formato: String, aoAcabar: (Ficheiro?) -> Unit) {
        viewModelScope.launch {
            val fich = try {
                // The document and the account are read once, so the photo, export and result
                // calls all work on the same snapshot.
                val doc = dados.documento(); val contaIdioma = conta()
                val (pedido, origens) = exportacao.fotos(JSONArray(regras.tc(lingua(), "fotosDoExportar", doc, chave, formato, agora(), contaIdioma)))
                // The return value is not used; the result is collected afterwards through
                // "exportado".
                regras.tc(lingua(), "exportar", doc, chave, formato, pedido, agora(), contaIdioma)
                var r = JSONObject(regras.tc(lingua(), "exportado"))
                // Esperar enquanto o núcleo diz "a fazer": até 20 voltas de 100 ms.
                var voltas = 0
                // Polls while the core answers "a fazer", at most 20 times 100 ms, so about 2
                // seconds; if it is still busy after that, the "erro" key stays and the export
                // ends as null.
                while (r.optString("erro") == "a fazer" && voltas < 20) {
                    kotlinx.coroutines.delay(100)
                    r = JSONObject(regras.tc(lingua(), "exportado"))
                    voltas++
                }
                // Any "erro", including a "a fazer" left over when the polling stops, gives null;
                // the photo origins from the first step are used only here, when writing the file.
                if (r.has("erro")) null else Ficheiro(exportacao.escrever(r, origens), r.getString("mime"), r.getString("titulo"), r.getString("pronto"))
            } catch (e: Throwable) {
                null
            }
            aoAcabar(fich)
        }
    }

    // Partilhar o ficheiro pelas apps.
    fun partilhar(f: Ficheiro): Boolean = exportacao.partilhar(f.f, f.mime, f.titulo)

    // Copiar o ficheiro para o destino escolhido; aoAcabar diz se correu bem.
    fun guardarEm(f: Ficheiro, destino: Uri, aoAcabar: (Boolean) -> Unit) {
        // Any exception while copying is reported as false.
        viewModelScope.launch { aoAcabar(runCatching { exportacao.copiar(f.f, destino) }.isSuccess) }
    }

}
