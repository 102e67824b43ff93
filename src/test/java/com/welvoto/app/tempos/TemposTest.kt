/*
 * Exercises the Tempos and Semana screens through MainActivity's Compose UI. Each test loads a
 * document of activity records placed on days before today or hours before now. doc() writes that
 * document with a fixed profile, escolher() drives the Android date and time dialogs that form
 * fields open, and nada() waits for text to leave the screen while moving the Compose clock. The
 * tests cover the day view and its navigation; creating, validating, editing, deleting and
 * restoring a record; marking a range of holiday days; and the weekly rest question on Semana.
 */
package com.welvoto.app.tempos

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Os ecrãs Tempos e Semana (na barra de baixo), com os registos em dias passados, para não dependerem da hora. */
@RunWith(RobolectricTestRunner::class)
class TemposTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * This is read once, when the test instance is built. All day arithmetic in the tests is
     * relative to it and to the default time zone that ms() uses.
     */
    private val hoje = LocalDate.now()
    private fun ms(dia: LocalDate, h: Int, m: Int = 0) = dia.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * Values are pasted into the JSON text unescaped, so ids and types must not contain quotes.
     */
    private fun reg(id: String, tipo: String, ini: Long, fim: Long) = """{"id":"$id","tipo":"$tipo","inicio":$ini,"fim":$fim}"""
    /**
     * Every document carries a profile named Ana alongside the records.
     */
    private fun doc(vararg regs: String) = regra.documento("""{"perfil":{"nome":"Ana"},"registos":[${regs.joinToString(",")}]}""")

    /** Toca num campo de data (e hora) da janela e escolhe no seletor do Android. */
    private fun escolher(rotulo: String, quando: LocalDateTime, comHora: Boolean = true) {
        // Requiring a click action picks the field itself rather than a plain text node with the
        // same label.
        regra.onNode(hasText(rotulo) and hasClickAction()).performClick()
        regra.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog takes a zero-based month, so July, with monthValue 7, is passed as
            // 6.
            updateDate(quando.year, quando.monthValue - 1, quando.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Running the main looper lets the positive click's work finish, so that for a time field
        // the TimePickerDialog is already shown when it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        // Date-only fields open no time dialog, and comHora = false skips this step.
        if (comHora) (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(quando.hour, quando.minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        regra.waitForIdle()
    }

    /** Espera até não haver nenhum nó com este texto. */
    private fun nada(texto: String, substring: Boolean = false) {
        val fim = System.currentTimeMillis() + 20_000
        // The unmerged tree is searched so that text inside a merged node is still found.
        while (regra.onAllNodes(hasText(texto, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()) {
            check(System.currentTimeMillis() < fim) { "«$texto» não saiu" }
            Thread.sleep(100)
            // The Compose clock is advanced along with the wall-clock sleep so that time-driven UI
            // moves on between checks.
            regra.mainClock.advanceTimeBy(100)
            regra.waitForIdle()
        }
    }

    @Test
    fun oDiaComAFitaAListaOsLimitesEOutrosDias() {
        val ontem = hoje.minusDays(1)
        // The two four-hour driving blocks give the 8 h 00 total. The 15 minutes between the
        // break's end at 10:45 and 11:00 form the empty span checked below.
        doc(reg("a", "conducao", ms(ontem, 6), ms(ontem, 10)), reg("b", "pausa", ms(ontem, 10), ms(ontem, 10, 45)),
            reg("c", "conducao", ms(ontem, 11), ms(ontem, 15)))
        regra.abrirMenu("Tempos")
        regra.esperar("Condução na semana")
        regra.esperar("Repousos")
        // ‹ moves one day back, from today to yesterday.
        regra.tocar("‹")
        regra.esperar("Ontem")
        regra.esperar("Condução 8 h 00")
        regra.esperar("10:45 – 11:00")                 // o espaço sem registo, para preencher
        // The timeline bar of the first record is found by its content description, which joins
        // the activity, the hours and the duration.
        assertTrue(regra.onAllNodes(hasContentDescription("Condução · 06:00 – 10:00 · 4 h 00")).fetchSemanticsNodes().isNotEmpty())
        regra.tocar("Voltar a hoje")
        regra.esperar("Hoje", substring = false)
        // Back on today, the return button must disappear.
        nada("Voltar a hoje")
    }

    @Test
    fun criarEditarEApagarUmRegistoComOsErros() {
        val ontem = hoje.minusDays(1)
        doc(reg("a", "outro_trabalho", ms(ontem, 12, 30), ms(ontem, 13)))
        regra.abrirMenu("Tempos")
        regra.tocar("‹")
        regra.esperar("Ontem")
        // The new record's default end of 12:45 falls after the existing record's 12:30 start,
        // which causes the overlap error on the first attempt.
        regra.tocar("Adicionar registo")               // num dia passado: 12:00–12:45
        regra.esperar("Novo registo", prazo = 60_000)
        regra.tocar("Adicionar")
        regra.esperar("O fim fica por cima do registo seguinte (Outro trabalho, desde 12:30)")
        // Moving the end to tomorrow gives the future-time error instead.
        escolher("Fim", hoje.plusDays(1).atTime(12, 0))
        regra.tocar("Adicionar")
        regra.esperar("A hora não pode ficar no futuro")
        // An end of 11:00 lies before the 12:00 start.
        escolher("Fim", ontem.atTime(11, 0))
        regra.tocar("Adicionar")
        regra.esperar("O fim tem de ficar depois do início")
        // An end of 12:20 falls before 12:30, so the record is added as 20 minutes, shown in the
        // short row tapped next.
        escolher("Fim", ontem.atTime(12, 20))
        regra.tocar("Adicionar")
        regra.tocar("0 h 20 · 12:00 – 12:20")        // uma linha curta: duração e horas juntas
        regra.esperar("Editar registo")
        regra.onNode(hasText("Atividade") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        regra.tocar("Disponibilidade")
        regra.tocar("Guardar")
        regra.tocar("0 h 20 · 12:00 – 12:20")
        regra.tocar("Apagar registo")
        // Deleting takes a second tap on the confirmation label.
        regra.tocar("Tocar de novo para apagar")
        regra.esperar("Apagado: Disponibilidade, 12:00 – 12:20")
        nada("0 h 20 · 12:00 – 12:20")
        // Desfazer brings the deleted record back, and its row must reappear.
        regra.tocar("Desfazer")
        regra.esperar("0 h 20 · 12:00 – 12:20", substring = false)
    }

    @Test
    fun feriasEmVariosDiasPreenchemOsVazios() {
        doc()
        regra.abrirMenu("Tempos")
        regra.tocar("‹")
        regra.esperar("Ontem")
        regra.tocar("‹")
        // The day before yesterday has no relative label, so it is found by its date, written
        // day/month/year with zero-padded day and month.
        regra.esperar(hoje.minusDays(2).let { "%02d/%02d/%d".format(it.dayOfMonth, it.monthValue, it.year) })
        regra.tocar("Marcar o tipo de dia")
        regra.esperar("Tipo de dia", prazo = 60_000)
        regra.onNode(hasText("Tipo") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        regra.tocar("Férias")
        // Holidays from the day before yesterday until yesterday give the 2 days in the message
        // below. Only a date is chosen here.
        escolher("Até", hoje.minusDays(1).atStartOfDay(), comHora = false)
        regra.esperar("sem registo nestes dias")
        regra.tocar("Guardar")
        regra.esperar("Férias: 2 dias Os espaços vazios ficaram como repouso.")
        // › moves one day forward to yesterday, which must show both Férias and the rest that
        // filled its empty time.
        regra.tocar("›")
        regra.esperar("Ontem")
        regra.esperar("Férias", substring = false)
        regra.esperar("Repouso", substring = false)
    }

    @Test
    fun aSemanaEAPerguntaDoRepousoSemanal() {
        // 10 h de condução, 14 h de repouso, 4 h de condução e 12 h de repouso até agora; antes, nada
        val h = 3_600_000L
        // Times are measured back from the real clock, so the last record ends 12 hours before the
        // test runs.
        val agora = System.currentTimeMillis()
        doc(reg("a", "conducao", agora - 40 * h, agora - 30 * h), reg("b", "conducao", agora - 16 * h, agora - 12 * h))
        regra.abrirMenu("Semana")
        // The 14 h rest splits the two driving blocks into two working days, and the first day's
        // 10 h of driving makes it an extended day.
        regra.esperar("Jornada 2")
        regra.esperar("dia alargado a 10 h")
        regra.esperar("Dias de 10 h")
        regra.esperar("fez um repouso semanal?")
        // Answering Sim replaces the question with the deadline for starting the weekly rest, and
        // nada() then checks that the question is gone.
        regra.tocar("Sim")
        regra.esperar("Repouso semanal: começar até", prazo = 60_000)
        nada("fez um repouso semanal?", substring = true)
    }
}
