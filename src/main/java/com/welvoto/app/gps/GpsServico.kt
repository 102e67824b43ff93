/*
 * A foreground service that streams fused GPS fixes into the application's gps object and posts
 * that object's notifications. iniciar starts it, onStartCommand promotes it to the foreground,
 * and pedirPosicoes then collects gps.poupanca and gps.suspenso, choosing between stopping updates
 * and requesting them at a normal or power-saving rate. Every delivered fix goes to
 * app.gps.leitura on the main thread. The static aCorrer flag tells the companion's atualizar
 * whether the ongoing notification may be refreshed, and the notification's action starts the
 * service with DESLIGAR to hand shutdown to gps.desligar.
 */
package com.welvoto.app.gps

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.welvoto.app.MainActivity
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

/**
 * Serviço em primeiro plano que lê posições GPS e as entrega ao Gps.
 *
 * A cadência da leitura segue os estados de poupança e suspensão publicados
 * pelo próprio Gps.
 */
class GpsServico : Service() {

    /**
     * Binding is not supported, so the service is only controlled through start and stop intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Main dispatcher, the same thread as the location callback, and cancelled in onDestroy.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ritmo: Job? = null
    /**
     * onStartCommand runs again on every start request, so this flag keeps the rate collector and
     * location requests from being set up twice.
     */
    private var aLer = false

    private val cliente by lazy { LocationServices.getFusedLocationProviderClient(this) }

