package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class Sincronizacao(private val app: WelvotoApp) {

    /** Se a app está à frente; só então a sincronização periódica corre. */
    @Volatile
    var aFrente: Boolean = false
    private var agendada: Job? = null
    private var outraVez = false
    private var papelGuardado: String? = null

    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val ficheiro = File(app.filesDir, "sinc.json")
    private val vez = Mutex()

    private val _estado = MutableStateFlow(
        EstadoSinc(
            ultimaOk = ler().optLong("ultima").let { if (it > 0) it else null },
        )
    )
    val estado: StateFlow<EstadoSinc> = _estado

    /** Corre um ciclo agendado a seguir. Cancela um anterior ainda à espera. */
    fun agendar(ms: Long) {
        if (app.nuvem.sessao.value == null) return
        // Each call replaces the run still waiting, so a burst of calls ends in a single cycle.
        agendada?.cancel()
        agendada = ambito.launch {
            delay(ms)
            // The session is read again after the wait because it may have ended meanwhile;
            // without one, this cycle is skipped.
            val dono = app.nuvem.sessao.value ?: return@launch
            // A failed cycle is dropped silently; the next one comes only from a later call to
            // agendar.
            try { sincronizar(dono) } catch (e: Exception) { }
        }
    }

    // ── a dupla, cá dentro ──────────────────────────────────────────────────────
    private val ficheiroDupla = File(app.filesDir, "dupla.json")
    private val duplaVez = Mutex()

    private val ficheiroPapel = File(app.filesDir, "papel.json")
    private val _papel = MutableStateFlow(lerPapel())
    val papel: StateFlow<PapelNaDupla> = _papel

    init {
        // o GPS recebe logo o papel que ficou guardado
        papelGuardado()?.let { guardado ->
            app.gps.papelNaDupla(guardado.optJSONObject("porOutro"), guardado.optJSONObject("camiao"))
        }
        ambito.launch {
            app.nuvem.sessao.collect { sessao -> if (sessao != null) agendar(0L) }
        }
        ambito.launch {
            app.dados.versao.collect { outraVez = true }
        }
        ambito.launch {
            app.nuvem.sessao.collect { sessao -> if (sessao == null) agendada?.cancel() }
        }
        ambito.launch {
            // Changes must settle for 1 s, then the cycle waits 15 s more; each new change
            // restarts that wait.
            app.dados.versao.debounce(1000L).collect { agendar(SOSSEGO) }
        }
        // de cinco em cinco minutos, enquanto a app estiver à frente
        ambito.launch {
            while (true) {
                // Every 300000 ms, that is 5 minutes.
                delay(300000L)
                if (aFrente) agendar(0L)
            }
        }
    }

    private val aTrocar = AtomicBoolean(false)

    companion object {
        private const val MAX_DESCER = 20
        private const val MAX_SUBIR = 10
        private const val SOSSEGO = 15000L
    }
}
