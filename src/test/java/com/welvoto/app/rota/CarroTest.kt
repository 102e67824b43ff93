package com.welvoto.app.rota

import android.content.Intent
import android.os.Looper
import androidx.car.app.HandshakeInfo
import androidx.car.app.OnDoneCallback
import androidx.car.app.Screen
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.OnClickDelegate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.Row
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import com.welvoto.app.Anfitriao
import com.welvoto.app.WelvotoApp
import com.welvoto.app.carro.AgoraCarroEcra
import com.welvoto.app.carro.AreaEcra
import com.welvoto.app.carro.CarroSessao
import com.welvoto.app.carro.MarcarEcra
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Os ecrãs do Android Auto no seu anfitrião (androidx.car.app.testing), a partir da sessão do CarroServico. */
@RunWith(RobolectricTestRunner::class)
class CarroTest {
    init { Anfitriao.servidor }

    private val app get() = RuntimeEnvironment.getApplication() as WelvotoApp
    // O anfitrião do carro apresenta-se (o aperto de mão dá o nível da API).
    private val carro by lazy {
        TestCarContext.createCarContext(app).apply { updateHandshakeInfo(HandshakeInfo("com.google.android.projection.gearhead", CarAppApiLevels.getLatest())) }
    }
    private val ecras get() = carro.getCarService(TestScreenManager::class.java)
    private val avisos get() = carro.getCarService(TestAppManager::class.java).toastsShown

    /** Espera, deixando correr a linha principal (o motor responde noutra linha). */
    private fun esperarQue(condicao: () -> Boolean) {
        val fim = System.currentTimeMillis() + 30_000
        while (!condicao()) {
            check(System.currentTimeMillis() < fim) { "não aconteceu a tempo" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun tocar(d: OnClickDelegate?) {
        d!!.sendClick(object : OnDoneCallback {})
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** O carro liga-se com uma viagem a andar: a sessão abre o "Onde parar". */
    private fun noCarro(): Screen {
        app.dados.substituir(JSONObject(viagem(System.currentTimeMillis())))
        SessionController(CarroSessao(), carro, Intent()).moveToState(Lifecycle.State.RESUMED)
        return noAr(ecras.top)
    }

    /** Com uma conta, o "Onde parar" chega a ter a rota e as áreas lidas. */
    private fun noCarroComRota(email: String): Screen {
        runBlocking { app.nuvem.criarConta(email, "segredo123", "pt") }
        val parar = noCarro()
        esperarQue { (parar.onGetTemplate() as PlaceListMapTemplate).itemList?.items.orEmpty().any { (it as Row).metadata?.place != null } }
        return parar
    }

    /** O ecrã de cima passa a estar à vista (o anfitrião leva-o pelo ciclo de vida). */
    private fun <T : Screen> noAr(s: T): T = s.also { ScreenController(it).moveToState(Lifecycle.State.RESUMED) }

    private fun linhas(s: Screen) = (s.onGetTemplate() as PlaceListMapTemplate).itemList!!.items.map { it as Row }

    @Test
    fun listaOndePararComAsAreas() {
        val linhas = linhas(noCarroComRota("carro1@t.pt")).map { it.title.toString() }
        // A pausa (daqui a 1 h 30, 105 km) com as áreas antes desse ponto, a mais perto dele primeiro; o fim do dia já
        // fica depois do Porto.
        assertEquals(listOf("Pausa de 45 min", "Área de Serviço de Pombal"), linhas.take(2))
        assertEquals("Fim da condução diária", linhas.last())
    }

    @Test
    fun areaNavegaEComecaAPausa() {
        val parar = noCarroComRota("carro2@t.pt")
        tocar(linhas(parar).first { it.title.toString() == "Área de Serviço de Pombal" }.onClickDelegate)
        val area = noAr(ecras.top as AreaEcra)
        val acoes = (area.onGetTemplate() as PaneTemplate).pane.actions
        tocar(acoes[0].onClickDelegate)
        assertTrue(carro.startCarAppIntents.single().data.toString().startsWith("geo:39.916,-8.601"))
        tocar(acoes[1].onClickDelegate)
        esperarQue { avisos.isNotEmpty() }
        assertTrue(avisos.single().toString(), avisos.single().startsWith("Marcado: Pausa"))
        assertEquals(parar, ecras.top)
    }

    @Test
    fun grelhaMarcaUmaAtividade() {
        val agora = estado(noCarro())
        tocar((agora.onGetTemplate() as ListTemplate).actionStrip!!.actions[0].onClickDelegate)
        val grelha = noAr(ecras.top as MarcarEcra)
        val itens = (grelha.onGetTemplate() as GridTemplate).singleList!!.items.map { it as GridItem }
        assertEquals("Agora", itens.first { it.title.toString() == "Condução" }.text.toString())
        tocar(itens.first { it.title.toString() == "Outro trabalho" }.onClickDelegate)
        esperarQue { avisos.isNotEmpty() }
        assertTrue(avisos.single().startsWith("Marcado: Outro trabalho"))
        assertEquals("outro_trabalho", JSONObject(app.dados.documento()).getJSONArray("registos").getJSONObject(1).getString("tipo"))
    }

    @Test
    fun estadoDoCondutor() {
        val agora = estado(noCarro())
        val linhas = (agora.onGetTemplate() as ListTemplate).singleList!!.items.map { (it as Row).title.toString() }
        assertEquals("Condução", linhas[0])
        assertTrue(linhas.toString(), "Condução hoje" in linhas)
    }

    /** O ecrã Agora do carro, pela ação da barra do "Onde parar" (builds de debug), já com a vista. */
    private fun estado(parar: Screen): AgoraCarroEcra {
        tocar((parar.onGetTemplate() as PlaceListMapTemplate).actionStrip!!.actions[0].onClickDelegate)
        val agora = noAr(ecras.top as AgoraCarroEcra)
        esperarQue { (agora.onGetTemplate() as ListTemplate).singleList != null }
        return agora
    }
}
