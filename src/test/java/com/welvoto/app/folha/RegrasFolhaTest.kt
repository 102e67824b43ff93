/*
 * Calls Regras.tc directly, with no screen, for two groups of rules. The first is the export lock
 * and the plan's origin for four account states: no account, trial, trial over, and paid. The
 * second is the pay-period card for a profile paid a salary plus a price per trip. All times come
 * from ms in the system zone, and each result is JSON text.
 */
package com.welvoto.app.folha

import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime
import java.time.ZoneId

/** As regras da folha e dos cadeados, pelo motor (Regras, a classe da app). */
@RunWith(RobolectricTestRunner::class)
class RegrasFolhaTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    /**
     * Parses a local date-time without a zone and converts it to epoch millis in the system
     * default zone.
     */
    private fun ms(texto: String) = LocalDateTime.parse(texto).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun tc(funcao: String, vararg args: Any?) = runBlocking { regras.tc("pt", funcao, *args) }

    @Test
    fun cadeadosSemContaExperienciaAcabadaEPaga() {
        val agora = ms("2025-07-22T09:00")
        val semConta = JSONObject().put("ligado", false)
        // Builds a signed-in account with its creation time and subscription rows. Only those two
        // fields change between the cases.
        val conta = { criada: String, subs: JSONArray -> JSONObject().put("ligado", true).put("criadaEm", criada).put("subscricoes", subs).put("email", "a@b.pt") }
        // One account was created twelve days before the clock and is still in trial. The other
        // was created months earlier and has run past it. The second uses a six-digit fraction and
        // a +00:00 offset, so the expected acabou shows that form is read too.
        val experiencia = conta("2025-07-10T08:00:00Z", JSONArray())
        val acabou = conta("2025-05-01T08:00:00.123456+00:00", JSONArray())
        // a linha paga é feita aqui, pelo teste; uma que já acabou não conta
        val paga = conta("2025-01-01T00:00:00Z", JSONArray()
            .put(JSONObject().put("plano", "motorista").put("estado", "active").put("ate", "2025-07-01T00:00:00Z"))
            .put(JSONObject().put("plano", "motorista").put("estado", "active").put("ate", "2025-08-30T00:00:00Z").put("cancelar_no_fim", false)))
        // An open export returns the text null; a locked one returns JSON whose botao says what to
        // do.
        val cadeado = { chave: String, formato: String, c: JSONObject -> tc("cadeado", "{}", chave, formato, agora, c) }

        assertEquals("null", cadeado("semana:2025-07-14", "pdf", semConta))           // dia e semana em PDF: grátis
        assertEquals("conta", JSONObject(cadeado("mes:2025-07", "pdf", semConta)).getJSONObject("botao").getString("acao"))
        assertEquals("conta", JSONObject(cadeado("dia:2025-07-22", "excel", semConta)).getJSONObject("botao").getString("acao"))
        assertEquals("null", cadeado("mes:2025-07", "excel", experiencia))
        val fim = JSONObject(cadeado("quinzena:2025-07-16", "pdf", acabou))
        // After the trial ends, the button sends to the plans page rather than to the account.
        assertEquals("planos" to true, fim.getJSONObject("botao").getString("acao") to fim.getJSONObject("botao").getString("url").contains("/planos"))
        assertEquals("null", cadeado("mes:2025-07", "excel", paga))

        val plano = { c: JSONObject -> JSONObject(tc("plano", "", agora, c)) }
        // Four account states map to four origins, in the same order.
        assertEquals(listOf("sem_conta", "experiencia", "acabou", "subscricao"), listOf(semConta, experiencia, acabou, paga).map { plano(it).getString("origem") })
        // The renewal date is the end of the still-running row, written day/month/year.
        assertEquals("Plano Motorista · renova a 30/08/2025", plano(paga).getString("texto"))
    }

    @Test
    fun periodoPeloDiaDeFechoEViagensAoFimDeSemanaEFeriado() {
        // ordenado e viagens, fecho ao dia 20: o período de 22/07 vai de 21/07 a 20/08; 15/08 é feriado em PT
        val perfil = JSONObject("""{"modelo_pagamento":"ordenado_viagens","ordenado":800,"preco_viagem":30,"preco_fim_semana":45,
            "preco_feriado":60,"dia_fecho":20,"pais_contrato":"PT","viagem_completa":false}""")
        val viagem = { id: String, quando: String, idaVolta: Boolean -> JSONObject().put("id", id).put("partida", ms(quando)).put("ida_volta", idaVolta) }
        val doc = JSONObject().put("perfil", perfil).put("viagens", JSONArray()
            .put(viagem("a", "2025-07-22T06:00", true))      // terça, ida e volta: 2 viagens
            .put(viagem("b", "2025-07-26T06:00", false))     // sábado
            .put(viagem("c", "2025-08-15T06:00", false))     // feriado (sexta)
            .put(viagem("d", "2025-07-20T06:00", false)))    // do período anterior
        // The clock falls after day 20, so the card covers the period from day 21 of this month to
        // day 20 of the next.
        val cartao = JSONObject(tc("folha", doc.toString(), ms("2025-07-22T09:00"))).getJSONObject("cartao")
        assertEquals("21/07/2025 a 20/08/2025", cartao.getString("periodo"))
        val linhas = (0 until 4).map { cartao.getJSONArray("linhas").getJSONObject(it).let { l -> l.getString("detalhe") to l.getString("valor") } }
        // Trip a counts twice, being ida_volta, at 30 each. b on Saturday is paid 45 and c on the
        // holiday 60. d falls before the period and is left out.
        assertEquals(listOf("mensal" to "800,00\u00a0€", "2 × 30,00\u00a0€" to "60,00\u00a0€", "1 × 45,00\u00a0€" to "45,00\u00a0€",
            "1 × 60,00\u00a0€" to "60,00\u00a0€"), linhas)
        // 800 + 60 + 45 + 60 = 965.
        assertEquals("965,00\u00a0€", cartao.getJSONObject("total").getString("valor"))
    }
}
