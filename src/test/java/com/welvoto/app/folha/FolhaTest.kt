/*
 * Drives the Folha screen through starting, closing, correcting, reopening and exporting a sheet.
 * It also covers the lock on exports without an account and the plan block on the profile. Each
 * test seeds the document with a profile paid a 900 salary plus 0,05 per km, counted from the
 * odometer. It then acts through the screen and reads back the saved JSON through folhas() or the
 * document itself. The two local helpers always act on the last matching node, so a field or
 * button in a dialog is chosen over the same text underneath. The export tests check the files
 * they produce: the PDF text and images with PDFBox, and the spreadsheet as namespaced XML.
 */
package com.welvoto.app.folha

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.Regra
import com.welvoto.app.esquecerPastasPartilhadas
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.tocar
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.text.PDFTextStripper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.xml.parsers.DocumentBuilderFactory

/** O ecrã Folha (na gaveta de "Mais"): início, fecho, correção, exportar, cadeados; e o plano no perfil. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FolhaTest {
    /**
     * The server fixture is accessed and esquecerPastasPartilhadas is called at construction,
     * before the rule launches the activity.
     */
    init { Anfitriao.servidor; esquecerPastasPartilhadas() }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * dia is one day in milliseconds. agora is fixed once per test instance, so every seeded time
     * is relative to the same moment.
     */
    private val dia = 86_400_000L
    private val agora = System.currentTimeMillis()
    private val perfil = """{"nome":"Ana","modelo_pagamento":"ordenado_km","ordenado":900,"preco_km":0.05,"modo_km":"conta_km","dia_fecho":31}"""

    /** Toca no último nó com o texto: o da janela de cima. */
    private fun Regra.tocarUltimo(texto: String) {
        esperar(texto, substring = false)
        // Scrolling is attempted and any failure ignored, since performScrollTo throws when the
        // node has no scrollable parent.
        onAllNodesWithText(texto, useUnmergedTree = true).onLast().apply { runCatching { performScrollTo() } }.performClick()
        waitForIdle()
    }

    private fun Regra.escrever(rotulo: String, texto: String) {
        esperar(rotulo)
        // Targets the last editable node whose text matches the label and replaces its whole
        // content rather than appending.
        onAllNodes(hasSetTextAction() and hasText(rotulo)).onLast().apply { runCatching { performScrollTo() } }.performTextReplacement(texto)
        waitForIdle()
    }

    private fun folhas() = JSONObject(regra.app.dados.documento()).optJSONArray("folhas")

    @Test
    fun darInicioAFolha() = with(regra) {
        documento("""{"perfil":$perfil}""")
        abrirMenu("Folha")
        tocar("Dar início")
        // The plate is typed in lowercase, and the assertion further down expects it stored in
        // capitals.
        escrever("Matrícula", "12-ab-34")
        escrever("Conta-quilómetros no início", "99500")
        tocar("Começar")
        esperar("Exportar")
        // The save can land after the screen updates, so the test waits up to 10 s for
        // folha_inicio to appear in the document.
        waitUntil(10_000) { JSONObject(app.dados.documento()).has("folha_inicio") }
        val inicio = JSONObject(app.dados.documento()).getJSONObject("folha_inicio")
        assertEquals(99500, inicio.getInt("km"))
        assertEquals("12-AB-34", inicio.getString("matricula"))
    }

    @Test
    fun fecharComPreviaEConfirmacao() = with(regra) {
        // The start is 45 days old, which makes the sheet due for closing.
        documento("""{"perfil":$perfil,"folha_inicio":{"matricula":"12-AB-34","km":99500,"em":${agora - 45 * dia}}}""")
        abrirMenu("Folha")
        esperar("está por fechar")
        tocar("Fechar a folha")
        escrever("Conta-quilómetros no fecho", "100500")
        esperar("1\u00a0000\u00a0km · total previsto 950,00\u00a0€")      // a prévia: 900 € + 1000 km × 0,05 €
        escrever("Conta-quilómetros no fecho", "130000")
        tocar("Fechar e guardar")
        esperar("confirme as leituras")                               // muitos km: pede confirmação, nada guardado
        assertEquals(0, folhas()?.length() ?: 0)
        tocar("Fechar e guardar")
        // The second tap confirms. 130000 − 99500 = 30500 km, and 900 + 30500 × 0,05 = 2 425,00.
        esperar("fechada: 2\u00a0425,00\u00a0€")
        assertEquals(30500, folhas()!!.getJSONObject(0).getInt("km"))
    }

    @Test
    fun corrigirEReabrirComDesfazer() = with(regra) {
        // The last day of the previous month; the seeded closing covers that whole month.
        val fim = java.time.LocalDate.now().withDayOfMonth(1).minusDays(1)
        val fecho = """{"id":"f1","periodo_inicio":"${fim.withDayOfMonth(1)}","periodo_fim":"$fim","modo":"conta_km","km":1000,"total":950,
            "camioes":[{"matricula":"12-AB-34","inicio":99500,"fim":100500}],"anexos":[],"fechada_em":${agora - dia}}"""
        documento("""{"perfil":$perfil,"folhas":[$fecho]}""")
        abrirMenu("Folha")
        tocar("Corrigir o último fecho")
        escrever("Conta-quilómetros no fecho", "101500")
        tocar("Guardar")
        // 101500 − 99500 = 2000 km, and 900 + 2000 × 0,05 = 1 000,00.
        esperar("corrigido: 1\u00a0000,00\u00a0€")
        assertEquals(2000, folhas()!!.getJSONObject(0).getInt("km"))

        tocar("Corrigir o último fecho")
        // Reopening needs two taps in the dialog. It removes the closing, and Desfazer restores it
        // with the corrected 2000 km.
        tocarUltimo("Reabrir a folha")
        tocarUltimo("Tocar de novo para reabrir")
        esperar("reaberta")
        assertEquals(0, folhas()!!.length())
        tocar("Desfazer")
        esperar("Folhas fechadas")
        assertEquals(2000, folhas()!!.getJSONObject(0).getInt("km"))
    }

    @Test
    fun exportarSemanaEmPdfComFotoEPartilhar() = with(regra) {
        // uma foto (JPEG a sério) junta a uma viagem desta semana
        val foto = File(app.filesDir, "anexos/foto1").apply { parentFile!!.mkdirs() }
        // A 320×200 JPEG filled with orange, so that the PDF must embed an image whose size can be
        // checked afterwards.
        ImageIO.write(BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 320, 200) }.dispose()
        }, "jpg", foto)
        // An open trip that left a minute ago carries the photo, and an hour of driving is marked
        // as read from the tachograph.
        documento("""{"perfil":$perfil,"viagens":[{"id":"v1","estado":"aberta","partida":${agora - 60_000},"origem":"Lisboa","destino":"Madrid",
            "km_inicio":100000,"matricula_trator":"12-AB-34","anexos":[{"id":"foto1","nome":"cmr.jpg","tipo":"image/jpeg","tamanho":${foto.length()},"criado":$agora}]}],
            "registos":[{"id":"r1","tipo":"conducao","inicio":${agora - 3_600_000},"fim":${agora - 60_000},"origem":"tacografo"}]}""")
        abrirMenu("Folha")
        tocar("Exportar")
        tocarUltimo("Semana")
        tocar("PDF para a empresa")
        esperar("Pronto: welvoto-semana-")
        tocar("Partilhar")
        // Sharing goes through a chooser, and the wrapped Intent must be ACTION_SEND with the PDF
        // type.
        val escolha = shadowOf(app).nextStartedActivity
        val envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", envio.action to envio.type)

        // single() requires exactly one PDF in cacheDir/exportar.
        val pdf = File(app.cacheDir, "exportar").listFiles { f -> f.name.endsWith(".pdf") }!!.single()
        PDDocument.load(pdf).use { d ->
            val texto = PDFTextStripper().getText(d)
            assertTrue(texto.contains("Lisboa -> Madrid"))
            // Um registo lido do cartão do tacógrafo aparece no rodapé.
            assertTrue(texto, texto.contains("inclui registos do tacógrafo"))
            // Collects the image XObjects from every page's resources. Only the one photo, still
            // 320×200, is expected.
            val imagens = d.pages.flatMap { p -> p.resources.xObjectNames.map { p.resources.getXObject(it) } }.filterIsInstance<PDImageXObject>()
            assertEquals(listOf(320 to 200), imagens.map { it.width to it.height })
        }
    }

    @Test
    fun exportarMesEmFolhaDeCalculoEGuardar() = with(regra) {
        // Without an account the month export is locked, as the next test shows, so an account is
        // created first.
        runBlocking { app.nuvem.criarConta("folha.mes@conta.pt", "segredo123", "pt") }   // conta nova: em experiência
        documento("""{"perfil":$perfil,"registos":[{"id":"r1","tipo":"conducao","inicio":${agora - 3_600_000},"fim":${agora - 60_000}}]}""")
        abrirMenu("Folha")
        tocar("Exportar")
        tocarUltimo("Mês")
        tocar("Folha de cálculo")
        esperar("Pronto: welvoto-mes-")
        tocar("Guardar")
        // Save asks for ACTION_CREATE_DOCUMENT with the .xls type. The result points at a file Uri
        // in filesDir, and the wait lasts until bytes are written.
        val pedido = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "application/vnd.ms-excel", pedido.action to pedido.type)
        val destino = File(app.filesDir, "guardado.xls")
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, Intent().setData(Uri.fromFile(destino)))
        waitUntil(10_000) { destino.length() > 0 }

        // The file is parsed as namespaced XML. Sheet names come from the Name attribute in the
        // spreadsheet namespace, and at least one Data cell must have the Number type.
        val livro = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(destino)
        val ss = "urn:schemas-microsoft-com:office:spreadsheet"
        val folhas = livro.getElementsByTagNameNS(ss, "Worksheet")
        val nomes = (0 until folhas.length).map { (folhas.item(it) as org.w3c.dom.Element).getAttributeNS(ss, "Name") }
        assertTrue(nomes.toString(), "Tempos por dia" in nomes && "Resumo" in nomes)
        val numeros = livro.getElementsByTagNameNS(ss, "Data").let { d -> (0 until d.length).map { d.item(it) as org.w3c.dom.Element } }
            .filter { it.getAttributeNS(ss, "Type") == "Number" }
        assertTrue(numeros.isNotEmpty())
    }

    @Test
    fun exportarSemContaMostraOCadeadoEAbreAConta() = with(regra) {
        documento("""{"perfil":$perfil}""")
        abrirMenu("Folha")
        tocar("Exportar")
        tocarUltimo("Mês")
        // Without an account the month export shows the prompt and the report title, not a
        // finished file.
        esperar("Crie uma conta")
        esperar("Relatório do mês")
        tocar("Entrar ou criar conta")
        tocar("Ainda não tem conta? Criar conta")   // a janela da conta
        tocar("Fechar")                             // fechada, recomeça: abre outra vez para entrar
        tocar("Exportar")
        tocarUltimo("Mês")
        tocar("Entrar ou criar conta")
        esperar("Ainda não tem conta? Criar conta")
    }

    @Test
    fun blocoDoPlanoNoPerfil() = with(regra) {
        val email = "folha.plano@conta.pt"
        runBlocking { app.nuvem.criarConta(email, "segredo123", "pt") }
        // The profile is opened through its content description.
        onNodeWithContentDescription("Perfil").performClick()
        esperar("Experiência gratuita: tudo aberto até")
        tocar("Subscrever")
        val ver = shadowOf(app).nextStartedActivity
        // Subscribe opens a view whose URL contains the plans path and part of the account email.
        assertTrue(ver.dataString!!, ver.action == Intent.ACTION_VIEW && ver.dataString!!.contains("/planos?") && ver.dataString!!.contains("folha.plano"))

        // só o teste paga: uma subscrição ativa na tabela do servidor, lida de novo pelo plano
        val ate = java.time.Instant.ofEpochMilli(agora + 30 * dia).toString()
        // An active monthly subscription ending 30 days ahead is inserted into the server's
        // subscricoes table. Its ate comes from Instant.toString, which gives ISO-8601 UTC.
        Anfitriao.servidor.inserir(email, "subscricoes", JSONObject().put("plano", "motorista").put("periodo", "mes")
            .put("estado", "active").put("ate", ate).put("cancelar_no_fim", false))
        // The plan is read again with forcar = true, after which the profile must show the renewal
        // line and the manage link.
        runBlocking { app.plano.ler(forcar = true) }
        esperar("Plano Motorista · renova a")
        esperar("Gerir a subscrição")
    }
}
