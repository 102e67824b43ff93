package com.welvoto.app.agora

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

/** As regras dos tempos (Reg. 561/2006) como o Agora as mostra, pelo motor (Regras), em julho de 2025 (dia 14 = segunda). */
@RunWith(RobolectricTestRunner::class)
class RegrasAgoraTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    private val H = 3_600_000L
    private val MIN = 60_000L
    private fun ms(dia: Int, h: Int, m: Int = 0) = LocalDate.of(2025, 7, dia).atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** Registos seguidos: cada um acaba onde começa o seguinte; o último fica a decorrer. */
    private fun doc(l: List<Pair<String, Long>>) = JSONObject().put("registos", JSONArray(l.mapIndexed { i, (tipo, ini) ->
        JSONObject().put("id", "r$i").put("tipo", tipo).put("inicio", ini).put("fim", l.getOrNull(i + 1)?.second ?: JSONObject.NULL)
    })).toString()
    private fun doc(vararg l: Pair<String, Long>) = doc(l.toList())

    /** Um dia de condução desde [ini]: blocos de 4 h 30 com pausas de 45 min; devolve o fim. */
    private fun MutableList<Pair<String, Long>>.dia(ini: Long, horas: Double): Long {
        var x = ini; var c = horas
        while (c > 0) {
            val b = minOf(4.5, c); add("conducao" to x); x += (b * H).toLong(); c -= b
            if (c > 0) { add("pausa" to x); x += 45 * MIN }
        }
        return x
    }
    /** Semanas de [horas] de condução por dia, desde o dia [d0] às 06:00, com repouso diário entre os dias. */
    private fun semana(d0: Int, vararg horas: Double) = mutableListOf("repouso" to ms(5, 0)).apply {
        horas.forEachIndexed { i, h -> add("repouso" to dia(ms(d0 + i, 6), h)) }
    }

    private fun vista(d: String, agora: Long) = JSONObject(runBlocking { regras.agora(d, "pt", agora) })
    private fun JSONObject.heroi() = getJSONObject("heroi").let { "${it.getString("rotulo")} ${it.getString("valor")} ${it.getString("classe")}" }
    private fun JSONObject.alerta() = optJSONObject("alerta")?.let { "${it.getString("nivel")}: ${it.getString("texto")}" }
    private fun JSONObject.instr(id: String): String {
        val a = getJSONArray("instrumentos")
        val i = (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("id") == id }
        val notas = i.getJSONArray("notas")
        return "${i.getString("valor")} ${i.getString("classe")} " + (0 until notas.length()).joinToString(" | ") { notas.getJSONObject(it).getString("texto") }
    }
    private fun JSONObject.seguir(): List<String> = getJSONObject("seguir").getJSONArray("itens").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).let { i -> i.getString("quando") + " " + i.getString("texto") } }
    }

    /** Pausa ao fim de 4 h 30 de condução: o aviso antes, o excesso, e a pausa em duas partes (15 + 30). */
    @Test
    fun pausaDe45OuEmDuasPartes() {
        val d = doc("repouso" to ms(13, 18), "conducao" to ms(14, 6))
        vista(d, ms(14, 10, 20)).run {
            assertEquals("Pode conduzir até à pausa 0 h 10 forte", heroi())
            assertEquals("forte: Faltam 0 h 10 para as 4 h 30 de condução seguida: faça uma pausa de 45 min.", alerta())
        }
        vista(d, ms(14, 10, 40)).run {
            assertEquals("Não pode conduzir 0 h 00 excedido", heroi())
            assertEquals("excedido: Passou 0 h 10 das 4 h 30 de condução seguida sem a pausa de 45 min.", alerta())
        }
        val p = doc("repouso" to ms(13, 18), "conducao" to ms(14, 6), "pausa" to ms(14, 8), "conducao" to ms(14, 8, 15), "pausa" to ms(14, 10, 30))
        vista(p, ms(14, 10, 40)).run {
            assertEquals("Pausa: falta 0 h 20 ", heroi())                  // a 2.ª parte: 30 min
            assertEquals("0 h 30", getJSONObject("anel").getString("total"))
        }
        assertEquals("Pausa cumprida: pode conduzir 4 h 30 ", vista(p, ms(14, 11)).heroi())
    }

    /** Condução diária: 9 h, 10 h só duas vezes por semana; o terceiro dia de 10 h passa o limite. */
    @Test
    fun conducaoDiariaE10hDuasVezes() {
        val d = doc("repouso" to ms(12, 5), "conducao" to ms(14, 5), "pausa" to ms(14, 9, 30), "conducao" to ms(14, 10, 15),
            "pausa" to ms(14, 14, 45), "conducao" to ms(14, 15, 30))
        vista(d, ms(14, 15, 50)).run {
            assertEquals("aviso: Faltam 0 h 40 de condução diária. Dias alargados a 10 h ainda disponíveis esta semana: 1.", alerta())
            assertEquals("9 h 20  de 10 h 00 | acaba se continuar: 16:30", instr("dia"))
        }
        val l = mutableListOf("repouso" to ms(12, 5))
        for (dia in 14..16) l.add("repouso" to l.dia(ms(dia, 5), 10.0))
        l.removeAt(l.lastIndex)
        vista(doc(l), ms(16, 15, 50)).run {
            assertEquals("Não pode conduzir 0 h 00 excedido", heroi())
            assertEquals("excedido: Passou 0 h 20 do limite de condução diária.", alerta())
            assertEquals("9 h 20 excedido de 9 h 00", instr("dia"))
        }
    }

    /** Repouso diário: a janela de 24 h (11 h, ou 9 h reduzido), o regular em curso, o reduzido contado e o fracionado 3 + 9. */
    @Test
    fun repousosDiarios() {
        val t = doc("repouso" to ms(12, 5), "outro_trabalho" to ms(14, 6), "pausa" to ms(14, 11), "outro_trabalho" to ms(14, 11, 45),
            "pausa" to ms(14, 17), "conducao" to ms(14, 17, 45))
        assertEquals("aviso: O repouso diário tem de começar até 19:00.", vista(t, ms(14, 18, 30)).alerta())
        assertEquals("aviso: Já não cabem 11 h nas 24 h: o repouso conta como reduzido (9 h) e tem de começar até 21:00.", vista(t, ms(14, 20)).alerta())
        assertEquals("excedido: O repouso diário está em atraso há 0 h 30.", vista(t, ms(14, 21, 30)).alerta())

        val r = doc("repouso" to ms(12, 5), "conducao" to ms(14, 6), "outro_trabalho" to ms(14, 10), "repouso" to ms(14, 16))
        assertEquals("Repouso diário: falta 7 h 00 ", vista(r, ms(14, 20)).heroi())
        assertEquals("Repouso cumprido 11 h 00 ok", vista(r, ms(15, 3)).heroi())
        // 9 h de repouso: reduzido, restam 2
        val reduzido = doc("repouso" to ms(12, 5), "conducao" to ms(14, 6), "outro_trabalho" to ms(14, 10), "repouso" to ms(14, 16), "conducao" to ms(15, 1))
        assertEquals("16:00  Começar o repouso diário de 11 h: 14:00 | Último início para um repouso reduzido de 9 h (restam 2): 16:00",
            vista(reduzido, ms(15, 2)).instr("repouso"))
        // 3 h às 10:00, depois a 2.ª parte: 9 h
        val f = doc("repouso" to ms(12, 5), "conducao" to ms(14, 6), "repouso" to ms(14, 10), "conducao" to ms(14, 13), "repouso" to ms(14, 17))
        assertEquals("2.ª parte do repouso: falta 6 h 00 ", vista(f, ms(14, 20)).heroi())
    }

    /** Condução semanal (56 h) e em duas semanas seguidas (90 h). */
    @Test
    fun conducaoSemanalEQuinzenal() {
        val s = semana(7, 9.0, 9.0, 10.0, 10.0, 9.0).apply { dia(ms(12, 6), 8.0) }
        vista(doc(s), ms(12, 15, 15)).run {
            assertEquals("forte: Faltam 0 h 30 para o limite de 56 h de condução.", alerta())
            assertEquals("55 h 30 forte de 56 h", instr("semana"))
        }
        assertEquals("56 h 30 excedido de 56 h", vista(doc(s), ms(12, 16, 15)).instr("semana"))

        val q = semana(7, 10.0, 10.0, 10.0, 10.0, 10.0)
        for ((i, h) in listOf(9.0, 9.0, 9.0, 9.0).withIndex()) q.add("repouso" to q.dia(ms(14 + i, 6), h))
        q.dia(ms(18, 6), 4.0)
        vista(doc(q), ms(18, 9, 30)).run {
            assertEquals("Pode conduzir até ao limite semanal 0 h 30 aviso", heroi())
            assertEquals("Reg. (CE) 561/2006, art. 6.º, n.º 3", getJSONObject("heroi").getString("fonte"))
            assertEquals("forte: Faltam 0 h 30 para o limite de 90 h de condução.", alerta())
            assertEquals("89 h 30 forte de 90 h", instr("duas_semanas"))
        }
    }

    /** Repouso semanal: 45 h ou 24 h reduzido, a compensação da redução, e o prazo de 6 × 24 h. */
    @Test
    fun repousosSemanaisECompensacao() {
        // depois de um semanal regular, 24 h bastam
        val s = semana(7, 8.0, 8.0, 8.0, 8.0, 8.0)
        val fim = s.last().second
        assertEquals("Semanal reduzido (24 h): 14:45", vista(doc(s), fim + 20 * H).getJSONObject("heroi").getString("detalhe"))
        vista(doc(s), fim + 25 * H).run {
            assertEquals("Repouso cumprido 25 h 00 ok", heroi())
            assertEquals("Semanal regular (45 h): amanhã, 11:45", getJSONObject("heroi").getString("detalhe"))
        }
        // um semanal reduzido de 30 h: deve 15 h até ao fim da 3.ª semana seguinte, e o seguinte tem de ser regular
        val c = semana(7, 8.0, 8.0, 8.0, 8.0, 8.0)
        c.add("repouso" to c.dia(fim + 30 * H, 8.0))
        val f2 = c.last().second
        vista(doc(c), f2 + 30 * H).run {
            assertEquals("Repouso semanal: falta 15 h 00 ", heroi())
            assertEquals("04/08, 00:00 Compensar 15 h 00 de repouso semanal reduzido", seguir().last())
        }
        assertEquals("Repouso cumprido 46 h 00 ok", vista(doc(c), f2 + 46 * H).heroi())
        c.add("outro_trabalho" to c.dia(f2 + 11 * H, 8.0))
        vista(doc(c), c.last().second + 30 * MIN).run {
            assertEquals("sex., 20:45  de 45 h 00 | tem de ser regular (45 h)", instr("semanal"))
        }
        // seis dias de trabalho: o semanal tinha de começar 6 × 24 h depois do anterior
        val p = semana(7, 8.0, 8.0, 8.0, 8.0, 8.0, 8.0).apply { add("outro_trabalho" to ms(13, 6)) }
        assertEquals("excedido: O repouso semanal está em atraso há 1 h 00.", vista(doc(p), ms(13, 7)).alerta())
    }

    /** Marcar: o aviso e o id, "null" se já é essa, um toque trocado no primeiro minuto retoma; corrigir e os seus erros. */
    @Test
    fun marcarECorrigir() {
        fun marcar(d: String, tipo: String, agora: Long) = runBlocking { regras.marcar(d, "pt", tipo, agora) }
        fun corrigir(d: String, novo: Long, agora: Long) = JSONObject(runBlocking { regras.corrigir(d, "pt", novo, agora) })
        val a = JSONObject(marcar("""{"perfil":{"nome":"Ana","x":1}}""", "conducao", ms(14, 6)))
        assertEquals("Marcado: Condução, às 06:00", a.getString("aviso"))
        assertEquals(a.getString("id"), a.getJSONObject("dados").getJSONArray("registos").getJSONObject(0).getString("id"))
        assertEquals(1, a.getJSONObject("dados").getJSONObject("perfil").getInt("x"))
        assertEquals("null", marcar(a.getJSONObject("dados").toString(), "conducao", ms(14, 7)))
        val b = JSONObject(marcar(a.getJSONObject("dados").toString(), "pausa", ms(14, 8))).getJSONObject("dados")
        val engano = JSONObject(marcar(b.toString(), "conducao", ms(14, 8) + 20_000))
        assertEquals("Retomado: Condução, desde as 06:00", engano.getString("aviso"))
        assertEquals(1, engano.getJSONObject("dados").getJSONArray("registos").length())

        val c = corrigir(b.toString(), ms(14, 7, 45), ms(14, 8, 10)).getJSONObject("dados").getJSONArray("registos")
        assertEquals(listOf(ms(14, 7, 45), ms(14, 7, 45)), listOf(c.getJSONObject(0).getLong("fim"), c.getJSONObject(1).getLong("inicio")))
        assertEquals("Escolha uma hora entre 06:01 e 08:10.", corrigir(b.toString(), ms(14, 5), ms(14, 8, 10)).getString("erro"))
        assertEquals("A hora não pode ficar no futuro.", corrigir(b.toString(), ms(14, 9), ms(14, 8, 10)).getString("erro"))
    }
}
