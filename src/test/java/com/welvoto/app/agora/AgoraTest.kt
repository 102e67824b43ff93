/*
 * Exercises the start screen against documents whose records are placed relative to the current
 * wall-clock time. It covers reading the state and upcoming limits, marking each activity and
 * undoing, correcting a start time through the system date and time pickers, the team driving and
 * passenger service controls, and scheduling and firing time alerts. Records are built as JSON
 * strings by reg and loaded through doc, and results are read back by parsing the app's stored
 * document with dados. Waits go through ate, which advances both real time and the main looper.
 */
package com.welvoto.app.agora

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.avisos.AvisoRecetor
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import com.welvoto.app.ui.agora.AgoraModelo
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** O ecrã Agora (o do arranque), com registos contados a partir de agora. Na largura por omissão (320dp): mais
 *  larga, a janela de corrigir (um campo de texto num diálogo) nunca fica parada no Robolectric (robolectric#8460). */
@RunWith(RobolectricTestRunner::class)
class AgoraTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * Taken once per test instance, so every record offset and every expected alarm time is
     * measured from the same instant; H is one hour in milliseconds.
     */
    private val agora = System.currentTimeMillis()
    private val H = 3_600_000L
    /**
     * fim is interpolated as it is, so a null end is written as the JSON literal null, which marks
     * the record still running.
     */
    private fun reg(id: String, tipo: String, ini: Long, fim: Long?) = """{"id":"$id","tipo":"$tipo","inicio":$ini,"fim":$fim}"""
    /**
     * perfil defaults to a profile holding only a name; callers pass another object to set fields
     * such as the transport type.
     */
    private fun doc(vararg regs: String, perfil: String = """{"nome":"Ana"}""") =
        regra.documento("""{"perfil":$perfil,"registos":[${regs.joinToString(",")}]}""")
    private fun dados() = JSONObject(regra.app.dados.documento())

    /** Espera (em tempo real, com o relógio do Android a andar) até [cond] ser verdade. */
    private fun ate(o: String, cond: () -> Boolean) {
        val fim = System.currentTimeMillis() + 20_000
        while (!cond()) {
            // Fails with the message o after 20 seconds of real time.
            check(System.currentTimeMillis() < fim) { o }
            Thread.sleep(100)
            // Each pass also idles the main looper by 100 ms, so delayed posts on the paused
            // Robolectric clock get to run while real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            regra.waitForIdle()
        }
    }

    /** Toca na tecla (não no texto do estado) com este nome, mesmo que o aviso de baixo a tape. */
    private fun tecla(texto: String) {
        regra.esperar(texto)
        // The label also appears as plain state text, so only clickable nodes match, and the click
        // is sent as a semantics action rather than a touch, which still reaches a key covered by
        // another element.
        regra.onAllNodes(hasText(texto) and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        regra.waitForIdle()
    }

    @Test
    fun mostraOEstadoEOsLimitesSeguintes() {
        // A 12-hour rest followed by four hours of driving still running, which leaves part of the
        // 4 h 30 continuous allowance.
        doc(reg("a", "repouso", agora - 16 * H, agora - 4 * H), reg("b", "conducao", agora - 4 * H, null))
        regra.esperar("Pode conduzir até à pausa")
        regra.esperar("Atenção")                                   // a pausa daqui a 30 min
        regra.esperar("para as 4 h 30 de condução seguida")
        listOf("Condução hoje", "de 10 h 00", "A seguir", "Pausa de 45 min (ou 15 + 30)", "Fim da condução diária (10 h 00)",
            "Começar o repouso diário de 11 h").forEach { regra.esperar(it) }
    }

    @Test
    fun marcaCadaAtividadeEDesfaz() {
        regra.esperar("Sem atividade marcada")
        // The last one marked is rest, so after undo the previous record, the break, must be last
        // again.
        for (t in listOf("Condução", "Outro trabalho", "Disponibilidade", "Pausa", "Repouso")) {
            tecla(t)
            regra.esperar("Marcado: $t, às")
        }
        // Reads the stored document on every call, so the poll below sees saves that land after
        // the click.
        fun ultimo() = dados().getJSONArray("registos").let { it.getJSONObject(it.length() - 1).getString("tipo") }
        assertEquals("repouso", ultimo())
        regra.tocar("Desfazer")
        // The undo is saved asynchronously, so the test polls instead of asserting at once.
        ate("o desfazer não repôs a pausa") { ultimo() == "pausa" }
    }

    @Test
    fun corrigeOInicioEAvisaForaDoIntervalo() {
        // A break from three to two hours ago, then driving since; a new driving start four hours
        // ago lies before the break and must be refused.
        doc(reg("a", "pausa", agora - 3 * H, agora - 2 * H), reg("b", "conducao", agora - 2 * H, null))
        fun escolher(ms: Long) {
            // The pickers work in local calendar fields, so the instant is converted in the device
            // zone; DatePickerDialog months are zero-based, hence the minus one.
            val q = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
            regra.onNode(hasText("Indique a hora certa", substring = true) and hasClickAction()).performClick()
            regra.waitForIdle()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                updateDate(q.year, q.monthValue - 1, q.dayOfMonth); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            // Idling lets the time dialog, opened once the date is confirmed, appear before it is
            // fetched as the latest dialog.
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
                updateTime(q.hour, q.minute); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            regra.waitForIdle()
        }
        regra.tocar("Corrigir a hora de início")
        escolher(agora - 4 * H)                                    // antes do início da pausa
        regra.tocar("Guardar")
        regra.esperar("Escolha uma hora entre")
        // Two and a half hours ago, truncated to a whole minute since the pickers only set hour
        // and minute; e.g. 10:47:30 becomes 10:47:00.
        val novo = (agora - 150 * 60_000) / 60_000 * 60_000
        escolher(novo)
        val modelo = ViewModelProvider(regra.activity)[AgoraModelo::class.java]
        // Compared by identity below, so any new view object counts as a refresh even when its
        // content is equal.
        val antes = modelo.vista
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))   // o Agora refresca com a janela aberta
        ate("o Agora não refrescou") { modelo.vista !== antes }
        regra.tocar("Guardar")
        // Moving the driving start also moves the end of the preceding break, so both records must
        // hold the same minute.
        ate("a hora não mudou") { dados().getJSONArray("registos").getJSONObject(1).getLong("inicio") == novo }
        assertEquals(novo, dados().getJSONArray("registos").getJSONObject(0).getLong("fim"))
    }

    @Test
    fun conducaoEmEquipaEServicoDePassageiros() {
        doc(reg("a", "conducao", agora - H, null), perfil = """{"nome":"Ana","tipo_transporte":"passageiros_ocasional"}""")
        regra.tocar("Linha regular")
        // servicos may be absent before the change, so optJSONArray and safe calls turn a missing
        // array into a failed poll rather than an exception.
        ate("o serviço não mudou") { dados().optJSONArray("servicos")?.getJSONObject(0)?.getString("tipo") == "passageiros_regular" }
        val comutador = regra.onAllNodes(isToggleable()).onFirst()       // o da condução em equipa vem antes do do GPS
        regra.esperar("Dois condutores a bordo")
        comutador.performScrollTo().performClick()
        // Both the saved profile flag and the on-screen switch must be on; assertIsOn throws while
        // it is off, so runCatching turns it into a condition.
        ate("a equipa não ligou") { dados().getJSONObject("perfil").optBoolean("em_dupla") && runCatching { comutador.assertIsOn() }.isSuccess }
    }

    @Test
    fun osAvisosDosTemposAgendamEChegam() {
        regra.esperar("Sem atividade marcada")
        // ligados pelo perfil: o sistema pede a autorização e, dada, o interruptor fica ligado logo
        regra.onNodeWithContentDescription("Perfil").performClick()
        val nome = regra.onNodeWithText("Avisos de tempos").performScrollTo().fetchSemanticsNode().boundsInRoot
        // Picks the toggle whose centre lies vertically within the bounds of the alerts label,
        // i.e. the switch on that row.
        val comutador = regra.onNode(isToggleable() and SemanticsMatcher("na linha dos avisos") { it.boundsInRoot.center.y in nome.top..nome.bottom })
        comutador.performClick()
        val pedido = shadowOf(regra.activity).lastRequestedPermission
        shadowOf(regra.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // No permission dialog is shown here, so the test grants POST_NOTIFICATIONS itself and
        // delivers the result with the request code the activity used.
        regra.activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        comutador.assertIsOn()
        regra.esperar("Para os avisos chegarem à hora certa")
        // One hour of driving after a 12-hour rest: the 4 h 30 of continuous driving ends 3 h 30
        // from now, so the first alert falls at 3 h 15.
        doc(reg("a", "repouso", agora - 13 * H, agora - H), reg("b", "conducao", agora - H, null))
        val alarmes = shadowOf(regra.app.getSystemService(AlarmManager::class.java))
        // Only alarms whose pending intent targets AvisoRecetor count, ignoring any other
        // scheduled alarms.
        fun nossos() = alarmes.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == AvisoRecetor::class.java.name }
        ate("nenhum aviso agendado") { nossos().isNotEmpty() }
        val primeiro = nossos().minBy { it.triggerAtMs }
        assertEquals(agora + 3 * H + 15 * 60_000, primeiro.triggerAtMs)   // 15 min antes das 4 h 30 de condução
        // Sending the earliest alarm's intent and idling lets the receiver post its notification;
        // single fails on zero or several notifications.
        primeiro.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(regra.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Pausa de 45 min (ou 15 + 30)", shadowOf(n).contentTitle)
        assertEquals(true, shadowOf(n).contentText.startsWith("Daqui a 0 h 15"))
    }
}
