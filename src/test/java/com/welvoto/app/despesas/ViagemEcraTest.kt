/*
 * Drives the trip screen end to end in one fixed order, because each step needs the state the step
 * before it left: a trip is created with one unloading stop, its stage is marked done, a document
 * note is attached, and the trip is ended. Each action is followed by a check for text on screen,
 * so that a step only runs once the previous result is showing.
 */
package com.welvoto.app.despesas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.clicar
import com.welvoto.app.escrever
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A viagem no ecrã Viagem (barra de baixo): criada com paragens, uma etapa feita, um documento, terminada. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ViagemEcraTest {
    /**
     * Reading Anfitriao.servidor in the initializer means that whatever its first access sets up
     * happens at construction, before the rule launches MainActivity.
     */
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Test
    fun viagemComParagemEtapaFeitaDocumentoETerminada() = with(regra) {
        abrirMenu("Viagem")
        tocar("Nova viagem")
        escrever("Origem", "Lisboa")
        escrever("Destino", "Madrid")
        escrever("Km no início", "120000")
        tocar("+ Descarga")
        escrever("Onde", "Badajoz")
        tocar("Criar viagem")
        esperar("Badajoz")
        esperar("Em curso")

        tocar("Feito")
        esperar("Etapa marcada como feita")
        esperar("feito ")

        clicar("Juntar documento")
        escrever("Nota", "CMR assinada")
        tocar("Guardar")
        esperar("CMR assinada")

        clicar("Terminar viagem")
        // The end reading of 119000 is below the 120000 typed as the start, so the screen must
        // refuse it with the message. Only then is the valid 120650 entered, which leaves no trip
        // in progress.
        escrever("Km no fim", "119000")
        tocar("Terminar")
        esperar("Os km do fim não podem ficar abaixo dos do início")
        escrever("Km no fim", "120650")
        tocar("Terminar")
        esperar("Sem viagem em curso.")
    }
}
