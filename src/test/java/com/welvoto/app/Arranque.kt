package com.welvoto.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * O arranque da aplicação neste anfitrião: o Robolectric faz de Android e abre a aplicação
 * como um telemóvel (WelvotoApp, depois MainActivity). Mostra os textos do ecrã e, onde o
 * Robolectric desenha a sério (NATIVE), grava uma imagem em target/ecra.png.
 * Corre com o comando "arrancar" do README; não faz parte dos testes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Arranque {
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    private fun textos() = regra.onAllNodes(SemanticsMatcher("texto") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

    @Test
    fun arrancar() {
        // Deixa assentar: o motor abre e responde em segundo plano; espera até o ecrã ficar igual 3 s.
        var textos = emptyList<String>()
        var iguais = 0
        val fim = System.currentTimeMillis() + 30_000
        while (iguais < 6 && System.currentTimeMillis() < fim) {
            Thread.sleep(500)
            regra.mainClock.advanceTimeBy(500)
            regra.waitForIdle()
            val agora = textos()
            if (agora == textos) iguais++ else { iguais = 0; textos = agora }
        }
        println("== Ecrã ==")
        textos.forEach { println(it) }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) {
            println("== Sem imagem: este anfitrião não desenha (gráficos ${System.getProperty("os.arch")}) ==")
            return
        }
        val janela = regra.activity.window
        val vista = janela.decorView
        val imagem = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(janela, imagem, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val ficheiro = File("target/ecra.png")
        ficheiro.outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Imagem: ${ficheiro.absolutePath} ==")
    }
}
