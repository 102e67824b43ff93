/*
 * Warns the driver with a high-priority notification when GPS speed stays at or above a user-set
 * limit for too long. Each fix passed to leitura drives a small state machine: a window above the
 * threshold, a window below a lower threshold, and a count of warnings for the current excess. The
 * enabled flag and the limit are kept in SharedPreferences and exposed as StateFlows, and leitura
 * reads their current values on every fix.
 */
package com.welvoto.app.gps

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.welvoto.app.MainActivity
import com.welvoto.app.R

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Aviso de excesso de velocidade.
 *
 * Regras:
 *  - só avalia com velocidade conhecida e fix com precisão até 30 m;
 *  - o limite autorizado é definido pelo condutor (30 a 130 km/h, por omissão 90);
 *  - tolerância de 2 km/h abaixo do autorizado para o limiar;
 *  - tem de se manter acima do limiar 20 segundos para o primeiro aviso e
 *    45 segundos para o segundo; para se poder avisar outra vez tem de ficar
 *    mais 2 km/h abaixo do limiar durante 10 segundos seguidos
 *    (anti-oscilação) — até dois avisos por excesso;
 *  - desligável nas definições (por omissão ligado).
 */
class AvisoVelocidade(private val contexto: Context) {

    /**
     * Both settings are read once here to seed the flows, and ligar and definirAutorizada later
     * write to the preferences and to the flows.
     */
    private val prefs = contexto.getSharedPreferences("welvoto.velocidade", Context.MODE_PRIVATE)

    private val _ligado = MutableStateFlow(prefs.getBoolean("ligado", true))
    val ligado: StateFlow<Boolean> = _ligado

    /** Limite autorizado em km/h. */
    private val _autorizada = MutableStateFlow(prefs.getInt("autorizada", 90))
    val autorizada: StateFlow<Int> = _autorizada

    /**
     * Readings are ignored while disabled, but the window state is kept, so an excess already
     * under way resumes its count when this is turned back on.
     */
    fun ligar(sim: Boolean) {
        prefs.edit().putBoolean("ligado", sim).apply()
        _ligado.value = sim
    }

    fun definirAutorizada(kmh: Int) {
        // Out-of-range input is clamped rather than rejected, so 150 is stored as 130 and 10 as
        // 30.
        val k = kmh.coerceIn(30, 130)
        prefs.edit().putInt("autorizada", k).apply()
        _autorizada.value = k
    }

    /**
     * This state is not synchronized, so leitura must be called from a single thread.
     */
    private var acimaDesde: Long? = null   // início da janela acima do limiar
    private var abaixoDesde: Long? = null  // início da janela abaixo do limiar
    private var avisos = 0                 // 0, 1 ou 2 avisos para este excesso

    fun leitura(p: Location) {
        // A fix with an accuracy of exactly 30 m is still evaluated; any looser fix, or one
        // without speed, leaves all the window state untouched.
        if (!_ligado.value || !p.hasSpeed() || !p.hasAccuracy() || p.accuracy > 30f) return
        // Location speed is in m/s: 25 m/s × 3.6 = 90 km/h, which with the default limit of 90
        // gives a threshold of 88 and counts as above.
        val kmh = p.speed * 3.6
        val limiar = _autorizada.value - 2 // tolerância de 2 km/h
        // The windows are timed from fix timestamps, not from the device clock.
        val agora = p.time
        if (kmh >= limiar) {
            abaixoDesde = null
            // A short dip below the threshold does not restart the window, because acimaDesde is
            // only cleared after 10 s of a clean stretch below.
            val inicio = acimaDesde ?: agora.also { acimaDesde = it }
            // Integer division truncates, so 19 999 ms counts as 19 s and does not yet trigger the
            // first warning.
            val segundos = ((agora - inicio) / 1000).toInt()
            // Excesso sustentado 20 s: um aviso; aos 45 s ainda acima → um segundo aviso.
            val devidoAviso = (avisos == 0 && segundos >= 20) || (avisos == 1 && segundos >= 45)
            // Once avisos reaches 2, no further warning is sent until the reset below clears it.
            if (devidoAviso) {
                // The count goes up before notifying, so a notification that fails still uses up
                // one of the two warnings.
                avisos++
                avisar(kmh.toInt(), limiar, segundos)
            }
        } else if (kmh < limiar - 2) {
            // Speeds between limiar − 2 and limiar (86 to 88 km/h with the default limit) match
            // neither branch, so they neither start nor clear either window.
            val abaixo = abaixoDesde ?: agora.also { abaixoDesde = it }
            if (agora - abaixo >= 10_000) { // 10 s seguidos abaixo: janela limpa
                acimaDesde = null
                avisos = 0
            }
        }
    }

    /**
     * The channel is created on every warning, which is harmless because Android does not
     * duplicate an existing channel ID.
     */
    private fun avisar(kmh: Int, limiar: Int, segundos: Int) {
        val gestor = contexto.getSystemService(NotificationManager::class.java)
        gestor.createNotificationChannel(
            NotificationChannel(
                CANAL,
                contexto.getString(R.string.velocidade_canal),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 400, 200, 400)
            }
        )
        // The format arguments go in the order threshold, seconds above it, authorised limit.
        val texto = contexto.getString(R.string.velocidade_texto, limiar, segundos, _autorizada.value)
        val n = NotificationCompat.Builder(contexto, CANAL)
            .setSmallIcon(R.drawable.ic_alerta)
            .setContentTitle(contexto.getString(R.string.velocidade_titulo, kmh))
            .setContentText(texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setTimeoutAfter(60_000)
            .setContentIntent(
                PendingIntent.getActivity(
                    contexto, 0,
                    Intent(contexto, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
            .build()
        try {
            // The fixed ID means the second warning replaces the first instead of stacking.
            NotificationManagerCompat.from(contexto).notify(ID, n)
        } catch (_: Throwable) {
            // Falha ao notificar (por exemplo, sem permissão): ignora-se.
        }
    }

    companion object {
        private const val ID = 7
        private const val CANAL = "velocidade"
    }
}
