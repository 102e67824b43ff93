package com.welvoto.app.ui.rota

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.conta.ErroDaConta
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.gps.Gps
import com.welvoto.app.gps.Locais
import com.welvoto.app.regras.Regras
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** A Rota: pede o plano às regras, a rota e as estradas à nuvem, e desenha a vista. */
class RotaModelo(
    private val contexto: Context,
    private val dados: Dados,
    private val regras: Regras,
    private val nuvem: Nuvem,
    private val locais: Locais,
    private val gps: Gps,
) : ViewModel() {

    /** A última vista desenhada pelas regras. */
    var vista: JSONObject? by mutableStateOf(null)
        private set
    private val _vistas = MutableStateFlow<JSONObject?>(null)
    val vistas: StateFlow<JSONObject?> = _vistas

    private val ficheiro = File(contexto.filesDir, "rota.json")
    /**
     * A missing or unreadable file leaves the route null.
     */
    private var rota: JSONObject? = runCatching { JSONObject(ficheiro.readText()) }.getOrNull()
    private val lidos = mutableListOf<JSONObject>()
    private var versao = 1

    private val tentados = mutableMapOf<String, Long>()

    private var noMenuTelemovel = false
    private var noCarro = false

    private var aCorrer = false
    private var aPedir: String? = null
    private var erro: String? = null
    private var falhouEm = 0L
    private var posicao: JSONObject? = null

    private var aVer = 0
    private val noMenu get() = noMenuTelemovel || noCarro

    init {
        viewModelScope.launch {
            var n = 0
            while (true) {
                // Só trabalha enquanto alguém vê a Rota; a cada três voltas atualiza, nas outras só desenha.
                if (aVer > 0) { if (n++ % 3 == 0) atualizar() else desenhar() }
                delay(10_000)
            }
        }
        // Version 0 is skipped. Any other change to the data raises the local version so the rules
        // ask for the route again.
        viewModelScope.launch { dados.versao.collect { if (it == 0) return@collect; mudou(); viewModelScope.launch { desenhar() } } }
    }

    private val avisados = mutableMapOf<String, Long>()

    private val lingua get() = dados.perfil.value.lingua ?: linguaDoAparelho()
    private fun agora() = System.currentTimeMillis()

    /** Conta quem está a ver a Rota; o primeiro a chegar faz desenhar logo. */
    fun ligar() { if (++aVer == 1) viewModelScope.launch { desenhar() } }
    /**
     * Never goes below zero, so an extra call cannot hide the next viewer.
     */
    fun desligar() { aVer = maxOf(0, aVer - 1) }

    /** Ao abrir o menu da Rota no telemóvel, atualiza já. */
    fun noMenuRota(sim: Boolean) {
        noMenuTelemovel = sim
        if (sim) viewModelScope.launch { atualizar() }
    }
    fun noCarro(sim: Boolean) {
        noCarro = sim
        if (sim) viewModelScope.launch { atualizar() }
    }
    /** Atualiza à força, esquecendo as tentativas e o erro anteriores. */
    fun recalcular() {
        viewModelScope.launch { atualizar(forcar = true) }
    }

    private fun ctx(): JSONObject {
        return JSONObject()
            .put("agora", agora())
            .put("posicao", posicao ?: JSONObject.NULL)
    }

    /** Chama uma função da rota nas regras; se ela pedir para recarregar, envia a rota e os bocados lidos e tenta de novo. */
    private suspend fun comRota(acao: String, args: Array<Any?>): String? = runCatching {
        val r = regras.tc(lingua, acao, arrayOf(dados.documento(), versao, *args))
        // Checks the raw reply text for the reload flag, then sends the route and pieces and
        // retries once. A second reload request is returned as it is.
        if (r.contains("\"recarregar\":true")) {
            regras.tc(lingua, "rotaCarregar", arrayOf(versao, rota, JSONArray(lidos)))
            regras.tc(lingua, acao, arrayOf(dados.documento(), versao, *args))
        } else r
    }.getOrNull()

    private suspend fun plano(): JSONObject? = comRota("rotaPlano", arrayOf(ctx()))?.let { runCatching { JSONObject(it) }.getOrNull() }

    /** Pede a vista às regras, publica-a e dá os avisos que ela trouxer. */
    private suspend fun desenhar() {
        val args = ctx()
            .put("conta", nuvem.sessao.value != null)
            .put("aPedir", aPedir ?: JSONObject.NULL)
            .put("erro", erro ?: JSONObject.NULL)
            .put("gps", gps.vista.value?.ligado == true)
            .put("semMapa", JSONArray(tentados.keys.filter { it.startsWith("sitio|") }.map { it.removePrefix("sitio|") }))
        comRota("rota", arrayOf(args))?.let { runCatching { JSONObject(it) }.getOrNull() }?.let { v ->
            vista = v; _vistas.value = v
            avisar(v.getJSONArray("avisos"))
        }
    }

    /** A rota ou os bocados lidos mudaram: a versão sobe. */
    private fun mudou() { versao++ }
    /**
     * With no route the file is deleted.
     */
    private fun guardarRota() = runCatching { rota?.let { ficheiro.writeText(it.toString()) } ?: ficheiro.delete() }

    private fun falhou(e: Throwable) {
        erro = when {
            e is ErroDaConta && e.estado == 401 -> "sessao"
            e is ErroDaConta && e.codigo != null -> e.codigo
            e is ErroDaConta && e.estado > 0 -> "sem_rota"
            else -> "rede"
        }
    }

    /** Um passo: pede o plano, procura os sítios que faltam, pede a rota se preciso e lê as estradas.
     *  No fim volta sempre a desenhar. */
    private suspend fun atualizar(forcar: Boolean = false) {
        // Runs can be started by the timer loop, the menu toggles and recalcular, and they
        // interleave at suspension points. This flag lets only one run at a time through.
        if (aCorrer || nuvem.sessao.value == null) return
        aCorrer = true
        try {
            var p = plano() ?: return
            val viagem = p.optJSONObject("viagem") ?: return

            // A rota era de outra viagem: deixa de valer e apaga-se o ficheiro.
            if (rota != null && !p.getBoolean("rotaDaViagem")) {
                rota = null; lidos.clear(); mudou(); guardarRota()
                p = plano() ?: return
            }

            // Fora do menu, sem rota e depois de uma falha, espera-se ESPERA_FORA antes de tentar de novo.
            val abrir = noMenu
            // falhouEm starts at 0, so the first attempt always passes. After a failure outside
            // the menu with no route, retries wait 15 minutes unless forced.
            if (!(abrir || forcar || rota != null || agora() - falhouEm >= ESPERA_FORA)) return
            if (forcar) { tentados.clear(); erro = null }
            // No menu e sem posição no plano: pede-se a posição atual.
            if (abrir && p.isNull("aqui")) {
                // If no position is available, the previous one is kept.
                locais.posicaoAtual()?.let { posicao = JSONObject().put("lat", it.latitude).put("lng", it.longitude).put("t", agora()) }
                p = plano() ?: return
            }

            if (sitio(p, "destino")) p = plano() ?: return
            // Os sítios que o plano ainda quer procurados; um que falhe não trava os outros.
            p.optJSONArray("porProcurar")?.let { porProcurar ->
                for (i in 0 until porProcurar.length()) {
                    val lugar = porProcurar.getJSONObject(i)
                    // A failed search is swallowed here, but sitioDe has already set erro.
                    if (runCatching { sitioDe(lugar.getString("campo"), lugar.getString("texto")) }.getOrDefault(false)) p = plano() ?: return
                }
            }

            if (p.getJSONArray("destinos").length() == 0) { erro = erro ?: "sem_destino"; return }

            // Sem partida no plano: tenta-se procurar a origem.
            if (p.isNull("de")) {
                if (runCatching { sitio(p, "origem") }.getOrDefault(false)) p = plano() ?: return
            }
            if (p.isNull("de")) { erro = "sem_partida"; return }

            val chave = p.getString("chave")
            val motivo = if (forcar) "forcar" else if (p.isNull("motivo")) null else p.getString("motivo")

            // Pede nova rota se houver motivo; fora do menu, e sem ser por "fora", espera-se mais entre pedidos.
            if (motivo != null) {
                // Example: outside the menu for any reason but "fora", one request per key every
                // 15 minutes. In the menu, or for "fora", one every 60 seconds.
                val espera = if (!abrir && motivo != "fora") ESPERA_FORA else 60_000L
                if (pedirRota(p, viagem, chave, espera)) p = plano() ?: return
            }

            // A rota guardada é a deste plano: lêem-se as estradas que faltam.
            if (rota?.optString("chave") == chave) lerBocados(p)

            erro = null; falhouEm = 0L
        } catch (e: Exception) {
            // Keeps an error already set, for example by sitioDe before it rethrew.
            if (erro == null) falhou(e)
            falhouEm = agora()
        } finally {
            // Runs on every exit, early returns included, so the "asking" state is cleared and the
            // view is redrawn.
            aCorrer = false; aPedir = null
            desenhar()
        }
    }

    /** Procura o sítio escrito no campo do plano, se houver. */
    private suspend fun sitio(p: JSONObject, campo: String): Boolean =
        if (p.isNull(campo)) false else sitioDe(campo, p.getString(campo))

    private suspend fun sitioDe(campo: String, texto: String): Boolean {
        // Only a 404 is recorded, so such a place is never searched again until a forced refresh
        // clears tentados. Other errors are retried on the next run.
        if ("sitio|$texto" in tentados) return false
        aPedir = "sitio"; desenhar()
        val s = try { nuvem.procurarSitio(texto) } catch (e: ErroDaConta) {
            if (e.estado == 404) tentados["sitio|$texto"] = agora()
            falhou(e); throw e
        }
        val g = JSONObject().put("texto", texto).put("lat", s.getDouble("lat")).put("lng", s.getDouble("lng"))
            .put("nome", s.opt("nome") ?: JSONObject.NULL).put("pais", s.opt("pais") ?: JSONObject.NULL)
        val novo = try { regras.tc(lingua, "rotaGeo", arrayOf(dados.documento(), campo, g)) } catch (_: Throwable) { null }
        // A "null" reply means the data is left unchanged. A failure in rotaGeo is ignored and the
        // place still counts as found, so the plan is asked for again.
        if (novo != null) novo.takeUnless { it == "null" }?.let { dados.substituir(JSONObject(it).getJSONObject("dados")) }
        return true
    }

    /** Pede a rota à nuvem, no máximo uma vez por chave dentro da espera, e guarda-a. */
    private suspend fun pedirRota(p: JSONObject, viagem: JSONObject, chave: String, espera: Long): Boolean {
        val ultima = tentados["rota|$chave"]
        if (ultima != null && agora() - ultima < espera) return false
        // The time is recorded before the request, so a request that fails also counts against the
        // wait.
        tentados["rota|$chave"] = agora(); aPedir = "rota"; desenhar()
        val r = nuvem.pedirRota(p.getJSONArray("pontos"), viagem.getBoolean("adr"))
        // A route without the altitude field gets false.
        if (!r.has("altitude")) r.put("altitude", false)
        rota = r.put("chave", chave).put("viagem_id", viagem.getString("id")).put("pedida", agora())
            .put("de", p.getJSONObject("de")).put("destinos", p.getJSONArray("destinos"))
        lidos.clear(); mudou(); guardarRota()
        return true
    }

    /** Lê, por ordem, as caixas que a Rota ainda não tem na memória. */
    private suspend fun lerBocados(p: JSONObject) {
        val faltam = p.getJSONArray("bocados")
        if (faltam.length() == 0) return
        aPedir = "estrada"; desenhar()
        val dessaRota = rota
        for (i in 0 until faltam.length()) {
            val b = faltam.getJSONObject(i)
            val r = nuvem.lerEstrada(b.getJSONObject("caixa"), CAMIAO_ALTURA, CAMIAO_PESO)
            // Compares by identity: if a run replaced the route while this read was waiting on the
            // network, the piece belongs to the old route and is dropped instead of being added to
            // the new one.
            if (rota !== dessaRota) return // a rota mudou entretanto
            val caixa = JSONObject().put("de", b.getDouble("de")).put("ate", b.getDouble("ate"))
                .put("areas", r.getJSONArray("areas")).put("pontos", r.getJSONArray("pontos"))
            lidos += caixa
            // Each piece raises the version by one, and the rules get both the old and the new
            // number. Any reply other than "ok" (including a failure) reloads the whole route with
            // every piece read so far.
            val de = versao; mudou()
            val veredito = runCatching { regras.tc(lingua, "rotaBocado", arrayOf(de, versao, caixa)) }.getOrNull()
            if (veredito != "ok") runCatching { regras.tc(lingua, "rotaCarregar", arrayOf(versao, rota, JSONArray(lidos))) }
        }
    }

    /** Bipa e vibra por cada aviso novo, repetindo o mesmo aviso no máximo a cada meia hora. */
    private fun avisar(avisos: JSONArray) {
        for (i in 0 until avisos.length()) {
            val a = avisos.getJSONObject(i)
            val id = a.getString("id")
            val antes = avisados[id]
            // 1,800,000 ms is 30 minutes per warning id.
            if (antes != null && agora() - antes < 1_800_000L) continue
            avisados[id] = agora()
            try {
                val generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 90)
                generator.startTone(ToneGenerator.TONE_PROP_BEEP2, 500)
                // The 500 ms tone ends before the generator is released at 600 ms.
                viewModelScope.launch { delay(600); generator.release() }
            } catch (_: Throwable) {}
            // Waveform: no delay, 300 ms on, 150 ms off, 300 ms on. -1 means no repeat.
            try { contexto.getSystemService(Vibrator::class.java)
                  ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 300, 150, 300), -1)) } catch (_: Throwable) {}
        }
    }

    companion object {
        // dimensões do camião com que se lêem as estradas
        private const val CAMIAO_ALTURA = 4.0
        private const val CAMIAO_PESO = 40.0
        private const val ESPERA_FORA = 15 * 60_000L  // espera entre tentativas fora do menu
    }
}
