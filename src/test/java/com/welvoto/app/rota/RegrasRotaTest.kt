/*
 * Exercises the route rules in the Regras engine through `tc` calls on a synthetic route due north
 * along longitude -8.5 from latitude 39.0, with places positioned by km through `lat`. Each test
 * first fills the route cache with rotaCarregar under a version number. It then requests the rota
 * view for a document holding one open conducao registo and open trip v1. Versions tie the cache
 * to callers: a view at a version the cache does not hold asks for a reload, and rotaBocado only
 * applies on top of the version currently cached.
 */
package com.welvoto.app.rota

import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** As regras da Rota no motor (regras.js) pela classe Regras: uma rota de 0,1° de latitude por ~11 km, para norte. */
@RunWith(RobolectricTestRunner::class)
class RegrasRotaTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    /**
     * Current time rounded down to a whole minute, e.g. 1_700_000_123_456 becomes
     * 1_700_000_100_000.
     */
    private val agora = System.currentTimeMillis() / 60_000 * 60_000
    private val h = 3_600_000L
    /**
     * With this factor, lat(111.19) is exactly 40.0 and lat(0.0) is 39.0.
     */
    private val kmGrau = 111.19   // km por grau de latitude (a linha vai por um meridiano)

    /**
     * Spreads the arguments into `Regras.tc` with the "pt" locale and blocks for the engine's
     * result string.
     */
    private fun tc(f: String, vararg a: Any?) = runBlocking { regras.tc("pt", f, *a) }
    private fun lat(km: Double) = 39.0 + km / kmGrau
    private fun sitio(id: Int, tipo: String, nome: String, km: Double, valor: Double? = null) = JSONObject().put("id", id)
        .put("tipo", tipo).put("nome", nome).put("latitude", lat(km)).put("longitude", -8.5).put("valor", valor ?: JSONObject.NULL)
    /**
     * A two-point line from km 0 to the given km, tagged as trip v1, requested at agora.
     */
    private fun rota(km: Double) = JSONObject().put("viagem_id", "v1").put("chave", "c").put("pedida", agora).put("fonte", "osrm")
        .put("linha", JSONArray().put(JSONObject().put("lat", 39.0).put("lng", -8.5)).put(JSONObject().put("lat", lat(km)).put("lng", -8.5)))
    /**
     * The driving registo began `desde` ms before agora, and trip v1 departed an hour ago with no
     * stops.
     */
    private fun doc(desde: Long) = JSONObject()
        .put("registos", JSONArray().put(JSONObject().put("id", "r1").put("tipo", "conducao").put("inicio", agora - desde).put("fim", JSONObject.NULL)))
        .put("viagens", JSONArray().put(JSONObject().put("id", "v1").put("estado", "aberta").put("origem", "A").put("destino", "B")
            .put("partida", agora - h).put("paragens", JSONArray()))).toString()
    /**
     * Requests the view at `versao` with an account; `aquiKm` puts the current position that many
     * km along the line, and null sends JSON null.
     */
    private fun vista(doc: String, versao: Int, aquiKm: Double? = null) = tc("rota", doc, versao, JSONObject().put("agora", agora).put("conta", true)
        .put("posicao", aquiKm?.let { JSONObject().put("lat", lat(it)).put("lng", -8.5).put("t", agora) } ?: JSONObject.NULL))
    private fun JSONArray.textos(k: String) = (0 until length()).map { getJSONObject(it).getString(k) }

    @Test
    fun recarregaQuandoAVersaoMudaEOsBocadosSeguemAVersao() {
        val d = doc(h)
        assertTrue(vista(d, 7).contains("\"recarregar\":true"))   // isolado novo: a cache não tem versão
        assertTrue(tc("rotaPlano", d, 7, JSONObject().put("agora", agora)).contains("\"recarregar\":true"))
        // Loading version 7 is what removes the reload flag from the next view at 7.
        tc("rotaCarregar", 7, rota(100.0), JSONArray())
        assertFalse(vista(d, 7).contains("recarregar"))
        val bocado = JSONObject().put("de", 0).put("ate", 50).put("pontos", JSONArray())
            .put("areas", JSONArray().put(sitio(1, "parque", "Parque Norte", 30.0)))
        // A piece covering km 0–50 moves the cache from version 7 to 8, and its parking area then
        // shows in the view at 8.
        assertEquals("ok", tc("rotaBocado", 7, 8, bocado))
        assertEquals("Parque Norte", JSONObject(vista(d, 8)).getJSONObject("frente").getJSONArray("areas").textos("nome").single())
        assertTrue(tc("rotaBocado", 7, 9, bocado) != "ok")   // a cache já vai na versão 8
        // The cache holds version 8, so a view at 9 still asks to reload.
        assertTrue(vista(d, 9).contains("\"recarregar\":true"))
    }

    @Test
    fun areasAFrentePorDistanciaELimitesAbaixoDosDoCamiao() {
        // Areas lie at 60, 12, 30 and 2 km; height limits of 3.8 m and 4.5 m and a 26 t weight
        // limit lie at 15, 18 and 45 km.
        val lidos = JSONArray().put(JSONObject().put("de", 0).put("ate", 100)
            .put("areas", JSONArray().put(sitio(1, "area", "C", 60.0)).put(sitio(2, "area", "A", 12.0))
                .put(sitio(3, "parque", "B", 30.0)).put(sitio(4, "parque", "Atrás", 2.0)))
            .put("pontos", JSONArray().put(sitio(5, "altura", "Viaduto baixo", 15.0, 3.8)).put(sitio(6, "altura", "Viaduto alto", 18.0, 4.5))
                .put(sitio(7, "peso", "Ponte fraca", 45.0, 26.0))))
        tc("rotaCarregar", 1, rota(100.0), lidos)
        // Standing at km 5, "Atrás" at km 2 is behind and dropped, and A, B and C are 7, 25 and 55
        // km ahead.
        val v = JSONObject(vista(doc(h), 1, aquiKm = 5.0))
        val frente = v.getJSONObject("frente")
        assertEquals(listOf("A", "B", "C"), frente.getJSONArray("areas").textos("nome"))
        assertEquals(listOf("7,0 km", "25 km", "55 km"), frente.getJSONArray("areas").textos("dist"))
        // Only the 3.8 m viaduct is warned, not the 4.5 m one; its 10 km is 15 − 5 and the
        // bridge's 40 km is 45 − 5. Point 5, at 10 km, is also the only one inside the 20 km band,
        // hence the single "estrada_5".
        assertEquals(listOf("Altura máxima 3,8 m: Viaduto baixo, a 10 km", "Peso máximo 26 t: Ponte fraca, a 40 km"),
            frente.getJSONArray("avisos").textos("texto"))
        // Na faixa da estrada só o que está perto (20 km).
        assertEquals(listOf("estrada_5"), v.getJSONArray("avisos").textos("id"))
    }

    @Test
    fun ondePararDentroDoTempoDeConducaoQueResta() {
        // Áreas de 20 em 20 km; 3 h de condução seguida: pausa daqui a 1 h 30 (105 km a 70 km/h), fim do dia
        // (10 h) daqui a 7 h (490 km). As áreas de cada um: as três antes desse ponto, a mais perto dele primeiro.
        val areas = JSONArray().apply { for (k in 20..880 step 20) put(sitio(k, "parque", "P$k", k.toDouble())) }
        // One piece covers the whole 900 km, with parking areas every 20 km from 20 to 880.
        tc("rotaCarregar", 1, rota(900.0), JSONArray().put(JSONObject().put("de", 0).put("ate", 900).put("areas", areas).put("pontos", JSONArray())))
        // doc(3 * h) gives three hours of continuous driving; the first block is the pause, the
        // second the daily rest.
        val blocos = JSONObject(vista(doc(3 * h), 1)).getJSONObject("parar").getJSONArray("blocos")
        val pausa = blocos.getJSONObject(0)
        val repouso = blocos.getJSONObject(1)
        assertEquals("pausa", pausa.getString("marcar"))
        // The pause point is at 105 km, so the three areas at or before it, nearest first, are
        // 100, 80 and 60.
        assertEquals(listOf("P100", "P80", "P60"), pausa.getJSONArray("areas").textos("nome"))
        assertEquals("Daqui a 1 h 30 de condução, a 105 km", pausa.getString("sub"))
        assertEquals("repouso", repouso.getString("marcar"))
        // The daily-rest point at 490 km picks 480, 460 and 440 the same way.
        assertEquals(listOf("P480", "P460", "P440"), repouso.getJSONArray("areas").textos("nome"))
    }
}
