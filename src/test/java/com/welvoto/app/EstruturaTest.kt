/*
 * Robolectric screen tests that open MainActivity on a 360×640 dp xhdpi phone and drive it with
 * the Regra helpers. The tests check the opening screen, navigation to every menu, profile
 * validation and its saved dados.json, a broadcast that becomes a notification, and the
 * home-screen widget's text. Helpers and loops wait in real time because the engine answers on
 * another thread.
 */
package com.welvoto.app

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.welvoto.app.avisos.AvisoRecetor
import com.welvoto.app.ui.Menu
import com.welvoto.app.ui.Visivel
import com.welvoto.app.widget.WidgetFornecedor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EstruturaTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Test
    fun abreNoAgoraComAsBarras() {
        regra.esperar("Sem atividade marcada")
        listOf("Agora", "Semana", "Tempos", "Viagem", "Mais").forEach { regra.esperar(it, substring = false) }
        regra.onNodeWithContentDescription("Perfil").assertExists()
    }

    @Test
    fun cadaMenuAbreOSeuEcra() {
        // A Empresa só existe para quem trabalha por conta própria.
        regra.app.dados.guardarPerfil(regra.app.dados.perfil.value.copy(autonomo = true))
        for (m in Menu.entries.reversed()) {
            val nome = regra.activity.getString(m.nome)
            regra.abrirMenu(nome)
            regra.waitForIdle()
            // Opening by the localized name must leave Visivel.menu at that same entry.
            assertEquals(m, Visivel.menu.value)
        }
    }

    @Test
    fun perfilGuardaUmCampoERecusaUmValorMau() {
        regra.onNodeWithContentDescription("Perfil").performClick()
        regra.escrever("Nome", "Ana Lopes")
        regra.tocar("Como lhe pagam")
        // ultimo picks the last node with this text, the option in the open list rather than any
        // earlier one.
        regra.tocar("Ordenado fixo", ultimo = true)
        // "12x" is not a number, so saving must be refused with the message below; 1250 is then
        // accepted.
        regra.escrever("Ordenado mensal (€)", "12x")
        regra.tocar("Guardar")
        regra.esperar("Há um valor em falta ou inválido")
        regra.escrever("Ordenado mensal (€)", "1250")
        regra.tocar("Guardar")
        // The check reads the stored file directly, so it proves the values were persisted and not
        // only shown.
        val perfil = JSONObject(File(regra.activity.filesDir, "dados.json").readText()).getJSONObject("perfil")
        assertEquals("Ana Lopes", perfil.getString("nome"))
        assertEquals(1250.0, perfil.getDouble("ordenado"), 0.0)
    }

    @Test
    fun umAvisoChegaComoNotificacao() {
        // Notification permission is granted first so the receiver can post.
        shadowOf(regra.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        regra.app.sendBroadcast(Intent(regra.app, AvisoRecetor::class.java)
            .putExtra("codigo", 3).putExtra("titulo", "Pausa daqui a 15 min").putExtra("texto", "Pare até às 12:30.")
            .putExtra("canal", "Avisos de tempos").putExtra("idCanal", "tempos"))
        // The broadcast is delivered only once the main looper runs.
        ShadowLooper.idleMainLooper()
        val avisos = regra.app.getSystemService(NotificationManager::class.java)
        assertEquals("Avisos de tempos", avisos.getNotificationChannel("tempos").name)
        // The notification is looked up by id 3, the "codigo" extra.
        assertEquals("Pausa daqui a 15 min", shadowOf(shadowOf(avisos).getNotification(3)).contentTitle)
    }

    @Test
    fun oWidgetMostraOEstadoDeAgora() {
        val gestor = shadowOf(AppWidgetManager.getInstance(regra.app))
        // Creating the widget calls WidgetFornecedor.onUpdate, which starts WidgetTempos following
        // and drawing on the main dispatcher.
        val id = gestor.createWidget(WidgetFornecedor::class.java, R.layout.widget_tempos)
        val fim = System.currentTimeMillis() + 20_000
        fun estado() = gestor.getViewFor(id).findViewById<TextView>(R.id.widget_estado).text.toString()
        // The loop idles the main looper for up to 20 s, until the drawn state text appears.
        while (estado() != "Sem atividade marcada" && System.currentTimeMillis() < fim) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
        assertEquals("Sem atividade marcada", estado())
    }
}
