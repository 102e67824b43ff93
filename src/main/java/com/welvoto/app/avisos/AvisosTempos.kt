/*
 * Turns the rules output for the current data document into device alarms. agendar asks
 * app.regras.avisos for notices in the profile's language, publishes the screen texts through
 * textos, cancels the alarms whose codes were saved last time, then sets the new ones and saves
 * their codes. It runs again once app.dados.versao has been quiet for 1.5 s, and whenever ligar
 * flips the switch. The saved "codigos" set is the only link between runs.
 */
package com.welvoto.app.avisos

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Liga as regras de avisos aos alarmes do aparelho via AlarmManager.
 */
class AvisosTempos(private val app: WelvotoApp) {

    /**
     * SupervisorJob keeps one failing launch from cancelling the other coroutines in this scope,
     * including the collector started in init.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val prefs = app.getSharedPreferences("welvoto.avisos", Context.MODE_PRIVATE)
    /**
     * Defaults to true, so notices are on until the user turns them off.
     */
    private val _ligados = MutableStateFlow(prefs.getBoolean("ligados", true))
    val ligados: StateFlow<Boolean> = _ligados
    private val _textos = MutableStateFlow<Textos?>(null)
    val textos: StateFlow<Textos?> = _textos

    init {
        // Reage a qualquer mudança nos dados e recalcula, com debounce.
        ambito.launch {
            // A burst of version changes causes one agendar call, 1500 ms after the last change.
            app.dados.versao.debounce(1500).collect { agendar() }
        }
    }

    fun ligar(sim: Boolean) {
        prefs.edit().putBoolean("ligados", sim).apply()
        _ligados.value = sim
        // When switched off, this run still cancels the saved alarms, but validity alarms are set
        // again because that branch does not check ligados.
        ambito.launch { agendar() }
    }

    fun podeNotificar(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /** Alarme exato: no Android 12+ depende de uma concessão do usuário. */
    fun podeExatos(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            app.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()

    suspend fun agendar() {
        val perfil = app.dados.perfil.value
        val lingua = perfil.lingua ?: linguaDoAparelho()
        // If the rules call throws or returns invalid JSON, agendar returns before touching textos
        // or any alarm, so the previous alarms stay.
        val json = runCatching { JSONObject(app.regras.avisos(app.dados.documento(), lingua, System.currentTimeMillis())) }
            .getOrNull() ?: return
        _textos.value = Textos(
            titulo = json.getString("titulo"),
            nota = json.getString("nota"),
            permissao = json.getString("permissao"),
            exatos = json.getString("exatos"),
            autorizar = json.getString("autorizar")
        )

        val alarmes = app.getSystemService(AlarmManager::class.java)
        // Limpa o conjunto anterior antes de regravar.
        for (velho in prefs.getStringSet("codigos", emptySet())!!) {
            // Cancelling matches on request code and intent, not extras, so null texts are enough
            // to find the old PendingIntent.
            alarmes.cancel(intencao(velho.toInt(), null, null, null))
        }
        val agora = mutableSetOf<String>()
        if (_ligados.value && podeNotificar()) {
            // Só agenda os avisos das próximas 36 horas.
            val janela = 36L * 60L * 60L * 1000L
            // 36 h is 129,600,000 ms. Later notices are skipped here and set by a later run. Past
            // times are not filtered.
            val limite = System.currentTimeMillis() + janela
            val avisos = json.getJSONArray("avisos")
            val canal = json.getString("canal")
            for (i in 0 until avisos.length()) {
                val a = avisos.getJSONObject(i)
                if (a.getLong("quando") > limite) continue
                // The code is the hash of chave, so the same key maps to the same PendingIntent on
                // every run. Keys with equal hashes share one alarm.
                val codigo = a.getString("chave").hashCode()
                val pendente = intencao(codigo, a.getString("titulo"), a.getString("texto"), canal)
                // With exact permission, the alarm fires at quando even while idle. Otherwise the
                // system may deliver it up to 10 minutes later.
                if (podeExatos()) alarmes.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, a.getLong("quando"), pendente)
                else alarmes.setWindow(AlarmManager.RTC_WAKEUP, a.getLong("quando"), 10 * 60 * 1000L, pendente)
                agora.add(codigo.toString())
            }
        }

        // Avisos de validades: alarme inexato, com janela de uma hora.
        val validades = json.optJSONObject("validades")
        if (validades != null && podeNotificar()) {
            val lista = validades.getJSONArray("avisos")
            for (i in 0 until lista.length()) {
                val a = lista.getJSONObject(i)
                val codigo = a.getString("chave").hashCode()
                val pendente = intencao(codigo, a.getString("titulo"), a.getString("texto"),
                    validades.getString("canal"), idCanal = "validades")
                // Validity notices have no 36-hour limit.
                alarmes.setWindow(AlarmManager.RTC_WAKEUP, a.getLong("quando"), 60 * 60 * 1000L, pendente)
                agora.add(codigo.toString())
            }
        }

        // The saved set replaces the old one and holds codes from both loops, so the next run
        // cancels all of them.
        prefs.edit().putStringSet("codigos", agora).apply()
    }

    /**
     * FLAG_UPDATE_CURRENT swaps the extras on an existing PendingIntent with the same code, so a
     * rescheduled notice carries its new title and text.
     */
    private fun intencao(codigo: Int, titulo: String?, texto: String?, canal: String?,
                         idCanal: String = "tempos"): PendingIntent =
        PendingIntent.getBroadcast(
            app, codigo,
            Intent(app, AvisoRecetor::class.java)
                .putExtra("codigo", codigo)
                .putExtra("titulo", titulo)
                .putExtra("texto", texto)
                .putExtra("canal", canal)
                .putExtra("idCanal", idCanal),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

    /**
     * These are the texts the screen shows. The value stays null until the first agendar call that
     * parses successfully.
     */
    data class Textos(
        val titulo: String,
        val nota: String,
        val permissao: String,
        val exatos: String,
        val autorizar: String
    )
}
