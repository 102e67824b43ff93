/*
 * Sync and session handling are tested with no activity; the sync starts only when
 * app.sincronizacao is first read on WelvotoApp. One test seeds a stored session whose renewal the
 * server refuses, then checks the notification, the cleared session and the remembered email.
 * Another counts lines refused during the first upload of a second installation made by
 * outroAparelho. A third uploads 1001 lines from one installation and checks that all of them
 * reach the app after it signs in to the same account.
 */
package com.welvoto.app.conta

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.welvoto.app.Anfitriao
import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A sincronização e a sessão pelas suas próprias entradas (o arranque da sincronização), sem ecrã. */
@RunWith(RobolectricTestRunner::class)
class SincronizacaoSemEcraTest {
    /**
     * Initialized before any test runs, as in the other test classes.
     */
    init { Anfitriao.servidor }

    private val app get() = RuntimeEnvironment.getApplication() as WelvotoApp

    @Test
    fun sessaoRecusadaNaRenovacaoAvisa() {
        // The permission is granted so the app is allowed to post the warning the test waits for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A session is seeded with expira 0, so the first sync must try to renew it; commit writes
        // synchronously, before sincronizacao is read.
        app.getSharedPreferences("welvoto.nuvem", 0).edit().putString("acesso", "velho").putString("renovacao", "gasto")
            .putLong("expira", 0).putString("id", "u1").putString("email", "ana@sessao.pt").commit()
        app.sincronizacao   // com sessão, sincroniza: a renovação é recusada
        val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))
        esperarQue { avisos.allNotifications.isNotEmpty() }
        assertEquals("Saiu da conta", avisos.allNotifications[0].extras.getString(Notification.EXTRA_TITLE))
        // The session is cleared, while saiu keeps the email of the account that was left.
        assertNull(app.nuvem.sessao.value)
        assertEquals("ana@sessao.pt", app.nuvem.saiu.value)
    }

    @Test
    fun linhasRecusadasContam() {
        // uma linha repetida (o motor não a sobe) e uma que o servidor recusa (U+0000 não cabe no Postgres)
        val doc = JSONObject().put("despesas", JSONArray()
            .put(JSONObject().put("id", "a").put("valor", 1)).put(JSONObject().put("id", "a").put("valor", 2))
            .put(JSONObject().put("id", "b").put("nota", "x\u0000y")).put(JSONObject().put("id", "c").put("valor", 3)))
        // The second installation starts with this document: two rows with id "a", one with a NUL
        // in its note, and "c".
        val b = outroAparelho("recusadas", doc.toString())
        runBlocking { b.nuvem.criarConta("recusadas@t.pt", "segredo123", "pt") }
        b.sincronizacao   // com sessão, o primeiro ciclo sobe tudo; as recusas contam-se nesse ciclo
        esperarQue { b.sincronizacao.estado.value.ultima != null }
        // The duplicate "a" and the "b" row with the NUL make up the two refusals.
        assertEquals(2, b.sincronizacao.estado.value.recusadas)
        val subiram = runBlocking { b.nuvem.mudancas("linhas", "chave", null, null) }
        // Only one "a" and "c" reach the server; the keys are sorted so upload order does not
        // matter.
        assertEquals(listOf("despesas/a", "despesas/c"), (0 until subiram.length()).map { subiram.getJSONObject(it).getString("chave") }.sorted())
    }

    @Test
    fun descePorPaginasAlemDasMil() {
        // One row past a thousand, so a single page of a thousand rows cannot hold them all.
        val linhas = JSONArray().apply { repeat(1001) { put(JSONObject().put("id", "c$it").put("nome", "artigo $it")) } }
        val b = outroAparelho("mil", JSONObject().put("compras", linhas).toString())
        runBlocking { b.nuvem.criarConta("mil@t.pt", "segredo123", "pt") }
        b.sincronizarJa()
        runBlocking { app.nuvem.entrarComPalavraPasse("mil@t.pt", "segredo123") }
        app.sincronizarJa()
        // All 1001 rows must arrive in this app's document.
        assertEquals(1001, JSONObject(app.dados.documento()).getJSONArray("compras").length())
    }
}
