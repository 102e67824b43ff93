/*
 * Drives the profile screen through each offered language and checks that both Android string
 * resources and the texts produced by the rules engine switch to it. Each round taps profile,
 * language, the option and save, then reads the locales stored by AppCompatDelegate, hands them to
 * Robolectric as resource qualifiers and recreates the activity, with the test acting as the
 * system that would apply them. The default JVM locale is captured per instance and restored after
 * each test, because the automatic case changes it.
 */
package com.welvoto.app

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A língua escolhida no perfil muda a app toda: os textos do Android e os do motor. */
@RunWith(RobolectricTestRunner::class)
class LinguasTest {
    /**
     * Captured when the test instance is created, before any test body runs, so repor can put back
     * the device locale after the automatic case sets French.
     */
    private val doAparelho = Locale.getDefault()
    @After fun repor() = Locale.setDefault(doAparelho)

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /** Escolhe no perfil; o sistema (aqui, o teste) dá à app a língua pedida e refaz a atividade. */
    private fun escolher(idioma: String, sistema: String) {
        regra.onNodeWithContentDescription(regra.activity.getString(R.string.perfil_titulo)).performClick()
        regra.tocar(regra.activity.getString(R.string.perfil_lingua))
        regra.tocar(idioma)
        regra.tocar(regra.activity.getString(R.string.janela_guardar))
        val pedida = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        // An empty tag list means automatic, so sistema stands in for the device language; the
        // leading "+" adds the qualifier to the current ones rather than replacing them, e.g. "es"
        // becomes "+es".
        RuntimeEnvironment.setQualifiers("+" + pedida.ifEmpty { sistema })
        // Recreating reloads resources with the new qualifier; without it getString would keep
        // returning the previous language.
        regra.activityRule.scenario.recreate()
        regra.waitForIdle()
    }

    @Test
    fun cadaLinguaMudaOsTextosDoAndroidEDoMotor() {
        // Each row is destructured into four strings: the label in the language list, the expected
        // language tag, an engine text for a day with no activity, and the localized times menu
        // entry.
        for ((idioma, lingua, motor, menu) in listOf(
            listOf("Español", "es", "Sin actividad marcada", "Tiempos"),
            listOf("Français", "fr", "Aucune activité saisie", "Temps"),
            listOf("Nederlands", "nl", "Geen activiteit geregistreerd", "Tijden"),
            listOf("Polski", "pl", "Brak zaznaczonej czynności", "Czasy"))) {
            escolher(idioma, lingua)
            assertEquals(lingua, AppCompatDelegate.getApplicationLocales().toLanguageTags())
            regra.esperar(motor)
            // Returns to the start screen through the localized menu before the next language is
            // chosen.
            regra.tocar(menu, ultimo = true)
            regra.tocar(regra.activity.getString(R.string.menu_agora), ultimo = true)
        }
        // "Automático": a app segue o aparelho, aqui em francês.
        Locale.setDefault(Locale.FRENCH)
        escolher("Automatycznie (język telefonu)", "fr")
        // With automatic chosen no app locale is stored, so the tag list is empty and escolher
        // falls back to "fr", matching Locale.FRENCH set just before; the option label is in
        // Polish because the previous round left the app in Polish.
        assertEquals("", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        regra.esperar("Aucune activité saisie")
        regra.tocar("Temps", ultimo = true)
    }
}
