package com.welvoto.app.empresa

import com.welvoto.app.clicar
import com.welvoto.app.escrever
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.esperarQue
import com.welvoto.app.ui.empresa.EmpresaModelo
import com.welvoto.app.abrirMenu
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.ZoneId

/** A Empresa (só para autónomos): o mês com um frete, um cliente e um custo fixo. */
@RunWith(RobolectricTestRunner::class)
class EmpresaTest {
    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Test
    fun oMesComFreteClienteECusto() {
        regra.documento("""{"perfil":{"nome":"Rui","autonomo":true}}""")
        regra.abrirMenu("Empresa")
        regra.clicar("Novo frete")
        regra.escrever("Cliente", "Transportes Silva")
        regra.escrever("Valor", "900")
        regra.clicar("Guardar")
        regra.esperar("900,00")
        regra.clicar("Novo custo fixo")
        regra.escrever("Valor", "800")
        regra.clicar("Guardar")
        regra.esperar("100,00")                      // a sobra: 900 − 800
        // Mudar o frete: a sobra acompanha.
        regra.clicar("Transportes Silva", 1)     // a linha do frete em "Por cobrar"
        regra.escrever("Valor", "950")
        regra.clicar("Guardar")
        // 950 − 800 = 150, so editing the freight moves the balance with it.
        regra.esperar("150,00")
        // O cliente entrou sozinho e, com um frete, não se pode apagar.
        regra.clicar("Transportes Silva", -1)
        regra.esperar("Não se pode apagar")
        assertTrue(regra.onAllNodes(hasText("Apagar")).fetchSemanticsNodes().isEmpty())
        regra.clicar("Cancelar")
        // Apagar o custo e desfazer.
        regra.clicar("Outro")
        // Deleting takes two taps, the second on the confirmation label. Afterwards the
        // empty-state text shows, and Desfazer brings back both the cost and the 150,00 balance.
        regra.clicar("Apagar")
        regra.clicar("Toque de novo para apagar")
        regra.esperar("Sem custos fixos registados.")
        regra.clicar("Desfazer")
        regra.esperar("150,00")
    }

    @Test
    fun apagarOutroSemDesfazerMostraOSeuAviso() {
        regra.documento("""{"perfil":{"nome":"Rui","autonomo":true},"custos":[
            {"id":"k1","tipo":"seguro","valor":"100","moeda":"EUR","periodicidade":"mensal"},
            {"id":"k2","tipo":"leasing","valor":"500","moeda":"EUR","periodicidade":"mensal"}]}""")
        regra.abrirMenu("Empresa")
        // O primeiro aviso fica sem desfazer; o segundo aparece logo, não atrás dele.
        for (custo in listOf("Seguro", "Leasing / renting")) {
            regra.clicar(custo)
            regra.clicar("Apagar")
            regra.clicar("Toque de novo para apagar")
            regra.esperar("Custo apagado: $custo")
        }
    }

    @Test
    fun guardarQueFalhaNasRegrasNaoPassaPorGuardado() {
        // The model is built directly from the app's data, rules and attachment objects, without
        // the screen, so the callback result can be read.
        val modelo = EmpresaModelo(regra.app.dados, regra.app.regras, regra.app.anexos)
        // Um cliente estragado na lista: as regras falham ao guardar o frete.
        regra.documento("""{"perfil":{"nome":"Rui","autonomo":true},"clientes":[null]}""")
        // The "?" marker tells "callback not yet run" apart from any value the callback gives; the
        // wait ends once the callback has replaced it.
        var erro: String? = "?"
        modelo.guardarFrete(null, JSONObject("""{"cliente":"Silva","valor":"900"}""")) { erro = it }
        regra.esperarQue { erro != "?" }
        assertEquals("Algo correu mal. Tente novamente.", erro)
        // The failed save must leave the stored document without the new client name.
        assertFalse(regra.app.dados.documento().contains("Silva"))
    }

    // ── As regras ──

