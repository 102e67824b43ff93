package com.welvoto.app.anexos

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.Regra
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.esperar
import com.welvoto.app.esquecerPastasPartilhadas
import com.welvoto.app.tocar
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Os anexos de um formulário (o bloco é o mesmo em todos): aqui, o de uma despesa. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AnexosTest {
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Before fun abrir() = with(regra) { esquecerPastasPartilhadas(); abrirMenu("Despesas"); tocar("Despesa") }

    private fun Regra.pedido() = shadowOf(activity).nextStartedActivityForResult

    /** A câmara tira a foto: escreve o ficheiro que lhe pediram e responde OK. */
    private fun Regra.foto(botao: String = "Foto") {
        tocar(botao)
        val pedido = pedido()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.action)
        File(activity.cacheDir, "camara/foto.jpg").outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent())
        esperar("foto.jpg")
    }

    /** O seletor de ficheiros responde com um ficheiro de [bytes]. */
    private fun Regra.ficheiro(bytes: ByteArray) {
        val uri = Uri.parse("content://teste/guia.pdf")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        tocar("Ficheiro")
        shadowOf(activity).receiveResult(pedido().intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test fun tirarFoto() = regra.foto()

    @Test fun digitalizarSemScannerAbreACamara() = regra.foto("Digitalizar")

    @Test fun escolherFicheiro() = with(regra) {
        ficheiro("%PDF-1.4 guia".toByteArray())
        esperar("foto.jpg")                                 // o fornecedor não diz o nome: fica o de omissão
    }

    @Test fun verEmEcraInteiro() = with(regra) {
        foto()
        tocar("foto.jpg")
        waitUntil(10_000) { onAllNodesWithContentDescription("foto.jpg").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun tirarUmAnexo() = with(regra) {
        foto()
        onNodeWithContentDescription("Tirar «foto.jpg»").performClick()
        waitUntil(10_000) { onAllNodesWithText("foto.jpg").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun maisDe15MB() = with(regra) {
        ficheiro(ByteArray(15 * 1024 * 1024 + 1))
        esperar("«foto.jpg» passa dos 15 MB.")
    }

    /** Sem conta não se lê; com conta, «a ler» enquanto o servidor não responde, e ele não lê nada. */
    @Test fun estadoDaLeitura() = with(regra) {
        foto()
        esperar("Entre na conta para ler as fotos.")
        runBlocking { app.nuvem.criarConta("anexos.leitura@conta.pt", "segredo123", "pt") }
        synchronized(Anfitriao.servidor) {                  // o servidor fica à espera
            foto()
            esperar("A ler a foto…")
        }
        esperar("Não se leu nada da foto.")
    }
}