    private val ouvinte = object : LocationCallback() {
        override fun onLocationResult(r: LocationResult) {
            val app = application as WelvotoApp
            // A single result can batch several fixes, and each one is forwarded in order.
            for (p in r.locations) {
                app.gps.leitura(p)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val app = application as WelvotoApp
        // The shutdown intent returns before startForeground, and this instance does not start
        // location updates.
        if (intent?.action == DESLIGAR) {
            app.gps.desligar(this)
            return START_NOT_STICKY
        }
        // Acede à sincronização para que fique inicializada.
        app.sincronizacao
        // Channels have to exist before startForeground posts a notification on CANAL, and vista
        // may still be null here, which makes the channel names fall back to "GPS".
        criarCanais(this, app.gps.vista.value)
        try {
            // startForegroundService requires this call soon after start, and the location type
            // lets the service get fixes while the app is in the background.
            ServiceCompat.startForeground(
                this, ID, notificacao(this, app.gps.vista.value),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } catch (e: Exception) {
            // Sem poder passar a primeiro plano, o serviço termina.
            stopSelf()
            return START_NOT_STICKY
        }
        if (!aLer) pedirPosicoes()
        return START_STICKY // o SO reacende o serviço se o matar por baixo
    }

    private fun pedirPosicoes() {
        val temElevada = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // Only fine location is accepted, and without it aLer stays false, so a later start checks
        // the permission again.
        if (!temElevada) {
            // Sem localização precisa não há leitura: o serviço termina.
            stopSelf()
            return
        }
        aLer = true
        // Set together with aLer so atualizar starts refreshing the ongoing notification only once
        // fixes are being requested.
        aCorrer = true
        val gps = (application as WelvotoApp).gps
        ritmo = ambito.launch {
            // combine only emits after both flows have a value and then emits on every change to
            // either, so each change re-runs the request logic.
            combine(gps.poupanca, gps.suspenso) { poupar, suspenso -> poupar to suspenso }
                .collect { (poupar, suspenso) ->
                    if (suspenso) {
                        // Suspenso: deixa de pedir leituras até o estado mudar.
                        cliente.removeLocationUpdates(ouvinte)
                        Log.d("WelvotoGps", "ritmo: suspenso (o telemóvel do camião regista)")
                    } else {
                        pedir(poupar)
                    }
                }
        }
    }

    /** (Re)pede leituras ao ritmo pedido — também no regresso da suspensão. */
    private fun pedir(poupar: Boolean) {
        // Clears any earlier request for this callback before registering the new rate, and this
        // also resumes updates after a suspension.
        cliente.removeLocationUpdates(ouvinte)
        // Em poupança: a cada 60 s (no mínimo 30 s); senão a cada 10 s (no mínimo 5 s).
        val pedido = if (poupar)
            // The second argument is the desired interval; the minimum interval lets fixes arrive
            // up to twice as often when they are available anyway.
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 60_000)
                .setMinUpdateIntervalMillis(30_000).build()
        else
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000)
                .setMinUpdateIntervalMillis(5_000).build()
        Log.d("WelvotoGps", if (poupar) "ritmo: poupança (60 s)" else "ritmo: normal (10 s)")
        // Delivering on the main looper keeps leitura on the same thread as the rate collector.
        cliente.requestLocationUpdates(pedido, ouvinte, Looper.getMainLooper())
    }

    override fun onDestroy() {
        // Cancelling the collector first stops it from re-registering updates after they are
        // removed below.
        ritmo?.cancel()
        ambito.cancel()
        cliente.removeLocationUpdates(ouvinte)
        aLer = false
        // Cleared so a notification update arriving after destruction does not repost the ongoing
        // notification.
        aCorrer = false
        super.onDestroy()
    }

    companion object {
        private const val CANAL = "gps"
        private const val CANAL_AVISOS = "gps_avisos"
        private const val ID = 1
        private const val DESLIGAR = "desligar"

        // Indica se o serviço está a ler posições.
        @Volatile
        private var aCorrer = false

        fun iniciar(contexto: Context) {
            // The service must then reach startForeground in onStartCommand, or the system stops
            // it.
            ContextCompat.startForegroundService(contexto, Intent(contexto, GpsServico::class.java))
        }

        fun parar(contexto: Context) {
            // Ends in onDestroy, which cancels the collector and location updates.
            contexto.stopService(Intent(contexto, GpsServico::class.java))
        }

        fun atualizar(contexto: Context, v: VistaGps) {
            // aCorrer is volatile because this can be called from outside the service's
            // main-thread flow; when the service is not reading, the update is dropped silently.
            if (!aCorrer || !podeNotificar(contexto)) return
            try {
                // Reuses the foreground notification's ID, so the ongoing notification is replaced
                // in place rather than duplicated.
                NotificationManagerCompat.from(contexto).notify(ID, notificacao(contexto, v))
            } catch (_: Throwable) {
                // Se a permissão foi revogada entretanto, o serviço segue calado.
            }
        }

        /** Notificação de aviso, no canal de avisos. */
        fun avisar(contexto: Context, v: VistaGps, texto: String) {
            if (!podeNotificar(contexto)) return
            criarCanais(contexto, v)
            val n = NotificationCompat.Builder(contexto, CANAL_AVISOS)
                .setSmallIcon(R.drawable.ic_notificacao)
                .setContentTitle(v.titulo)
                .setContentText(texto)
                .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
                .setContentIntent(abrirApp(contexto))
                .setAutoCancel(true)
                .build()
            try {
                // The ID comes from the text, so an identical warning replaces its earlier copy
                // while different texts stack.
                NotificationManagerCompat.from(contexto).notify(texto.hashCode(), n)
            } catch (_: Throwable) {
                // Falha ao notificar: o aviso perde-se.
            }
        }

        /**
         * Notification permission is only a runtime permission from API 33, so older versions
         * always pass.
         */
        private fun podeNotificar(contexto: Context): Boolean =
            ContextCompat.checkSelfPermission(contexto, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU

        /**
         * The ongoing channel is low importance so it stays quiet, and the warning channel is high
         * importance.
         */
        private fun criarCanais(contexto: Context, v: VistaGps?) {
            val gestor = contexto.getSystemService(NotificationManager::class.java)
            gestor.createNotificationChannel(
                NotificationChannel(CANAL, v?.notificacao?.canal ?: "GPS", NotificationManager.IMPORTANCE_LOW)
            )
            gestor.createNotificationChannel(
                NotificationChannel(
                    CANAL_AVISOS,
                    v?.notificacao?.avisos ?: "GPS",
                    NotificationManager.IMPORTANCE_HIGH,
                )
            )
        }

        /**
         * FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every notification
         * that opens the app.
         */
        private fun abrirApp(contexto: Context): PendingIntent =
            PendingIntent.getActivity(
                contexto, 0,
                Intent(contexto, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        /**
         * setOnlyAlertOnce keeps refreshes through atualizar from alerting again, and the action
         * uses request code 1 so it stays separate from the open-app intent.
         */
        private fun notificacao(contexto: Context, v: VistaGps?) =
            NotificationCompat.Builder(contexto, CANAL)
                .setSmallIcon(R.drawable.ic_notificacao)
                .setContentTitle(v?.notificacao?.titulo ?: "GPS")
                .setContentText(v?.notificacao?.texto ?: "")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(abrirApp(contexto))
                .addAction(
                    0, v?.notificacao?.desligar ?: "",
                    PendingIntent.getService(
                        contexto, 1,
                        Intent(contexto, GpsServico::class.java).setAction(DESLIGAR),
                        PendingIntent.FLAG_IMMUTABLE,
                    ),
                )
                .build()
    }
}
