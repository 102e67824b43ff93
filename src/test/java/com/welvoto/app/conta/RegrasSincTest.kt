/*
 * These tests call the sync and pair functions of the rules engine through Regras.tc, passing JSON
 * text and reading JSON text back. The first test runs one cycle by hand. sincSubir yields the
 * lines to upload, and the test plays the server by recording each line's imp in the base state
 * and stamping atualizado_em. Altered server rows are then fed to sincAplicar, checking what comes
 * down, which local edits survive, the cursor from sincDesde and what the next sincSubir sends.
 * The second test walks the pair roles through duplaServidor, duplaPapel, sincCeder and duplaLigar
 * from each driver's phone.
 */
package com.welvoto.app.conta

import com.welvoto.app.regras.Regras
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** As regras da sincronização e da dupla, no motor (regras.js). */
@RunWith(RobolectricTestRunner::class)
class RegrasSincTest {
    private val regras = Regras(RuntimeEnvironment.getApplication())
    /**
     * The language is fixed to "pt", and all the arguments are packed into one array passed as a
     * single parameter.
     */
    private fun tc(funcao: String, vararg args: Any?) = runBlocking { regras.tc("pt", funcao, arrayOf(*args)) }
    /**
     * A null end is stored as JSONObject.NULL, so the record keeps an explicit null fim (still
     * open); org.json's put with a plain null would remove the key instead.
     */
    private fun registo(id: String, tipo: String, inicio: Long, fim: Long?) =
        JSONObject().put("id", id).put("tipo", tipo).put("inicio", inicio).put("fim", fim ?: JSONObject.NULL)

    @Test
    fun oQueDesceNaoPisaOQueMudouDuranteASincronizacao() {
        val doc = JSONObject().put("registos", JSONArray().put(registo("r1", "conducao", 1_000, 2_000)).put(registo("r2", "pausa", 2_000, 3_000)))
        // This is the sync state: owner "u" and an empty set of base lines, so nothing counts as
        // uploaded yet.
        val e = JSONObject().put("dono", "u").put("base", JSONObject().put("linhas", JSONObject()))
        // Element 1 of the reply holds the upload batch; each of its linhas carries k (the key),
        // imp and corpo (the row body).
        val subir = JSONArray(tc("sincSubir", doc.toString(), e.toString())).getJSONObject(1).getJSONArray("linhas")
        val servidor = JSONArray()
        for (i in 0 until subir.length()) {
            val l = subir.getJSONObject(i)
            // Storing imp under k in the base mimics a confirmed upload; both sincAplicar and the
            // later sincSubir compare against it.
            e.getJSONObject("base").getJSONObject("linhas").put(l.getString("k"), l.getString("imp"))
            // The index fills the seconds digit, giving rows 0 and 1 the stamps 10:00:00 and
            // 10:00:01; a single digit is enough here because only two lines are uploaded.
            servidor.put(l.getJSONObject("corpo").put("atualizado_em", "2025-07-14T10:00:0${i}.000Z"))
        }
        // no servidor: r1 mudou, r2 foi apagado, r3 é novo; aqui, entretanto, r1 mudou também
        servidor.getJSONObject(0).getJSONObject("dados").put("nota", "servidor")
        servidor.getJSONObject(1).put("apagado", true)
        servidor.put(JSONObject().put("chave", "registos/r3").put("colecao", "registos").put("apagado", false)
            .put("dados", registo("r3", "repouso", 3_000, null)).put("atualizado_em", "2025-07-14T10:00:05.000Z"))
        // This local edit happens after the upload, so r1 no longer matches its base entry.
        doc.getJSONArray("registos").getJSONObject(0).put("nota", "local")
        val lotes = JSONObject().put("linhas", servidor)

        val r = JSONObject(tc("sincAplicar", doc.toString(), e.toString(), lotes, false))
        // Two rows come down, r2's deletion and the new r3; r1's server change is not counted
        // because r1 also changed locally.
        assertEquals(2, r.getInt("desceu"))
        val regs = r.getJSONObject("dados").getJSONArray("registos")
        // r3 has no nota, so optString gives "" and trim drops the trailing space, giving "r1
        // local, r3".
        assertEquals("r1 local, r3", (0 until regs.length()).joinToString { regs.getJSONObject(it).let { x -> x.getString("id") + " " + x.optString("nota") }.trim() })
        // Applying the same batch again to the result brings nothing down.
        assertEquals(0, JSONObject(tc("sincAplicar", r.getJSONObject("dados").toString(), e.toString(), lotes, false)).getInt("desceu"))
        // The cursor is the JSON-encoded newest atualizado_em of the linhas collection, r3's
        // 10:00:05 stamp.
        assertEquals("\"2025-07-14T10:00:05.000Z\"", tc("sincDesde", r.getJSONObject("estado").toString(), "linhas"))
        // o que ficou local sobe no ciclo seguinte
        val depois = JSONArray(tc("sincSubir", r.getJSONObject("dados").toString(), r.getJSONObject("estado").toString())).getJSONObject(1)
        assertEquals("registos/r1", depois.getJSONArray("linhas").getJSONObject(0).getString("k"))
        // Only r1, whose local edit was kept, is due to go up again, and nothing is queued for
        // deletion.
        assertEquals(1, depois.getJSONArray("linhas").length())
        assertEquals(0, depois.getJSONArray("apagar").length())
    }

