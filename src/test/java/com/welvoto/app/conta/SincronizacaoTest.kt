/*
 * Compose tests run two installations against Anfitriao.servidor: the app under regra and a second
 * one from outroAparelho in its own folder. The first test signs both into one account and follows
 * an open pause, an attachment, a deletion and a failed sync from the other phone onto this
 * screen. The second pairs two accounts with an invite code, makes this phone the truck phone,
 * checks that the other phone becomes a viewer, and then unpairs. The other installation is moved
 * along by direct calls such as sincronizarJa, agendar and nuvem, while this phone is checked
 * through its screen.
 */
package com.welvoto.app.conta

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.esperar
import com.welvoto.app.esperarQue
import com.welvoto.app.escrever
import com.welvoto.app.clicar
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** A sincronização entre dois telemóveis da mesma conta, e a dupla entre duas contas. Este telemóvel
 *  é a app aberta; o outro, uma segunda instalação noutra pasta. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SincronizacaoTest {
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @Test
    fun oQueSeFazNumTelemovelChegaAoOutro() {
        // Ten minutes ago, so the open pause shows a start time already past.
        val inicio = System.currentTimeMillis() - 10 * 60_000
        // tamanho 3 matches the three bytes written to the file below.
        val ficha = JSONObject().put("id", "f1").put("nome", "recibo.jpg").put("tipo", "image/jpeg").put("tamanho", 3).put("criado", inicio)
        val doc = JSONObject().put("perfil", JSONObject().put("nome", "Ana"))
            .put("registos", JSONArray().put(JSONObject().put("id", "r1").put("tipo", "pausa").put("inicio", inicio).put("fim", JSONObject.NULL)))
            .put("despesas", JSONArray().put(JSONObject().put("id", "g1").put("valor", 4.5).put("anexos", JSONArray().put(ficha))))
        val outro = outroAparelho("outro", doc.toString())
        // The bytes are written before the first sync, so the upload includes them.
        outro.anexos.ficheiro("f1").writeBytes(byteArrayOf(1, 2, 3))
        runBlocking { outro.nuvem.criarConta("sinc@t.pt", "segredo123", "pt") }
        outro.sincronizarJa()

        // Only a sign-in happens here with no explicit sync, so the pause and the file must arrive
        // on their own.
        runBlocking { regra.app.nuvem.entrarComPalavraPasse("sinc@t.pt", "segredo123") }
        // The expected text uses the same HH:mm format and the same start instant.
        regra.esperar("desde " + SimpleDateFormat("HH:mm").format(Date(inicio)))   // a pausa feita no outro
        regra.esperarQue { regra.app.anexos.ficheiro("f1").exists() }
        assertArrayEquals(byteArrayOf(1, 2, 3), regra.app.anexos.ficheiro("f1").readBytes())
        regra.onNodeWithContentDescription("Perfil").performClick()
        regra.esperar("Última sincronização")

        // apagado no outro (o ciclo dele sobe-o logo): desaparece daqui
        outro.dados.substituir(JSONObject(outro.dados.documento()).put("registos", JSONArray()))
        // agendar(0) asks for a cycle right away instead of waiting.
        outro.sincronizacao.agendar(0)
        // Waiting until the server holds a deleted row makes sure there is something for this
        // phone to receive.
        esperarQue { runBlocking { outro.nuvem.mudancas("linhas", "chave", null, null) }.toString().contains("\"apagado\":true") }
        regra.clicar("Sincronizar agora", -1)
        regra.esperar("Sem atividade marcada")

        // sem rede: a linha de estado diz que falhou
        System.setProperty("welvoto.supabase", "http://127.0.0.1:1")
        // The finally block points back at the test server even if the wait fails, so later tests
        // still reach it.
        try {
            regra.clicar("Sincronizar agora", -1)
            regra.esperar("A última sincronização falhou")
        } finally { Anfitriao.servidor.apontar() }
    }

    @Test
    fun duplaPorCodigoComOTelemovelDoCamiao() {
        val bruno = outroAparelho("bruno", JSONObject().put("perfil", JSONObject().put("nome", "Bruno")).toString())
        runBlocking { bruno.nuvem.criarConta("bruno@dupla.pt", "segredo123", "pt") }
        // The invite code is created on Bruno's phone.
        val codigo = runBlocking { bruno.sincronizacao.convidarColega() }
        runBlocking { regra.app.nuvem.criarConta("ana@dupla.pt", "segredo123", "pt") }

        regra.clicar("Dupla com um colega", -1)
        // The code is typed in lower case, so it must be accepted whatever its case.
        regra.escrever("Código", codigo.lowercase(), substring = true)
        regra.clicar("Ligar", -1)
        regra.esperar("Dupla ligada com bruno@dupla.pt")
        bruno.sincronizarJa()   // o telemóvel do Bruno publica o nome e os registos dele

        // este passa a ser o telemóvel do camião: mostra os dois condutores
        val linha = regra.onNodeWithText("Telemóvel do camião", useUnmergedTree = true).performScrollTo().fetchSemanticsNode().boundsInRoot
        val interruptores = regra.onAllNodes(isToggleable())
        val i = interruptores.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.y in linha.top - 40..linha.bottom + 40 }
        interruptores[i].performClick()
        regra.esperar("Bruno", substring = false)
        bruno.sincronizarJa()   // o do Bruno fica a ver: o GPS dele pára
        // After Bruno's sync, his role is no longer the truck, and his view's note names Ana's
        // email.
        assertFalse(bruno.sincronizacao.papel.value!!.camiao)
        assertTrue(bruno.sincronizacao.papel.value!!.vista!!.nota.startsWith("O telemóvel de ana@dupla.pt"))

        // sair da dupla
        regra.clicar("Dupla com Bruno", -1)
        regra.esperar("Em dupla com Bruno")
        regra.clicar("Desligar a dupla", -1)
        regra.esperar("Dupla desligada.")
        regra.esperar("Dupla com um colega")
    }
}
