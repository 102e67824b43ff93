/*
 * Robolectric Compose tests drive the account flows of MainActivity: creating an account, signing
 * in, signing in by emailed code, changing the password, signing out and deleting the account.
 * Each test opens the profile through abrirConta and walks the screens with clicar, escrever and
 * esperar. It then checks the result on screen or from outside: nuvem.sessao, the latest toast,
 * the ActivityManager shadow, or a fresh sign-in on another installation through entraCom.
 * contaFeita prepares the account directly through nuvem before any screen is opened, so
 * ficarDentro decides whether the profile starts signed in or signed out.
 */
package com.welvoto.app.conta

import android.app.ActivityManager
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.esperar
import com.welvoto.app.esperarQue
import com.welvoto.app.escrever
import com.welvoto.app.clicar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A conta, pelo perfil (botão do perfil na barra de cima) › bloco Conta. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ContaTest {
    /**
     * Kotlin runs initializers in declaration order, so Anfitriao.servidor is initialized before
     * the regra field creates the activity rule.
     */
    init { Anfitriao.servidor }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter, so each read goes through the rule's current application instead of
     * holding one instance.
     */
    private val nuvem get() = regra.app.nuvem

    private fun abrirConta() {
        regra.onNodeWithContentDescription("Perfil").performClick()
        // Waiting for idle lets the profile compose before the next helper searches its nodes.
        regra.waitForIdle()
    }

    /** Uma conta que já existe no servidor, com ou sem sessão aqui. */
    private fun contaFeita(email: String, ficarDentro: Boolean) = runBlocking {
        nuvem.criarConta(email, "segredo123", "pt")
        // The account stays on the server; sair only drops the local session, so the test starts
        // from a signed-out profile.
        if (!ficarDentro) nuvem.sair()
    }

    /** Entra com a palavra-passe noutra instalação: falha (ErroDaConta) se estiver errada. */
    private fun entraCom(email: String, palavra: String) = runBlocking { outroAparelho("verifica").nuvem.entrarComPalavraPasse(email, palavra) }

    @Test
    fun criarConta() {
        abrirConta()
        regra.clicar("Entrar", -1)
        regra.clicar("Ainda não tem conta? Criar conta", -1)
        regra.escrever("E-mail", "nova@conta.pt")
        // The label is matched as a substring, so the field is found by any label that contains
        // this text.
        regra.escrever("alavra-passe", "segredo123", substring = true)
        regra.clicar("Criar conta", -1)
        regra.esperar("Ligado como nova@conta.pt")
        // fechada a janela, a conta recomeça: volta a abrir para entrar, sem a palavra-passe
        regra.clicar("Terminar sessão", -1)
        regra.clicar("Terminar sessão", -1)
        regra.clicar("Entrar", -1)
        regra.esperar("Ainda não tem conta? Criar conta")
        // The field found by its label and its set-text action must be empty, so the password is
        // not kept after signing out.
        regra.onNode(hasText("alavra-passe", substring = true) and hasSetTextAction()).assert(hasText(""))
    }

    @Test
    fun entrar() {
        contaFeita("entra@conta.pt", ficarDentro = false)
        abrirConta()
        regra.clicar("Entrar", -1)
        // A leading space and capitals are typed on purpose; the expected banner is all lower
        // case, so the address is trimmed and lowercased before sign-in.
        regra.escrever("E-mail", " Entra@Conta.pt")
        regra.escrever("alavra-passe", "segredo123", substring = true)
        regra.clicar("Entrar", -1)
        regra.esperar("Ligado como entra@conta.pt")
    }

    @Test
    fun entrarPorCodigoComPalavraPasseNova() {
        contaFeita("esqueci@conta.pt", ficarDentro = false)
        abrirConta()
        regra.clicar("Entrar", -1)
        regra.clicar("Esqueci-me da palavra-passe", -1)
        regra.escrever("E-mail", "esqueci@conta.pt")
        regra.clicar("Enviar código", -1)
        // The code is read from the server only once it exists, which is what makes the !! on the
        // next line hold.
        regra.esperarQue { Anfitriao.servidor.ultimoCodigo("esqueci@conta.pt") != null }
        regra.escrever("Código", Anfitriao.servidor.ultimoCodigo("esqueci@conta.pt")!!)
        regra.escrever("alavra-passe", "outra-senha-1", substring = true)
        regra.clicar("Entrar", -1)
        regra.esperar("Ligado como esqueci@conta.pt")
        // Signing in on a separate installation with the new password proves the server stored it,
        // not only this session.
        entraCom("esqueci@conta.pt", "outra-senha-1")
    }

    @Test
    fun mudarPalavraPasse() {
        contaFeita("muda@conta.pt", ficarDentro = true)
        abrirConta()
        regra.clicar("Mudar a palavra-passe", -1)
        regra.escrever("alavra-passe", "mudada-123", substring = true)
        regra.clicar("OK", -1)
        // Waiting for the toast makes sure the change has finished before entraCom tries the new
        // password.
        regra.esperarQue { ShadowToast.getTextOfLatestToast() == "Palavra-passe mudada." }
        entraCom("muda@conta.pt", "mudada-123")
    }

    @Test
    fun terminarSessao() {
        contaFeita("sai@conta.pt", ficarDentro = true)
        abrirConta()
        regra.clicar("Terminar sessão", -1)
        regra.clicar("Terminar sessão", -1)   // o da confirmação
        regra.esperar("Entrar", substring = false)
        assertNull(nuvem.sessao.value)
    }

    @Test
    fun apagarContaApagaOsDadosDoTelemovel() {
        contaFeita("apaga@conta.pt", ficarDentro = true)
        abrirConta()
        regra.clicar("Apagar conta", -1)
        regra.clicar("Apagar para sempre", -1)
        regra.clicar("Apagar os dados deste telemóvel", -1)
        assertTrue(shadowOf(regra.app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
        // runCatching turns the throw into a value, so the assertion passes only when sign-in
        // fails with ErroDaConta, which shows the account is gone from the server.
        assertTrue(runCatching { entraCom("apaga@conta.pt", "segredo123") }.exceptionOrNull() is ErroDaConta)
    }
}
