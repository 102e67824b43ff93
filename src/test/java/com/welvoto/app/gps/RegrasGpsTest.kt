package com.welvoto.app.gps

import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
        depois(runBlocking { regras.posicao(doc, "pt", "a", """{"lat":38.79,"lng":-9.1,"precisao":9}""") })
        depois(runBlocking { regras.posicao(doc, "pt", "b", """{"lat":41.15,"lng":-8.62,"precisao":9}""") })
        assertEquals(listOf("b", "a"), JSONArray(runBlocking { regras.porNomear(doc, "pt") }).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("id") } })
        depois(runBlocking { regras.nomear(doc, "pt", "a", """{"nome":"Autoestrada do Norte, Lisboa","pais":"PT"}""") })
        depois(runBlocking { regras.nomear(doc, "pt", "b", "null") })
        assertEquals("[]", runBlocking { regras.porNomear(doc, "pt") })
        assertEquals("null", runBlocking { regras.nomear(doc, "pt", "b", "null") })
        val a = JSONObject(doc).getJSONArray("registos").getJSONObject(0)
        assertEquals("Autoestrada do Norte, Lisboa PT", a.getString("local") + " " + a.getString("pais"))
    }
}
