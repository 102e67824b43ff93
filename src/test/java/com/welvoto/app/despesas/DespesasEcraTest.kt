package com.welvoto.app.despesas

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.Regra
import com.welvoto.app.abrirMenu
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Escreve no campo de texto com este rótulo (dentro de uma janela que rola). */
internal fun Regra.escrever(rotulo: String, texto: String) {
    esperar(rotulo)
    onNode(hasSetTextAction() and hasText(rotulo)).performScrollTo().performTextReplacement(texto)
    waitForIdle()
}

/** Toca no botão com o texto, rolando até ele (pode estar abaixo do fundo do ecrã ou da janela). */
internal fun Regra.rolarETocar(texto: String) {
    esperar(texto, substring = false)
    onAllNodesWithText(texto, useUnmergedTree = true).onFirst().performScrollTo().performClick()
    waitForIdle()
}

/** Os gastos e os restaurantes do ecrã Despesas (na gaveta de "Mais"). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DespesasEcraTest {
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Test
    fun abastecimentoDespesaERefeicaoJuntamEditamEApagamComDesfazer() = with(regra) {
        abrirMenu("Despesas")
        tocar("Abastecimento")
        escrever("Gasóleo (litros)", "300")
        escrever("Valor pago", "450")
        tocar("Guardar")
        esperar("450,00\u00a0€")

        tocar("Despesa")
        tocar("Categoria")
        tocar("Portagem")
        escrever("Valor pago", "20")
        tocar("Guardar")

        tocar("Refeição")
        escrever("Restaurante", "Casa do Zé")
        escrever("Valor pago", "12,5")
        tocar("Guardar")
        esperar("Refeições nesta folha")
        esperar("482,50\u00a0€")           // o total pago

        onAllNodesWithText("Gasóleo", useUnmergedTree = true).onLast().performClick()   // o item, por baixo do resumo
        escrever("Valor pago", "500")
        tocar("Guardar")
        esperar("532,50\u00a0€")

        onAllNodesWithText("Portagem", useUnmergedTree = true).onLast().performClick()
        rolarETocar("Apagar")
        rolarETocar("Toque outra vez para apagar")
        esperar("Apagado: Portagem")
        esperar("512,50\u00a0€")
        tocar("Desfazer")
        esperar("532,50\u00a0€")
    }

    @Test
    fun restauranteJunto() = with(regra) {
        abrirMenu("Despesas")
        tocar("Juntar restaurante")
        escrever("Nome", "Tasca do Rio")
        escrever("Onde", "Mealhada")
        tocar("Guardar")
        esperar("Tasca do Rio")
        esperar("Sem refeições registadas")
    }
}
