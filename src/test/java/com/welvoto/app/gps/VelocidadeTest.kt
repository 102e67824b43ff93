/*
 * Checks the speedometer reading and the speeding notification against a GpsServico built by
 * Robolectric after the app's velocimetro is switched on. The same fix at 27 m/s is simulated
 * every 7 s of fix time until the reading carries a road limit and notification id 7 exists.
 */
package com.welvoto.app.gps

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import com.welvoto.app.Anfitriao
import com.welvoto.app.WelvotoApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** O velocímetro e o aviso de excesso, com o serviço do GPS a ler posições simuladas. */
@RunWith(RobolectricTestRunner::class)
class VelocidadeTest {
    init { Anfitriao.servidor }

    @Test
    fun oVelocimetroTemOLimiteDaViaEOExcessoAvisa() {
        // The test application is cast to WelvotoApp to reach its velocimetro.
        val app = RuntimeEnvironment.getApplication() as WelvotoApp
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        app.velocimetro.ligar()
        Robolectric.buildService(GpsServico::class.java).create().startCommand(0, 1)
        ShadowLooper.idleMainLooper()
        val notificacoes = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Na Segunda Circular (maxspeed 80), a 97 km/h (o país fica por saber: o Geocoder daqui não responde).
        val t0 = System.currentTimeMillis()
        val fim = t0 + 20_000
        var i = 0
        // Each pass advances the fix time by 7 s (t0, t0 + 7000, ...), idles the main looper,
        // sleeps 300 ms for work on other threads, then idles again; after 20 s it fails, printing
        // the current reading.
        while (app.velocimetro.leitura.value.limite == null || notificacoes.getNotification(7) == null) {
            check(System.currentTimeMillis() < fim) { "sem limite ou sem aviso: ${app.velocimetro.leitura.value}" }
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                time = t0 + 7_000L * i++; elapsedRealtimeNanos = time * 1_000_000
                latitude = 38.7590; longitude = -9.1600; speed = 27f; accuracy = 8f
            })
            ShadowLooper.idleMainLooper()
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
        }
        // 27 m/s is 97.2 km/h, expected as 97 against the way's limit of 80.
        assertEquals(Velocimetro.Leitura(97, 80), app.velocimetro.leitura.value)
        assertEquals("Vai a 97 km/h", shadowOf(notificacoes.getNotification(7)).contentTitle)
    }
}
