/*
 * These tests call the expense, restaurant, reading and trip functions of the rules engine through
 * Regras.tc and parse each reply as JSON. The dados document from one call is passed into the
 * next. gasto wraps guardarGasto with a new record dated agora, so chained calls build up one
 * document; a refused save answers with an erro field instead of dados. The checks cover sums per
 * category, payer and currency, odometer order, stop order and ids on trips, how photo readings
 * fill form fields, and restaurant ordering by distance.
 */
package com.welvoto.app.despesas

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

/** As regras dos gastos, restaurantes, leituras e viagens, no motor (regras.js) pela classe Regras. */
@RunWith(RobolectricTestRunner::class)
class RegrasDespesasTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    /**
     * Rounded down to a whole minute.
     */
    private val agora = System.currentTimeMillis() / 60_000 * 60_000
    private val h = 3_600_000L

    /**
     * The arguments are spread directly, and the reply must be a JSON object; the last test calls
     * regras.tc itself where the reply is not.
     */
    private fun tc(f: String, vararg a: Any?) = JSONObject(runBlocking { regras.tc("pt", f, *a) })
    /**
     * Null values become JSONObject.NULL, so the keys stay in the object.
     */
    private fun obj(vararg kv: Pair<String, Any?>) = JSONObject().apply { kv.forEach { put(it.first, it.second ?: JSONObject.NULL) } }
    private fun dados(r: JSONObject) = r.getJSONObject("dados").toString()
    private fun gasto(doc: String, tipo: String, vararg kv: Pair<String, Any?>) =
        tc("guardarGasto", doc, null, tipo, obj("data" to agora, *kv), agora)

    @Test
    fun resumoPorCategoriaEQuemPagouCadaMoedaNaSua() {
        var doc = "{}"
        // Each save returns the whole new document, which replaces doc for the next call.
        doc = dados(gasto(doc, "abastecimento", "litros_a" to "300", "valor" to "450,00", "pago_por" to "empresa"))
        doc = dados(gasto(doc, "despesa", "categoria" to "portagem", "valor" to "20", "moeda" to "PLN", "pago_por" to "eu"))
        doc = dados(gasto(doc, "despesa", "categoria" to "portagem", "valor" to "5.5", "moeda" to "EUR", "pago_por" to "eu"))
        doc = dados(gasto(doc, "despesa", "categoria" to "alimentacao", "restaurante" to "Casa do Zé", "valor" to "12,5", "pago_por" to "pessoal"))
        val v = tc("despesas", doc, agora, null)
        val l = v.getJSONObject("gastos").getJSONArray("linhas")
        val m = (0 until l.length()).associate { l.getJSONObject(it).getString("rotulo") to l.getJSONObject(it).getString("valor") }
        assertEquals("450,00\u00a0€", m["Gasóleo"])
        // Amounts in different currencies are listed side by side, not converted: 5,50 € + 20,00
        // PLN.
        assertEquals("5,50\u00a0€ + 20,00\u00a0PLN", m["Portagem"])
        assertEquals("12,50\u00a0€", m["Alimentação"])
        // The two tolls paid by "eu" are what the company owes back.
        assertEquals("5,50\u00a0€ + 20,00\u00a0PLN", m["A receber da empresa"])
        assertEquals("450,00\u00a0€", m["Pagos pela empresa"])
        assertEquals("12,50\u00a0€", m["Pessoais"])
        // 450 + 5,50 + 12,50 gives 468,00 €, with the 20 PLN kept apart.
        assertEquals("468,00\u00a0€ + 20,00\u00a0PLN", m["Total pago"])
        val itens = v.getJSONObject("gastos").getJSONArray("itens")
        assertTrue((0 until itens.length()).any { itens.getJSONObject(it).getString("valor") == "20,00\u00a0PLN" })
        // A refeição juntou o restaurante à lista.
        assertEquals("Casa do Zé", v.getJSONObject("restaurantes").getJSONArray("itens").getJSONObject(0).getString("nome"))
    }

    @Test
    fun osKmSoAndamParaAFrente() {
        // "120.000" is read as 120000, with the dot as a thousands separator.
        val doc = dados(gasto("{}", "abastecimento", "litros_a" to "300", "valor" to "450", "km" to "120.000"))
        // 119500 is below the 120000 already recorded, so this save is refused even with a later
        // date, and the message mentions 120.
        val antes = gasto(doc, "abastecimento", "litros_a" to "50", "valor" to "70", "km" to "119500", "data" to agora + 60_000)
        assertTrue(antes.getString("erro").contains("120"))
        assertTrue(gasto(doc, "abastecimento", "litros_a" to "50", "valor" to "70", "km" to "121000").has("dados"))

        val viagem = dados(tc("guardarViagem", "{}", false, obj("origem" to "Lisboa", "destino" to "Porto", "km_inicio" to "120000",
            "partida" to agora - h), JSONArray()))
        // Ending at 119999 is below km_inicio 120000 and is refused, and "abc" on the next line is
        // refused too.
        assertTrue(tc("terminarViagem", viagem, "119999", agora).getString("erro").contains("120"))
        assertTrue(tc("terminarViagem", viagem, "abc", agora).has("erro"))
        // "120 310" with a space is read as 120310.
        val fim = tc("terminarViagem", viagem, "120 310", agora).getJSONObject("dados").getJSONArray("viagens").getJSONObject(0)
        assertEquals(120310, fim.getInt("km_fim"))
        assertEquals("terminada", fim.getString("estado"))
    }

    @Test
    fun asParagensFicamPelaOrdemDadaEAsHorasSeguemNa() {
        val campos = obj("origem" to "Lisboa", "destino" to "Madrid", "partida" to agora, "descarga" to agora + 10 * h)
        fun p(nome: String, quando: Long?, id: String? = null) = obj("id" to id, "tipo" to "descarga", "nome" to nome, "quando" to quando)
        // Évora at +3 h comes before Elvas at +2 h, so stop 2 is earlier than stop 1.
        val fora = tc("guardarViagem", "{}", false, campos, JSONArray(listOf(p("Évora", agora + 3 * h), p("Elvas", agora + 2 * h))))
        assertEquals("A paragem 2 está marcada para antes da paragem 1: mude a ordem ou a hora.", fora.getString("erro"))
        val doc = dados(tc("guardarViagem", "{}", false, campos, JSONArray(listOf(p("Évora", agora + 2 * h), p("Elvas", agora + 3 * h)))))
        val ps = JSONObject(doc).getJSONArray("viagens").getJSONObject(0).getJSONArray("paragens")
        // Editada com a ordem trocada: as mesmas paragens (os mesmos ids), na ordem nova.
        val trocada = JSONArray(listOf(p("Elvas", null, ps.getJSONObject(1).getString("id")), p("Évora", null, ps.getJSONObject(0).getString("id"))))
        val depois = dados(tc("guardarViagem", doc, true, campos, trocada))
        val nova = JSONObject(depois).getJSONArray("viagens").getJSONObject(0).getJSONArray("paragens")
        assertEquals(ps.getJSONObject(1).getString("id"), nova.getJSONObject(0).getString("id"))
        val percurso = tc("viagem", depois, agora).getJSONObject("cartao").getJSONObject("viagem").getJSONArray("percurso")
        // The route runs origin, the stops in their new order, then destination.
        assertEquals(listOf("Lisboa", "Elvas", "Évora", "Madrid"), (0 until percurso.length()).map { percurso.getJSONObject(it).getString("nome") })
    }

    @Test
    fun aLeituraDaOsCamposDoFormulario() {
        val ctx = obj("dataAtual" to "2025-07-14T12:30", "kmConhecido" to 120000, "agora" to agora)
        // The first reading is null, like a photo that yielded nothing.
        val leituras = JSONArray(listOf(JSONObject.NULL,
            obj("data" to "2025-07-13", "total" to "123.4", "litros" to 80, "moeda" to "€", "km" to 90000),
            obj("valor" to "5", "km" to "130 500", "adblue" to "20")))
        val c = tc("campos", "abastecimento", leituras, ctx)
        // Cada campo vem da primeira foto que o traz; os km abaixo dos já sabidos não contam.
        assertEquals("2025-07-13T12:30", c.getString("data"))
        // total 123.4 becomes "123,40"; the third reading's valor is ignored because a value was
        // already found.
        assertEquals("123,40", c.getString("valor"))
        assertEquals("80", c.getString("litros_a"))
        assertEquals("20", c.getString("litros_adblue"))
        // "€" becomes the code EUR.
        assertEquals("EUR", c.getString("moeda"))
        // 90000 is below the known 120000 and is skipped, so "130 500" from the third reading is
        // used.
        assertEquals("130500", c.getString("km"))
        val d = tc("campos", "despesa", JSONArray(listOf(obj("restaurante" to "Casa do Zé", "valor" to 9.5))), ctx)
        // A restaurant in the reading sets the category to alimentacao.
        assertEquals("alimentacao", d.getString("categoria"))
        assertEquals("9,50", d.getString("valor"))
        // With only a null reading, no field is filled.
        assertEquals(0, tc("campos", "despesa", JSONArray(listOf(JSONObject.NULL)), ctx).length())
    }

    @Test
    fun restaurantesPertoDeMim() {
        fun r(doc: String, nome: String, lat: Double) =
            dados(tc("guardarRestaurante", doc, null, obj("nome" to nome, "posicao" to obj("lat" to lat, "lng" to -8.4, "precisao" to 10)), agora))
        // Perto is 0.001° of latitude from the point used below, about 111 m away; Longe is 0.3°
        // away.
        val doc = r(r("{}", "Longe", 40.5), "Perto", 40.201)
        val aqui = obj("lat" to 40.2, "lng" to -8.4, "precisao" to 15)
        val itens = tc("despesas", doc, agora, aqui).getJSONObject("restaurantes").getJSONArray("itens")
        assertEquals("Perto", itens.getJSONObject(0).getString("nome"))
        assertEquals("a 111 m", itens.getJSONObject(0).getString("distancia"))
        assertEquals("Perto", tc("aquiPerto", doc, aqui).getString("nome"))
        // Called without parsing, because aquiPerto answers the text "null" when the point is 0.8°
        // of latitude from every restaurant.
        assertEquals("null", runBlocking { regras.tc("pt", "aquiPerto", doc, obj("lat" to 41.0, "lng" to -8.4)) })
    }
}
