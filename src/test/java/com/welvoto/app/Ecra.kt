package com.welvoto.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.json.JSONObject

/** Ajudas dos testes de ecrã: a app aberta como no arranque, e um dedo que espera pelo motor. */
typealias Regra = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val Regra.app get() = activity.application as WelvotoApp

/** Espera (em tempo real, deixando correr o ecrã: o motor responde noutra linha) até [condicao]; ao fim de [prazo] ms falha com [oQue]. */
fun Regra.esperarQue(oQue: String = "não aconteceu a tempo", prazo: Long = 60_000, condicao: () -> Boolean) {
    val fim = System.currentTimeMillis() + prazo
    while (!condicao()) {
        check(System.currentTimeMillis() < fim) { oQue }
        Thread.sleep(100)
        mainClock.advanceTimeBy(100)
        waitForIdle()
    }
}

/** Espera até aparecer um nó com o texto. */
fun Regra.esperar(texto: String, substring: Boolean = true, prazo: Long = 20_000) =
    esperarQue("«$texto» não apareceu", prazo) { onAllNodes(hasText(texto, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Toca no primeiro nó com o texto (o último, com [ultimo]), depois de esperar por ele. */
fun Regra.tocar(texto: String, substring: Boolean = false, ultimo: Boolean = false) {
    esperar(texto, substring)
    val nos = onAllNodesWithText(texto, substring)
    val no = if (ultimo) nos.onLast() else nos.onFirst()
    runCatching { no.performScrollTo() }
    no.performClick()
    waitForIdle()
}

/** Toca no [n]-ésimo nó com o texto (-1: o último, o da janela de cima), trazendo-o à vista. */
fun Regra.clicar(texto: String, n: Int = 0) {
    esperar(texto, substring = false)
    val nos = onAllNodes(hasText(texto), useUnmergedTree = true)
    val no = if (n < 0) nos.onLast() else nos[n]
    runCatching { no.performScrollTo() }
    no.performClick()
    waitForIdle()
}

/** Escreve no campo de texto com o rótulo [rotulo] (ou que o contém, com [substring]; apaga o que lá estava). */
fun Regra.escrever(rotulo: String, texto: String, substring: Boolean = false) {
    esperar(rotulo)
    val no = onAllNodes(hasSetTextAction() and hasText(rotulo, substring)).onLast()
    runCatching { no.performScrollTo() }
    no.performTextClearance()
    no.performTextInput(texto)
    waitForIdle()
}

/** Abre um menu pela barra de baixo, ou pela gaveta de "Mais" quando não está na barra (a barra
 *  e a gaveta vêm depois do ecrã, por isso são os últimos nós com o nome). */
fun Regra.abrirMenu(nome: String) {
    if (nome !in listOf("Agora", "Semana", "Tempos", "Viagem")) tocar("Mais", ultimo = true)
    tocar(nome, ultimo = true)
}

/** Troca o documento da app (dados.json) como a nuvem o faria; os ecrãs refazem-se. */
fun Regra.documento(json: String) {
    app.dados.substituir(JSONObject(json))
    waitForIdle()
}

/**
 * O FileProvider guarda num campo estático as pastas da primeira app que serviu; aqui cada teste tem outra
 * pasta de dados na mesma JVM. Os testes que partilham ficheiros esquecem-nas antes de abrir a app.
 */
fun esquecerPastasPartilhadas() = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
