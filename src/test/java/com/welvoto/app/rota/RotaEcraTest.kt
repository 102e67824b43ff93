package com.welvoto.app.rota

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.Regra
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** A Rota no telemóvel (gaveta "Mais"): a viagem com paragens ganha a rota da nuvem, as áreas e os avisos da estrada. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RotaEcraTest {
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /** Uma conta, e uma viagem a andar do Carregado ao Porto com descarga em Pombal. */
    private fun Regra.viagemComConta(email: String) {
        runBlocking { app.nuvem.criarConta(email, "segredo123", "pt") }
        documento(viagem(System.currentTimeMillis()))
        abrirMenu("Rota")
    }

    @Test
    fun viagemComParagensTemRotaAreasEAvisoNaFaixa() = with(regra) {
        viagemComConta("rota1@t.pt")
        esperar("Carregado → Pombal → Porto")
        esperar("Parque TIR do Carregado")
        esperar("Área de Serviço de Aveiras")
        // O viaduto de 3,8 m, abaixo dos 4 m do camião, fica na faixa por cima de todos os ecrãs.
        abrirMenu("Agora")
        esperar("Altura máxima 3,8 m: Viaduto da Azambuja")
    }

    @Test
    fun recalcularPedeARotaOutraVez() = with(regra) {
        viagemComConta("rota2@t.pt")
        esperar("Área de Serviço de Aveiras")
        val guardada = File(app.filesDir, "rota.json")
        val antes = JSONObject(guardada.readText()).getLong("pedida")
        tocar("Recalcular")
        val fim = System.currentTimeMillis() + 20_000
        while (JSONObject(guardada.readText()).getLong("pedida") == antes) {
            check(System.currentTimeMillis() < fim) { "a rota não foi pedida outra vez" }
            Thread.sleep(100)
            mainClock.advanceTimeBy(100)
            waitForIdle()
        }
        esperar("Área de Serviço de Aveiras")
        assertTrue(JSONObject(guardada.readText()).getBoolean("adr"))   // a viagem leva ADR: a rota é pedida com ADR
    }
}

/** A viagem em curso, com ADR (partiu há três horas), e a condução desde então: a pausa é daqui a 1 h 30. */
internal fun viagem(agora: Long) = """
    {"registos": [{"id": "r1", "tipo": "conducao", "inicio": ${agora - 3 * 3_600_000}, "fim": null}],
     "viagens": [{"id": "v1", "estado": "aberta", "origem": "Carregado", "destino": "Porto", "partida": ${agora - 3 * 3_600_000},
       "descarga": null, "adr": true, "paragens": [{"id": "p1", "tipo": "descarga", "nome": "Pombal", "quando": null}],
       "etapas": {}, "documentos": []}]}
""".trimIndent()
