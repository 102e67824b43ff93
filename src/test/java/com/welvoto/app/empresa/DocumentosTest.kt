/*
 * Covers the documents area in four tests. The first sets a validity date in a DatePickerDialog
 * and checks the reminder alarm that follows. The second picks a file through a content URI and
 * checks that it is copied into app storage. The third covers the status levels by days remaining,
 * and the last when the document window asks to read attached photos on open. The UI tests use
 * Robolectric shadows to confirm the date, list scheduled alarms, supply file bytes and deliver
 * activity results; the rule tests call Regras.tc and parse its JSON.
 */
package com.welvoto.app.empresa

import com.welvoto.app.clicar
import com.welvoto.app.escrever
import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDate
import java.time.ZoneId

/** Os Documentos: a validade de um documento, o seu aviso, e o arquivo com um ficheiro. */
@RunWith(RobolectricTestRunner::class)
class DocumentosTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * Epoch millis of day d at hour h in the JVM's default zone. For example, ms(d, 9) is 09:00
     * local time on d.
     */
    private fun ms(d: LocalDate, h: Int = 0) = d.atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun aValidadeNoCartaoEOAvisoAgendado() {
        regra.documento("{}")
        regra.abrirMenu("Documentos")
        regra.clicar("Cartão de condutor")
        val validade = LocalDate.now().plusDays(20)
        // The node must be clickable as well as carry the label, so the tap opens the picker
        // rather than hitting a plain text.
        regra.onNode(hasText("Válido até") and hasClickAction()).performClick()
        regra.waitForIdle()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePickerDialog months are zero-based, hence monthValue − 1. The positive button
            // then confirms the chosen date.
            updateDate(validade.year, validade.monthValue - 1, validade.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the main looper runs the callbacks the dialog posted, so the date is in place
        // before Guardar is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        regra.clicar("Guardar")
        regra.esperar("Faltam 20 dias")
        // O aviso da validade: uma semana antes, às 9 h.
        shadowOf(regra.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the notification permission granted, agendar is run directly. The shadow
        // AlarmManager's scheduled list must then hold one alarm at 09:00, seven days before the
        // validity date.
        runBlocking { regra.app.avisos.agendar() }
        val alarmes = shadowOf(regra.app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarmes.any { it.triggerAtTime == ms(validade.minusDays(7), 9) })
    }

    @Test
    fun oArquivoGuardaUmFicheiro() {
        val uri = Uri.parse("content://teste/contrato.pdf")
        // Registers bytes for this URI, so a read through the activity's ContentResolver returns
        // this PDF text.
        shadowOf(regra.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream("%PDF-1.4 contrato".toByteArray()))
        regra.documento("{}")
        regra.abrirMenu("Documentos")
        regra.clicar("Juntar ao arquivo")
        regra.clicar("Ficheiro")
        // The picker launched for a result is answered straight away with RESULT_OK and the URI as
        // its data, as a user's choice would be.
        val pedido = shadowOf(regra.activity).nextStartedActivityForResult
        shadowOf(regra.activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(uri))
        regra.esperar("foto.jpg")                     // o fornecedor não diz o nome: fica o de omissão
        regra.escrever("Título", "Contrato de trabalho")
        regra.clicar("Guardar")
        regra.esperar("Contrato de trabalho")
        // The first archive entry's first attachment id names the file under filesDir/anexos, and
        // its text must equal the registered bytes.
        val ficha = JSONObject(regra.app.dados.documento()).getJSONArray("arquivo").getJSONObject(0).getJSONArray("anexos").getJSONObject(0)
        assertEquals("%PDF-1.4 contrato", File(regra.app.filesDir, "anexos/" + ficha.getString("id")).readText())
    }

    @Test
    fun osNiveisPelosDiasQueFaltam() {
        val hoje = LocalDate.now()
        // The offsets −1, 0, 30, 31, 90 and 91 days sit on each side of the limits. The expected
        // list maps −1 to caducado, 0 and 30 to urgente, 31 and 90 to a_chegar, and 91 to ok. Each
        // entry gets its own tipo, outro_i.
        val docs = listOf(-1L, 0L, 30L, 31L, 90L, 91L).mapIndexed { i, n ->
            """{"id":"d$i","tipo":"outro_$i","nome":"D$i","validade":"${hoje.plusDays(n)}"}"""
        }
        val v = runBlocking {
            // The clock is noon today, so the offsets count from today.
            Regras(RuntimeEnvironment.getApplication()).tc("pt", "documentos", """{"documentos":[${docs.joinToString(",")}]}""", ms(hoje, 12))
        }
        val itens = JSONObject(v).getJSONObject("validades").getJSONArray("itens")
        // Only the entries whose tipo starts with outro are kept, so any other item in the result
        // does not affect the order compared.
        val estados = (0 until itens.length()).map { itens.getJSONObject(it) }.filter { it.getString("tipo").startsWith("outro") }
            .map { it.getString("estado") }
        assertEquals(listOf("caducado", "urgente", "urgente", "a_chegar", "a_chegar", "ok"), estados)
    }

    /** A janela lê as fotos ao abrir só quando a leitura pode pôr uma data que falta. */
    @Test
    fun leAoAbrirSoQuandoFaltaAData() = runBlocking {
        val foto = """{"id":"f1","nome":"frente.jpg"}"""
        // Wraps the given entries in a documentos array and asks for the window of the given tipo
        // with clock 0, then parses the JSON answer.
        suspend fun janela(tipo: String, vararg docs: String) = JSONObject(Regras(RuntimeEnvironment.getApplication())
            .tc("pt", "janelaDocumento", """{"documentos":[${docs.joinToString(",")}]}""", tipo, 0L))
        // A condutor card with a photo but no validade reads on open; once a validade is present
        // it does not.
        assertEquals(true, janela("cartao_condutor", """{"tipo":"cartao_condutor","anexos":[$foto]}""").getBoolean("lerAoAbrir"))
        assertEquals(false, janela("cartao_condutor", """{"tipo":"cartao_condutor","validade":"2030-01-01","anexos":[$foto]}""").getBoolean("lerAoAbrir"))
        val cam = janela("cam", """{"tipo":"carta","anexos":[$foto]}""")           // a carta sem o código 95: lê-se a foto dela
        assertEquals(true, cam.getBoolean("lerAoAbrir"))
        // For cam, a carta without codigo95 reads on open, and daCarta lists that carta's photo
        // f1. With codigo95 set, it does not read.
        assertEquals("f1", cam.getJSONArray("daCarta").getJSONObject(0).getString("id"))
        assertEquals(false, janela("cam", """{"tipo":"carta","codigo95":"2030-01-01","anexos":[$foto]}""").getBoolean("lerAoAbrir"))
    }
}