    private val regras = Regras(RuntimeEnvironment.getApplication())
    private fun tc(f: String, vararg a: Any?) = runBlocking { regras.tc("pt", f, *a) }
    private fun ms(d: LocalDate) = d.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun oResultadoDoMesEOQueHaPorCobrar() {
        // The clock is set in mid-month, so the month under test is the one containing it.
        val agora = ms(LocalDate.of(2025, 7, 15))
        val doc = JSONObject("""{
          "clientes":[{"id":"c1","nome":"Silva","prazo_dias":"30"}],
          "fretes":[
            {"id":"f1","cliente":"Silva","data":"2025-07-03","valor":"1.000,50","moeda":"EUR","estado":"faturado","fatura_data":"2025-06-01","vencimento":"2025-07-01"},
            {"id":"f2","cliente":"Costa","data":"2025-07-10","valor":"200","moeda":"EUR","estado":"pago","pago_em":"2025-07-12"},
            {"id":"f3","cliente":"Silva","data":"2025-06-20","valor":"300","moeda":"EUR","estado":"faturado","vencimento":"2025-08-01"}],
          "custos":[{"id":"k1","tipo":"seguro","valor":"1200","moeda":"EUR","periodicidade":"anual","inicio":"","fim":""},
                    {"id":"k2","tipo":"leasing","valor":"500","moeda":"EUR","periodicidade":"mensal","inicio":"","fim":"2025-06-30"}],
          "gastos":[{"id":"g1","data":${ms(LocalDate.of(2025, 7, 5))},"valor":40,"moeda":"EUR","pago_por":"empresa"},
                    {"id":"g2","data":${ms(LocalDate.of(2025, 7, 6))},"valor":99,"moeda":"EUR","pago_por":"pessoal"}]}""").toString()
        val v = JSONObject(tc("empresa", doc, agora, 0))
        val r = v.getJSONObject("resultado")
        val linhas = r.getJSONArray("linhas")
        // f1 (1.000,50, the dot being a thousands mark) plus f2 (200) give 1 200,50. f3 is dated
        // the month before, so it is left out.
        assertEquals("1\u00a0200,50\u00a0€", linhas.getJSONObject(0).getString("valor"))     // fretes de julho
        // The annual 1200 counts as 1200 / 12 = 100 for the month.
        assertEquals("-100,00\u00a0€", linhas.getJSONObject(1).getString("valor"))           // o seguro anual /12; o leasing acabou
        assertEquals("-40,00\u00a0€", linhas.getJSONObject(2).getString("valor"))            // sem o gasto pessoal
        // 1 200,50 − 100 − 40 = 1 060,50.
        assertEquals("1\u00a0060,50\u00a0€", r.getJSONObject("sobra").getString("valor"))
        // Por cobrar: os não pagos de qualquer mês, pelo vencimento; o de 1 de julho já venceu.
        val c = v.getJSONObject("cobrar")
        // f2 is pago and drops out. f3 still counts although it belongs to the previous month.
        assertEquals(listOf("f1", "f3"), (0 until c.getJSONArray("itens").length()).map { c.getJSONArray("itens").getJSONObject(it).getString("id") })
        assertTrue(c.getJSONArray("itens").getJSONObject(0).getBoolean("vencido"))
        // The unpaid total is 1 000,50 + 300 = 1 300,50.
        assertEquals("1\u00a0300,50\u00a0€", c.getJSONArray("linhas").getJSONObject(0).getString("valor"))
        // Um frete faturado sem vencimento: a data da fatura mais o prazo do cliente.
        val f = JSONObject("""{"cliente":"silva","data":"2025-07-14","valor":"10","estado":"faturado","fatura_data":"2025-07-14","vencimento":""}""")
        // The new freight lands at index 3, after the three seeded ones. Its lowercase client is
        // matched to the existing client and stored with that client's spelling. Its vencimento is
        // the invoice date plus the client's 30-day prazo_dias.
        val novo = JSONObject(tc("guardarFrete", doc, null, f, agora)).getJSONObject("dados").getJSONArray("fretes").getJSONObject(3)
        assertEquals("2025-08-13" to "Silva", novo.getString("vencimento") to novo.getString("cliente"))
        // Client c1 has freights, so deleting it returns an object carrying erro.
        assertTrue(JSONObject(tc("apagarCliente", doc, "c1")).has("erro"))
    }
}