    @Test
    fun papeisNaDupla() {
        // A fixed instant in milliseconds; Bruno's open driving record began 7_200_000 ms (two
        // hours) before it.
        val agora = 1_752_480_000_000L
        val ana = JSONObject().put("perfil", JSONObject().put("nome", "Ana"))
        val bruno = JSONObject().put("perfil", JSONObject().put("nome", "Bruno"))
            .put("registos", JSONArray().put(registo("b1", "conducao", agora - 7_200_000, null)))
        // estado builds the pair state as one side sees it: pair p1, the colleague's id and email,
        // truck "a", the colleague's name and records under dados, and an empty meus.
        fun estado(colega: String, dele: JSONObject) = JSONObject().put("dupla", "p1").put("desde", "2025-07-14T06:00:00Z")
            .put("colega", colega).put("colega_email", "$colega@t.pt").put("camiao", "a").put("camiao_desde", "2025-07-14T07:00:00Z")
            .put("dados", JSONObject().put("nome", dele.getJSONObject("perfil").getString("nome")).put("registos", dele.optJSONArray("registos") ?: JSONArray()))
            .put("meus", JSONObject())
        // a Ana tem o telemóvel do camião: mostra os dois e regista
        val dA = tc("duplaServidor", JSONObject().put("dono", "a").toString(), estado("b", bruno), "a", agora)
        // Seen from Ana's phone, the view is connected and porOutro is null, so nobody else
        // records for her.
        val pA = JSONObject(tc("duplaPapel", ana.toString(), dA, "a", agora))
        val trip = pA.getJSONObject("camiao").getJSONArray("tripulantes")
        assertEquals("Ana Bruno", "${trip.getJSONObject(0).getString("nome")} ${trip.getJSONObject(1).getString("nome")}")
        // Bruno's single open record reaches Ana's truck view through the dados in her pair state.
        assertEquals(1, trip.getJSONObject(1).getJSONArray("registos").length())
        assertTrue(pA.getJSONObject("vista").getBoolean("ligado") && pA.isNull("porOutro"))
        // o Bruno: o GPS dele pára (porOutro) e a condução que o dele registava antes passa ao camião
        val dB = tc("duplaServidor", JSONObject().put("dono", "b").toString(), estado("a", ana), "b", agora)
        // From Bruno's phone there is no truck block; porOutro names Ana, and ceder holds the
        // instant at which his own recording hands over.
        val pB = JSONObject(tc("duplaPapel", bruno.toString(), dB, "b", agora))
        assertTrue(pB.isNull("camiao"))
        assertEquals("Ana", pB.getJSONObject("porOutro").getString("nome"))
        // sincCeder closes Bruno's open record at that instant, and the next assertions show a
        // disponibilidade record appended after it.
        val cedido = tc("sincCeder", bruno.toString(), pB.getLong("ceder"))
        val regs = JSONObject(cedido).getJSONArray("registos")
        assertEquals(pB.getLong("ceder"), regs.getJSONObject(0).getLong("fim"))
        assertEquals("disponibilidade", regs.getJSONObject(1).getString("tipo"))
        // Once the hand-over is in the document, duplaPapel no longer asks for it.
        assertTrue(JSONObject(tc("duplaPapel", cedido, dB, "b", agora)).isNull("ceder"))
        // o Bruno passa a ser o telemóvel do camião: já conta aqui, antes de o pedido subir
        val ligado = JSONObject(tc("duplaPapel", cedido, tc("duplaLigar", dB, true, agora), "b", agora))
        assertFalse(ligado.isNull("camiao"))
        assertNull(ligado.optJSONObject("porOutro"))
    }
}
