package com.welvoto.app.tempos

import com.welvoto.app.regras.Regras
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** As regras em que assentam os Tempos e a Semana, pelo motor (Regras), numa semana fixa de julho de 2025. */
@RunWith(RobolectricTestRunner::class)
class RegrasTemposTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    private fun tc(f: String, vararg a: Any?) = JSONObject(runBlocking { regras.tc("pt", f, *a) })
    private fun ms(dia: Int, h: Int, m: Int = 0) = LocalDate.of(2025, 7, dia).atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun doc(vararg r: Triple<String, Long, Long>) = JSONObject().put("registos", JSONArray(r.mapIndexed { i, (tipo, ini, fim) ->
        JSONObject().put("id", "r$i").put("tipo", tipo).put("inicio", ini).put("fim", fim)
    })).toString()
    private fun <T> JSONArray.map(f: (JSONObject) -> T) = (0 until length()).map { f(getJSONObject(it)) }

    /** Os espaços sem registo vêm na lista, com as horas; um registo que passa a meia-noite parte-se na fita. */
    @Test
    fun vaziosNaListaEMeiaNoiteNaFita() {
        val d = doc(Triple("conducao", ms(15, 8), ms(15, 10)), Triple("outro_trabalho", ms(15, 11), ms(15, 12)),
            Triple("conducao", ms(15, 22), ms(16, 2)))
        val agora = ms(17, 14)
        val dia15 = tc("tempos", d, agora, ms(15, 0), null, false).getJSONObject("dia")
        assertEquals(listOf("Condução 08:00 – 10:00", "Sem registo 10:00 – 11:00", "Outro trabalho 11:00 – 12:00",
            "Sem registo 12:00 – 22:00", "Condução 22:00 – amanhã, 02:00"), dia15.getJSONArray("lista").map { it.getString("titulo") + " " + it.getString("horas") })
        val vazio = dia15.getJSONArray("lista").getJSONObject(1)
        assertEquals(listOf(true, ms(15, 10), ms(15, 11)), listOf(vazio.getBoolean("vazio"), vazio.getLong("ini"), vazio.getLong("fim")))
        val partes = { dia: Int -> tc("tempos", d, agora, ms(dia, 0), null, false).getJSONObject("dia").getJSONArray("segs")
            .map { it.getString("tipo") + " " + it.getDouble("esquerda") + "+" + it.getDouble("largura") } }
        assertEquals("conducao 91.667+8.333", partes(15).last())
        assertEquals("conducao 0.0+8.333", partes(16).first())
    }

    /** As jornadas da semana com a condução, o dia de 10 h e o repouso reduzido; as marcas do que resta. */
    @Test
    fun jornadasEMarcasDaSemana() {
        // semanal até seg. 14 às 06:00; terça 10 h; depois dois repousos reduzidos de 9 h 30
        val d = doc(Triple("repouso", ms(12, 0), ms(14, 6)), Triple("conducao", ms(14, 6), ms(14, 14)),
            Triple("conducao", ms(15, 6), ms(15, 16)), Triple("conducao", ms(16, 1, 30), ms(16, 9)), Triple("conducao", ms(16, 18, 30), ms(16, 20)))
        val s = tc("semana", d, ms(16, 20), null, false)
        val j = s.getJSONObject("jornadas").getJSONArray("lista")
        assertEquals(listOf("8 h 00 16 h 00 false false", "10 h 00 9 h 30 true true", "7 h 30 9 h 30 false true", "1 h 30  false false"),
            j.map { "${it.getString("conducao")} ${it.getString("repouso")} ${it.getBoolean("alargada")} ${it.getBoolean("reduzido")}" })
        assertEquals(listOf("1/2", "1/3"), s.getJSONArray("marcas").map { "${it.getInt("livres")}/${it.getInt("total")}" })
    }
}
