package com.welvoto.app.gps

import android.content.Context
import android.location.Location
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Ponte entre as regras e a app: leituras de GPS e comandos entram, a vista
 * e os avisos que delas resultam saem.
 */
class Gps(private val app: WelvotoApp) {

    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val vez = Mutex()   // nenhuma operação usa a caixa por cima de outra

    private val _vista = MutableStateFlow<VistaGps?>(null)
    val vista: StateFlow<VistaGps?> = _vista

    // Avisos devolvidos pelas regras; também seguem para a notificação do serviço.
    private val _avisos = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val avisos: SharedFlow<String> = _avisos

    // Quando os dados mudam, pede-se de novo a vista.
    init {
        ambito.launch {
            // A burst of data changes within 300 ms produces a single view request.
            app.dados.versao.debounce(300).collect { executar("vista") }
        }
    }

    // A língua do perfil; sem ela, a do aparelho.
    private fun lingua(): String =
        app.dados.perfil.value.lingua ?: linguaDoAparelho()

    // Uma operação de cada vez. A resposta traz sempre a vista e os avisos;
    // os dados só quando mudaram. Uma resposta que falhe é ignorada.
    private suspend fun executar(acao: String, valor: String = "null") {
        vez.withLock {
            val r = runCatching {
                val regras = app.regras
                val documento = app.dados.documento()
                val lingua = lingua()
                val agora = System.currentTimeMillis()
                // A missing partnership goes to the rules as the JSON literal null, not as an
                // empty string.
                val porOutro = _porOutro.value ?: "null"
                val camiao = _camiao.value ?: "null"
                JSONObject(regras.gps(documento, lingua, acao, valor, agora, porOutro, camiao))
            }
            // On failure the lock is released and nothing changes: view, data, warnings and
            // notification keep their previous state.
            val resposta = r.getOrNull() ?: return

            val vista = VistaGps.de(resposta.getJSONObject("vista"))
            _vista.value = vista
            // Saving depends on the current state of the view, so it is re-evaluated after every
            // new view.
            rever()

            resposta.optJSONObject("dados")?.let {
                app.dados.substituir(it)
                // Vibration happens only when the response brings new data.
                vibrar()   // houve dados novos
            }
            val avisos = resposta.getJSONArray("avisos")
            for (i in 0 until avisos.length()) {
                val aviso = avisos.getString(i)
                // If the buffer of 8 is full, the warning is lost from this flow but still reaches
                // the service notification.
                _avisos.tryEmit(aviso)
                GpsServico.avisar(app, vista, aviso)
            }
            GpsServico.atualizar(app, vista)
        }
    }

    /**
     * Primeiro ponto acima do limite, retido até chegar outro também acima:
     * só então os dois são enviados. Se o seguinte vier abaixo, o retido é
     * descartado como pico.
     */
    private var retida: Location? = null
    // Já se confirmou que anda.
    private var aAndar = false

    // Poupa-se só em repouso, sem ponto retido e sem andar.
    private val _poupanca = MutableStateFlow(false)
    val poupanca: StateFlow<Boolean> = _poupanca

    // Parcerias recebidas em `papelNaDupla`, guardadas em JSON; `null` quando
    // não há.
    private val _porOutro = MutableStateFlow<String?>(null)
    private val _camiao = MutableStateFlow<String?>(null)

    // Suspenso enquanto houver parceria por outro.
    private val _suspenso = MutableStateFlow(false)
    val suspenso: StateFlow<Boolean> = _suspenso

    /** Atualiza as parcerias; só quando mudam se pede nova vista. */
    fun papelNaDupla(porOutro: JSONObject?, camiao: JSONObject?) {
        val outro = porOutro?.toString()
        val doCamiao = camiao?.toString()
        // Só o que muda é que mexe.
        val era = _porOutro.value to _camiao.value
        // Serialised texts are compared, so setting the same partnerships again triggers no
        // request.
        if (era.first == outro && era.second == doCamiao) return
        _porOutro.value = outro
        _camiao.value = doCamiao
        _suspenso.value = outro != null
        ambito.launch { executar("vista") }
    }

    private fun enviar(p: Location) {
        val leitura = JSONObject()
            .put("t", p.time)
            .put("lat", p.latitude)
            .put("lng", p.longitude)
            .put("velocidade", p.speed)
            .put("precisao", p.accuracy)
        ambito.launch { executar("leitura", leitura.toString()) }
    }

    /**
     * Entrada única de uma leitura do fornecedor. Alimenta sempre o medidor de
     * velocidade; à máquina só chegam as leituras boas, com velocidade e
     * precisão até 50 m.
     */
    fun leitura(p: Location) {
        app.velocidade.leitura(p)
        val boa = p.hasSpeed() && p.hasAccuracy() && p.accuracy <= 50f
        Log.d("WelvotoGps", "${p.provider} vel=${if (p.hasSpeed()) p.speed else "-"} " +
                               "prec=${p.accuracy} ${if (boa) "" else "(ignorada)"}")
        if (!boa) return

        // The threshold is 5 km/h while a truck partnership exists, and 10 km/h otherwise. For
        // example, 2.0 m/s (7.2 km/h) counts as moving only with a truck.
        val acima = p.speed >= (if (_camiao.value != null) ANDAR_CAMIAO else ANDAR)
        val pico = retida
        // The held point is consumed by every good reading, so it never waits beyond the next one.
        retida = null

        // A slow reading ends the moving state, so the next fast one is held again.
        if (!acima) {
            aAndar = false
            pico?.let { Log.d("WelvotoGps", "pico descartado: ${it.speed}") }
            enviar(p)
        } else if (aAndar) {
            enviar(p)
        } else if (pico != null) {
            // Segundo ponto seguido acima do limite: o retido era verdadeiro.
            aAndar = true
            // The held point goes first so the rules receive both readings in the order they were
            // taken.
            enviar(pico)
            enviar(p)
        } else {
            retida = p   // espera pelo seguinte
        }
        rever()
    }

    private fun rever() {
        _poupanca.value = _vista.value?.atual == "repouso" && retida == null && !aAndar
    }

    // --- Comandos da UI ----------------------------------------------------

    /** Comando genérico; o valor segue como texto JSON. */
    fun tocar(acao: String, valor: String = ""): Job =
        ambito.launch { executar(acao, JSONObject.quote(valor)) }

    fun ligar(contexto: Context): Job = ambito.launch {
        executar("ligar")
        // The service starts only if the rules reported the GPS as on after this operation.
        if (_vista.value?.ligado == true) GpsServico.iniciar(contexto)
    }

    fun desligar(contexto: Context): Job = ambito.launch {
        executar("desligar")
        // The service stops even when the rules call fails.
        GpsServico.parar(contexto)
    }

    /** Pede de novo a vista e, se estiver ligado, inicia o serviço. */
    fun retomar(contexto: Context): Job = ambito.launch {
        executar("vista")
        if (_vista.value?.ligado == true) GpsServico.iniciar(contexto)
    }

    /** Vibração curta; falhas ignoradas. */
    private fun vibrar() {
        val v = app.getSystemService(Vibrator::class.java) ?: return
        runCatching { v.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE)) }
    }

    companion object {
        /** 10 km/h, em m/s. */
        private const val ANDAR = 2.777778f

        /** 5 km/h, em m/s, quando há parceria de camião. */
        private const val ANDAR_CAMIAO = 1.388889f
    }
}
