package com.welvoto.app.gps

import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** As regras do GPS, dos lugares e da velocidade, pelo motor (Regras). */
@RunWith(RobolectricTestRunner::class)
class RegrasGpsTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())

    /** O limite de um pesado: maxspeed:hgv manda; senão o menor entre o maxspeed e o limite nacional da classe da via. */
    @Test
    fun limitesDosPesadosPorClasseDeViaEPais() {
        fun limites(pais: String?, vararg vias: String) =
            runBlocking { regras.tc("pt", "limitesDasVias", arrayOf<Any?>(pais, JSONArray(vias.map { JSONObject(it) }), 0L)) }
        assertEquals("[90,70,80,50,80,80]", limites("PT", """{"highway":"motorway","maxspeed":"120"}""",
            """{"highway":"motorway","maxspeed":"120","maxspeed:hgv":"70"}""", """{"highway":"primary","maxspeed":"90"}""",
            """{"highway":"secondary","maxspeed":"PT:urban"}""", """{"highway":"trunk"}""", """{"highway":"tertiary"}"""))
        assertEquals("[80,60]", limites("DE", """{"highway":"motorway","maxspeed":"none"}""", """{"highway":"primary","maxspeed":"DE:rural"}"""))
        assertEquals("[90,null]", limites(null, """{"highway":"motorway","maxspeed":"120"}""", """{"highway":"primary"}"""))
    }

    /** Um registo com posição fica por nomear até ter nome; uma procura falhada marca-o e não se repete. */
    @Test
    fun lugaresDosRegistos() {
        var doc = """{"registos":[{"id":"a","tipo":"pausa","inicio":1000,"fim":2000},{"id":"b","tipo":"conducao","inicio":2000,"fim":null}]}"""
        val depois = { r: String -> JSONObject(r).getJSONObject("dados").toString().also { doc = it } }
        fun porNomear() = JSONArray(runBlocking { regras.porNomear(doc, "pt") }).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } }
        depois(runBlocking { regras.posicao(doc, "pt", "a", """{"lat":38.79,"lng":-9.1,"precisao":9}""") })
        depois(runBlocking { regras.posicao(doc, "pt", "b", """{"lat":41.15,"lng":-8.62,"precisao":9}""") })
        assertEquals(listOf("b", "a"), porNomear())
        depois(runBlocking { regras.nomear(doc, "pt", "a", """{"nome":"Autoestrada do Norte, Lisboa","pais":"PT"}""") })
        depois(runBlocking { regras.nomear(doc, "pt", "b", "null") })
        assertEquals("[]", runBlocking { regras.porNomear(doc, "pt") })
        assertEquals("null", runBlocking { regras.nomear(doc, "pt", "b", "null") })
        val a = JSONObject(doc).getJSONArray("registos").getJSONObject(0)
        assertEquals("Autoestrada do Norte, Lisboa PT", a.getString("local") + " " + a.getString("pais"))
        // noutro sítio, o nome antigo sai e o registo volta a ser nomeado
        depois(runBlocking { regras.posicao(doc, "pt", "a", """{"lat":41.54,"lng":-8.42,"precisao":9}""") })
        assertEquals(listOf("a"), porNomear())
    }

    /** Parado há mais de 2 h: propõe o repouso e só nomeia o sítio quando o registo aberto começou na paragem. */
    @Test
    fun paradoHaMuitoNomeiaSoOSitioDaParagem() = runBlocking {
        val t0 = 1_800_000_000_000L
        fun doc(inicio: Long, tipo: String) = """{"registos":[{"id":"a","tipo":"$tipo","inicio":$inicio,"fim":null,"local":"Carregado"}]}"""
        suspend fun leitura(t: Long, kmh: Int) = regras.gps(doc(t0, "conducao"), "pt", "leitura", """{"t":$t,"lat":39.0,"lng":-8.9,"velocidade":${kmh / 3.6}}""", t)
        regras.gps(doc(t0, "conducao"), "pt", "ligar", "null", t0)
        leitura(t0 + 60_000, 72)
        leitura(t0 + 600_000, 0)                                       // parado desde t0 + 10 min
        suspend fun lugar(d: String) = JSONObject(regras.gps(d, "pt", "ver", "null", t0 + 3 * 3_600_000)).getJSONObject("vista").getJSONObject("lugar").getString("texto")
        assertTrue(lugar(doc(t0, "conducao")).startsWith("Parado desde"))    // a condução começou antes, noutro sítio
        assertTrue(lugar(doc(t0 + 600_000, "pausa")).startsWith("Parado em Carregado desde"))
    }
}
