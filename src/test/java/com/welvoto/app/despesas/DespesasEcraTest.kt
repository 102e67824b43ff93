/*
 * Compose tests cover the Despesas screen, opened from the menu through abrirMenu. They add, edit,
 * delete and restore expenses while checking the running total, add a restaurant by hand, find one
 * by location, and fill an expense from a photo read by the test server. Each test runs inside
 * with(regra), so tocar, escrever, clicar, esperar and documento act on the same rule.
 * Permissions, location, the picked file and the server's reading are set through Robolectric
 * shadows and Anfitriao.servidor before the screen needs them.
 */
package com.welvoto.app.despesas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.webkit.MimeTypeMap
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.clicar
import com.welvoto.app.documento
import com.welvoto.app.escrever
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
        // Amounts use a decimal comma and a no-break space before the euro sign.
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
        // 450 + 20 + 12,50 gives 482,50.
        esperar("482,50\u00a0€")           // o total pago

        // onLast picks the list item rather than the summary row that shows the same word.
        onAllNodesWithText("Gasóleo", useUnmergedTree = true).onLast().performClick()   // o item, por baixo do resumo
        escrever("Valor pago", "500")
        tocar("Guardar")
        // Fuel raised from 450 to 500: 500 + 20 + 12,50 gives 532,50.
        esperar("532,50\u00a0€")

        onAllNodesWithText("Portagem", useUnmergedTree = true).onLast().performClick()
        clicar("Apagar")
        // Deleting takes two taps: the second confirms.
        clicar("Toque outra vez para apagar")
        esperar("Apagado: Portagem")
        // Without the 20 toll the total is 512,50, and Desfazer below brings back 532,50.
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

    @Test
    fun restauranteAchadoPertoDeMim() = with(regra) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Two restaurants are seeded: one about a degree north, one at 40.2, -8.41.
        documento("""{"restaurantes":[{"id":"r1","nome":"Longe","posicao":{"lat":41.15,"lng":-8.61}},
            {"id":"r2","nome":"Aqui Mesmo","posicao":{"lat":40.2,"lng":-8.41}}]}""")
        // The simulated position is 0.001° of latitude north of "Aqui Mesmo", about 111 m, which
        // is the distance the screen must show.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.201; longitude = -8.41; time = System.currentTimeMillis() })
        abrirMenu("Despesas")
        tocar("Perto de mim")
        esperar("os mais perto primeiro")
        esperar("a 111 m")
    }

    @Test
    fun aLeituraDaFotoPreencheADespesa() = with(regra) {
        // The server's reading answer is set before the photo is chosen.
        Anfitriao.servidor.leitura = JSONObject().put("total", "37,4").put("estabelecimento", "Área da Mealhada")
        runBlocking { app.nuvem.criarConta("foto@despesa.pt", "segredo123", "pt") }
        abrirMenu("Despesas")
        tocar("Despesa")
        // A real 8×8 PNG in the cache directory gives the picker a readable file.
        val foto = File(activity.cacheDir, "recibo.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The mapping lets the png extension resolve to image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        clicar("Ficheiro")
        val sombra = shadowOf(activity)
        // The result of the picker the screen just started is delivered, carrying the file URI.
        sombra.receiveResult(sombra.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(foto)))
        esperar("Preenchido com o que se leu")
        // The read total "37,4" appears with two decimals.
        esperar("37,40")
        esperar("Área da Mealhada")
        // The reading is reset because the server object is shared by later tests.
        Anfitriao.servidor.leitura = JSONObject()
    }
}
