/*
 * Drives GPS-based automatic tracking end to end under Robolectric, with the Compose activity rule
 * hosting the UI. `ligar` grants permissions and flips the GPS card's switch. It then picks the
 * start intent the app queued for GpsServico and builds the service from it by hand through a
 * ServiceController. Positions go in through the shadow LocationManager, and tests poll the stored
 * document's registos or the shadow NotificationManager until the expected records or prompts
 * appear. Every controller built is kept in a list and destroyed after each test.
 */
package com.welvoto.app.gps

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.esperarQue
import com.welvoto.app.tocar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** O GPS automático pelo ecrã Agora e pelo serviço, com posições simuladas no LocationManager. */
@RunWith(RobolectricTestRunner::class)
class GpsTest {
    /**
     * Each test gets a fresh MainActivity, and `regra.app` and the shared helper extensions are
     * reached through this rule.
     */
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * Touching `Anfitriao.servidor` in the constructor initialises it before JUnit applies the
     * activity rule.
     */
    init { Anfitriao.servidor }

    // Os serviços arrancados acabam com o teste, como o sistema os acabaria (o serviço guarda se está a ler).
    private val servicos = mutableListOf<ServiceController<GpsServico>>()
    /**
     * Runs after every test, failing ones included, destroying each recorded controller in the
     * order it was built.
     */
    @After fun fecharServicos() = servicos.forEach { it.destroy() }

    /**
     * Builds a GPS fix at wall time t whose elapsedRealtimeNanos matches t, with 8 m accuracy;
     * speed is converted from km/h to m/s (72 km/h gives 20 m/s), and a null kmh leaves the fix
     * with no speed at all.
     */
    private fun posicao(t: Long, kmh: Double?, lat: Double = 38.79, lng: Double = -9.10) = Location(LocationManager.GPS_PROVIDER).apply {
        time = t; elapsedRealtimeNanos = t * 1_000_000; latitude = lat; longitude = lng; accuracy = 8f
        if (kmh != null) speed = (kmh / 3.6).toFloat()
    }
    /**
     * Fixes are delivered one at a time, and waiting for idle after each lets the app handle it
     * before the next one arrives.
     */
    private fun simular(vararg p: Location) = p.forEach {
        shadowOf(regra.app.getSystemService(LocationManager::class.java)).simulateLocation(it)
        regra.waitForIdle()
    }

    /**
     * Polls the condition for up to 20 s and fails with "<oQue> não aconteceu" if it never holds.
     */
    private fun ate(oQue: String, condicao: () -> Boolean) = regra.esperarQue("$oQue não aconteceu", 20_000, condicao)

    /**
     * Parses the app's stored document and returns its registos objects in order; a document
     * without the array yields an empty list.
     */
    private fun registos() = JSONObject(regra.app.dados.documento()).optJSONArray("registos").let { a ->
        (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) }
    }

    /** Liga pelo comutador do cartão do GPS (com as autorizações dadas) e arranca o serviço pedido. */
    private fun ligar(): ServiceController<GpsServico> {
        shadowOf(regra.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS)
        regra.esperar("GPS automático")
        // The GPS card's switch is taken to be the last toggleable node; scrolling to it first
        // makes the click land on a visible node.
        regra.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        var pedido: Intent? = null
        // Drains queued started-service intents until one names GpsServico, discarding any others;
        // retried because the start may be queued some time after the click.
        ate("o arranque do serviço") {
            pedido = generateSequence { shadowOf(regra.app).nextStartedService }.firstOrNull { it.component?.className == GpsServico::class.java.name }
            pedido != null
        }
        // The intent the app sent is replayed as the first start command (flags 0, start id 1),
        // and the controller is recorded for teardown.
        return Robolectric.buildService(GpsServico::class.java, pedido).create().startCommand(0, 1).also { servicos += it }
    }

    @Test
    fun ligarArrancaOServicoComANotificacaoEODesligar() {
        val servico = ligar()
        val n = shadowOf(servico.get()).lastForegroundNotification
        assertEquals("GPS automático", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Desligar", n.actions[0].title)
        // Fires the notification's first action by replaying its PendingIntent's saved intent as a
        // second start command, start id 2.
        servico.withIntent(shadowOf(n.actions[0].actionIntent).savedIntent).startCommand(0, 2)
        ate("a paragem do serviço") { shadowOf(regra.app).nextStoppedService?.component?.className == GpsServico::class.java.name }
        regra.esperar("Quando ligado, marca a condução")
    }

    @Test
    fun andarMarcaAConducaoEAParagemPerguntaOQueFaz() {
        regra.documento("""{"perfil":{"nome":"Ana"},"registos":[]}""")
        ligar()
        // Starting 20 minutes in the past keeps every simulated timestamp, the last at t0 + 130 s,
        // earlier than the current time.
        val t0 = System.currentTimeMillis() - 20 * 60_000
        simular(posicao(t0, 72.0), posicao(t0 + 10_000, 72.0))
        ate("a condução marcada") { registos().map { it.getString("tipo") } == listOf("conducao") }
        // Two zero-speed fixes 10 s apart, beginning 120 s after t0, form the stop that prompts
        // the question.
        simular(posicao(t0 + 120_000, 0.0), posicao(t0 + 130_000, 0.0))
        val notificacoes = shadowOf(regra.app.getSystemService(NotificationManager::class.java))
        ate("a pergunta na notificação") {
            notificacoes.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("o que está a fazer?") }
        }
        regra.tocar("Estou a trabalhar")
        ate("a resposta marcada") { registos().map { it.getString("tipo") } == listOf("conducao", "outro_trabalho") }
        // The answered registo is checked to start at the first stationary fix rather than at the
        // moment of the tap.
        assertEquals(t0 + 120_000, registos()[1].getLong("inicio"))   // desde o início da paragem
    }

    @Test
    fun umRegistoMarcadoGanhaONomeDoSitio() {
        shadowOf(regra.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        regra.documento("""{"perfil":{"nome":"Ana"},"registos":[]}""")
        // Only fine location is granted here and no service is started; the single fix carries no
        // speed.
        simular(posicao(System.currentTimeMillis(), null))
        regra.tocar("Outro trabalho")
        regra.esperar("Autoestrada do Norte")
        regra.esperar("© colaboradores do OpenStreetMap")
    }

    @Test
    fun oPerfilAvisaQueOPagamentoAoKmNaoEPermitido() {
        regra.documento("""{"perfil":{"nome":"Ana","pais_contrato":"DE","modelo_pagamento":"km"}}""")
        regra.onNodeWithContentDescription("Perfil").performClick()
        regra.esperar("Fahrpersonalgesetz, § 3")
    }
}
