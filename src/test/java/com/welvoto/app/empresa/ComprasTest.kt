/*
 * Tests the shopping list in two ways: through the Compras screen of MainActivity, and by calling
 * the rules engine directly. The UI test starts from an empty document, adds two items, shares the
 * list, ticks one item, finishes the shopping with a receipt total and then marks the stored item
 * as used up. It then reads the saved JSON document to check the list, the truck stock and the
 * recorded trip. The rule tests pass JSON text to Regras.tc and compare the JSON text it returns.
 */
package com.welvoto.app.empresa

import com.welvoto.app.clicar
import com.welvoto.app.escrever
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** As Compras: a lista com uma sugestão, o carrinho, o fim das compras com o talão, o camião e a lista enviada. */
@RunWith(RobolectricTestRunner::class)
class ComprasTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * Pressing the node that has both the description and a click action reaches the add control.
     * waitForIdle lets the list recompose before the next step looks for it.
     */
    private fun juntar(nome: String) {
        regra.escrever("Juntar à lista", nome)
        regra.onNode(hasContentDescription("Juntar à lista") and hasClickAction()).performClick()
        regra.waitForIdle()
    }

    @Test
    fun aListaOCarrinhoOTalaoEOCamiao() {
        regra.documento("{}")
        regra.abrirMenu("Compras")
        regra.escrever("Juntar à lista", "Água")
        regra.clicar("6 × 1,5 L")                     // a sugestão passa a ser a quantidade
        regra.onNode(hasContentDescription("Juntar à lista") and hasClickAction()).performClick()
        regra.esperar("6 × 1,5 L")
        juntar("Tomate")
        regra.clicar("Enviar a lista")
        // Sharing starts a chooser, so the list text is read from the Intent wrapped in it under
        // EXTRA_INTENT.
        val enviada = shadowOf(regra.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(enviada.getStringExtra(Intent.EXTRA_TEXT)!!.contains("• Água — 6 × 1,5 L"))
        // Only the tapped item ends up in the recorded trip, while Tomate stays on the list, as
        // the final assertions check.
        regra.clicar("Água")
        regra.clicar("Terminar as compras")
        regra.escrever("Valor total", "4,50")
        regra.clicar("Terminar")
        regra.esperar("4,50")                         // o gasto do mês
        regra.clicar("Acabou")                        // a água guardada no camião acabou: volta à lista
        regra.esperar("Água acabou")
        // After Acabou the list holds Tomate and then Água again, at the end, and the truck array
        // is empty.
        val c = JSONObject(regra.app.dados.documento()).getJSONObject("compras")
        assertEquals(listOf("Tomate", "Água"), (0 until c.getJSONArray("lista").length()).map { c.getJSONArray("lista").getJSONObject(it).getString("nome") })
        assertEquals(0, c.getJSONArray("camiao").length())
        assertEquals("Água", c.getJSONArray("idas").getJSONObject(0).getJSONArray("itens").getJSONObject(0).getString("nome"))
    }

    // ── As regras ──

    private val regras = Regras(RuntimeEnvironment.getApplication())
    /**
     * Blocks on the suspend engine call with the language fixed to pt and forwards the arguments
     * as given. Each result comes back as JSON text.
     */
    private fun tc(f: String, vararg a: Any?) = runBlocking { regras.tc("pt", f, *a) }

    @Test
    fun asSugestoesPelasComprasFeitas() {
        // Four purchases of the same item, one written in lowercase. 6 × 1 L appears twice, and 2
        // L and 1 L once each; quando gives the order in time.
        val doc = """{"compras":{"feitos":[{"nome":"Leite","qtd":"2 L","quando":1},{"nome":"leite","qtd":"6 × 1 L","quando":2},
            {"nome":"Leite","qtd":"6 × 1 L","quando":3},{"nome":"Leite","qtd":"1 L","quando":4}]}}"""
        // As mais vezes compradas primeiro; no empate, a mais recente; depois as embalagens do catálogo.
        assertEquals("""["6 × 1 L","1 L","2 L"]""", tc("sugestoes", doc, "LEITE"))
        // With no past purchases, and no catalogue packs in this result, the answer is an empty
        // array.
        assertEquals("[]", tc("sugestoes", doc, "Pilhas"))
    }

    @Test
    fun aParteDeCasaDoTalao() {
        // Only the bread line is marked for home. A total of 8 equals the line sum, so its share
        // stays 2,00. A total of 6,00 scales every line by 6/8, giving 2 × 0,75 = 1,50. With no
        // home line the result is an empty string.
        val linhas = JSONArray("""[{"nome":"Pão","valor":2.0,"casa":true},{"nome":"Água","valor":6.0,"casa":false}]""")
        assertEquals("\"2,00\"", tc("casaDasLinhas", linhas, "8"))
        assertEquals("\"1,50\"", tc("casaDasLinhas", linhas, "6,00"))     // desconto no total: reparte-se na proporção
        assertEquals("\"\"", tc("casaDasLinhas", JSONArray("""[{"nome":"Água","valor":6.0,"casa":false}]"""), "6"))
    }
}
