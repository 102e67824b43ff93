/*
 * Drives the tacograph tool end to end in Robolectric against a Tacografo device, which registers
 * itself in the Bluetooth shadows through a scan result and answers the card download with the
 * .ddd bytes it is given. ligar() builds that device and walks the UI until the connection is
 * ready. descarregar() builds on ligar() to download the card and return the one file left in the
 * export folder. Each test then checks a different use of the result: sharing it, importing it
 * into Tempos, or closing the connection when the activity is recreated.
 */
package com.welvoto.app.tacografo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.esquecerPastasPartilhadas
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.tacografo.CartaoDoTacografoTest.Companion.DIA
import com.welvoto.app.tacografo.CartaoDoTacografoTest.Companion.ddd
import com.welvoto.app.tacografo.CartaoDoTacografoTest.Companion.m
import com.welvoto.app.tocar
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A ferramenta do tacógrafo (perfil, só em DEBUG): descarrega o cartão do tacógrafo substituto e partilha-o. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class TacografoEcraTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /** Ontem: conduz das 8 às 10. */
    private val cartao = (System.currentTimeMillis() / DIA * DIA - DIA).let { ontem ->
        ddd("SILVA", "JOAO", listOf(ontem to listOf(m(0, 0), m(3, 480), m(0, 600))), System.currentTimeMillis())
    }

    /** Perfil → Ferramenta do tacógrafo → Procurar → o aparelho; devolve o tacógrafo, já ligado. */
    private fun ligar(): Tacografo = with(regra) {
        // The device must exist before Procurar is tapped, because its constructor enables the
        // adapter, adds the scan result and installs the interceptor that hands the app's GATT
        // connection to it.
        val tacografo = Tacografo(app, cartao)
        // Both Bluetooth runtime permissions are granted before the tool is opened and before any
        // scan or connection starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        onNodeWithContentDescription("Perfil").performClick()
        tocar("Ferramenta do tacógrafo")
        tocar("Procurar")
        // The name is the constructor's default, carried both in the advertised scan record and on
        // the shadow device.
        tocar("SE5000-TESTE", substring = true)
        // Once this status shows, the app has connected, so the device's gatt is set and callers
        // can read it.
        esperar("pronto: «Cartão ranhura 1»")
        tacografo
    }

    /** Ligado, → Cartão ranhura 1; devolve o ficheiro guardado. */
    private fun descarregar(): File = with(regra) {
        ligar()
        tocar("Cartão ranhura 1")
        // Partilhar becoming enabled marks the end of the download. The 20-second limit covers the
        // whole exchange, which the device paces at one packet per credit.
        waitUntil(20_000) { onAllNodes(hasText("Partilhar") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // listFiles() returns null if the folder was never created, and single() fails on zero or
        // several files, so either case fails the test here.
        File(app.cacheDir, "exportar").listFiles()!!.single()
    }

    @Test
    fun descarregaOCartaoEPartilha() = with(regra) {
        esquecerPastasPartilhadas()
        val transferencias = ByteArrayOutputStream()
        // Whatever the app writes to the first row of the Downloads collection is captured in
        // transferencias, which is checked at the end.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), transferencias)
        val f = descarregar()
        // A byte-for-byte match shows the 200-byte parts were joined in order and nothing was
        // added after the empty final part.
        assertArrayEquals(cartao, f.readBytes())
        tocar("Partilhar")
        // Sharing goes through the system chooser; the copy in Downloads is checked after it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        assertArrayEquals(cartao, transferencias.toByteArray())
    }

    @Test
    fun oFicheiroDescarregadoImportaNosTempos() = with(regra) {
        documento("""{"perfil":{"nome":"João Silva"}}""")
        val f = descarregar()
        tocar("Fechar", ultimo = true)
        abrirMenu("Tempos")
        tocar("Importar ficheiro .ddd")
        val sombra = shadowOf(activity)
        // The picker is never shown: its pending request is answered directly with the downloaded
        // file's Uri, as if the user had chosen it.
        sombra.receiveResult(sombra.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        // One day is expected, because the card holds activity only for yesterday.
        esperar("Importados 1 dia do cartão")
    }

    @Test
    fun rodarOEcraFechaALigacao() = with(regra) {
        val tacografo = ligar()
        // Recreating the activity stands for a rotation, and by then the GATT connection the app
        // opened must be closed.
        activityRule.scenario.recreate()
        assertTrue(shadowOf(tacografo.gatt).isClosed)
    }
}
