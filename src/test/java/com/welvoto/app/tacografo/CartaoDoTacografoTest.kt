/*
 * Builds tachograph driver-card download files in memory and pushes them through the Tempos screen
 * and the Regras engine. The default time zone is switched to UTC in the constructor, before the
 * activity rule starts, and restored after each test. UI tests seed the app document with
 * `comRegistos`; `importar` then writes the bytes into the activity's cache and answers the
 * pending file-picker request with that file's URI. `regrasDoCartao` calls the engine directly
 * with Base64 input to check first and repeated import, an overdue download, conversion of a card
 * day into registos, and rejection of a file with another header.
 */
package com.welvoto.app.tacografo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welvoto.app.MainActivity
import com.welvoto.app.abrirMenu
import com.welvoto.app.app
import com.welvoto.app.clicar
import com.welvoto.app.documento
import com.welvoto.app.esperar
import com.welvoto.app.regras.Regras
import com.welvoto.app.tocar
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * O cartão de condutor nos Tempos: importar o ficheiro .ddd (feito aqui, com poucos dias), comparar o
 * dia do cartão com o da app e usar o do cartão. A hora local é a UTC, a do cartão, para os dias baterem.
 */
@RunWith(RobolectricTestRunner::class)
class CartaoDoTacografoTest {
    /**
     * Field initialisers run before the init block, so this captures the zone in force before UTC
     * is set.
     */
    private val fuso = TimeZone.getDefault()
    init { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }
    @After fun repor() = TimeZone.setDefault(fuso)

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    /**
     * Midnight UTC today, obtained by rounding the current time down to whole days.
     */
    private val hoje = System.currentTimeMillis() / DIA * DIA
    private val ontem = hoje - DIA

    /** Dois dias: anteontem conduz das 8 às 12; ontem trabalha às 6, conduz 6:30–9, pausa, conduz 9:45–11. */
    private fun cartao() = ddd("SILVA", "JOAO", listOf(
        ontem - DIA to listOf(m(0, 0), m(3, 480), m(0, 720)),
        ontem to listOf(m(0, 0), m(2, 360), m(3, 390), m(0, 540), m(3, 585), m(0, 660)),
    ), System.currentTimeMillis())

    /** A app com o mesmo de ontem até às 9. */
    private fun comRegistos(nome: String) = regra.documento("""{"perfil":{"nome":"$nome"},"registos":[
        {"id":"a","tipo":"outro_trabalho","inicio":${ontem + 6 * H},"fim":${ontem + 6 * H + H / 2}},
        {"id":"b","tipo":"conducao","inicio":${ontem + 6 * H + H / 2},"fim":${ontem + 9 * H}}]}""")

    /** Toca em importar e responde ao seletor de ficheiros com estes bytes. */
    private fun importar(bytes: ByteArray) {
        // Opening Tempos and clicking import is what issues the activity-for-result request
        // answered below.
        regra.abrirMenu("Tempos")
        regra.clicar("Importar ficheiro .ddd")
        val f = File(regra.activity.cacheDir, "cartao.ddd").apply { writeBytes(bytes) }
        val sombra = shadowOf(regra.activity)
        // Answers that pending request with RESULT_OK and the cache file's URI as the data.
        sombra.receiveResult(sombra.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
    }

    @Test
    fun importaDoisDiasEComparaComAApp() {
        // The profile name matches the card holder, so the import goes through without a
        // confirmation prompt.
        comRegistos("João Silva")
        importar(cartao())
        regra.esperar("Importados 2 dias do cartão")
        regra.tocar("‹")
        // The app holds yesterday only up to 9:00 while the card goes on to drive 9:45–11, which
        // is the difference reported.
        regra.esperar("Uma diferença entre o cartão e a app")
        regra.esperar("Cartão: Condução · App: sem registo")
    }

    @Test
    fun ficheiroErradoDaErro() {
        // Plain text bytes stand in for a file that is not a card download.
        importar("isto não é um cartão de condutor".toByteArray())
        regra.esperar("não é uma descarga de cartão de condutor")
    }

    @Test
    fun cartaoDeOutroPerguntaPrimeiro() {
        // "Ana Costa" does not match the card's JOAO SILVA, so import first asks for confirmation.
        comRegistos("Ana Costa")
        importar(cartao())
        regra.tocar("Importar na mesma")
        regra.esperar("Importados 2 dias do cartão de JOAO SILVA")
        importar(cartao())                              // não passou a ser o cartão dela: pergunta outra vez
        regra.tocar("Importar na mesma")
        regra.esperar("Nada de novo")
        // After importing "anyway" twice, tacografo.cartao is still unset, so the card was not
        // bound to this profile.
        assertNull(JSONObject(regra.app.dados.documento()).getJSONObject("tacografo").opt("cartao"))
    }

    @Test
    fun usarODiaDoCartaoEDesfazer() {
        comRegistos("João Silva")
        importar(cartao())
        regra.tocar("‹")
        regra.clicar("Usar o dia do cartão")
        regra.tocar("Usar o cartão")
        regra.esperar("O cartão e a app batem certo")
        regra.tocar("Desfazer")
        regra.esperar("Uma diferença entre o cartão e a app")
    }

    /** As regras da leitura: sem cartão não conta, entrada manual conta, pausa ≥ 3 h é repouso, descarga a cada 28 dias. */
    @Test
    fun regrasDoCartao() = runBlocking {
        val regras = Regras(RuntimeEnvironment.getApplication())
        // A day 40 days back, with the download at 20:00 that day, leaves the last download more
        // than 28 days old.
        val dia = hoje - 40 * DIA
        // 0–8 repouso, 8–10 condução, 10–10:45 pausa, 10:45–12 condução, 12–14 fora (desconhecido), 14–15 fora
        // com trabalho metido à mão, 15–20 repouso (descarregado às 20)
        val b64 = Base64.encodeToString(ddd("SILVA", "JOAO", listOf(dia to listOf(m(0, 0), m(3, 480), m(0, 600), m(3, 645),
            m(0, 720, fora = true, desconhecido = true), m(2, 840, fora = true), m(0, 900))), dia + 20 * H), Base64.NO_WRAP)
        val ficha = JSONObject().put("id", "f1").put("nome", "cartao.ddd")
        val agora = System.currentTimeMillis()
        // The first import into an empty document keeps its resulting dados; importing the same
        // bytes again reports nothing new.
        val doc = JSONObject(regras.tc("pt", "importarDDD", "{}", b64, ficha, false, agora)).getJSONObject("dados").toString()
        assertTrue(JSONObject(regras.tc("pt", "importarDDD", doc, b64, ficha, false, agora)).getString("aviso").startsWith("Nada de novo"))
        val bloco = JSONObject(regras.tempos(doc, "pt", agora, null)).getJSONObject("tacografo").toString()
        assertTrue(bloco, bloco.contains("em atraso"))
        val regs = JSONObject(regras.usarTacografo(doc, "pt", dia, agora)).getJSONObject("dados").getJSONArray("registos")
        // Each registo becomes its type plus its start offset in 15-minute slots: 480 min is 32,
        // 600 is 40, 645 is 43, 840 is 56 and 900 is 60.
        val tipos = (0 until regs.length()).map { regs.getJSONObject(it).let { r -> r.getString("tipo") + " " + (r.getLong("inicio") - dia) / (15 * 60_000) } }
        // The 12:00–14:00 span marked unknown yields no registo, the manual work at 14:00 is kept,
        // and the 5 h break from 15:00 comes out as repouso.
        assertEquals(listOf("repouso 0", "conducao 32", "pausa 40", "conducao 43", "outro_trabalho 56", "repouso 60"), tipos)
        // A short file with a different header is rejected with an error mentioning the truck.
        val vu = Base64.encodeToString(byteArrayOf(0x76, 0x21) + ByteArray(40), Base64.NO_WRAP)
        assertTrue(JSONObject(regras.tc("pt", "importarDDD", "{}", vu, ficha, false, agora)).getString("erro").contains("camião"))
    }

    /**
     * `m` packs a change into 16 bits: minute of day in the low 11 bits, activity at bit 11,
     * outside-card flag 0x2000, unknown flag 0x4000; m(3, 480) is 6144 + 480 = 6624.
     */
    internal companion object {
        const val H = 3_600_000L
        const val DIA = 24 * H

        /** Uma mudança de atividade do cartão, "scpaattttttttttt": aa 0 pausa/repouso, 1 disp., 2 trabalho, 3 condução. */
        fun m(aa: Int, minuto: Int, fora: Boolean = false, desconhecido: Boolean = false) =
            (if (desconhecido) 0x4000 else 0) or (if (fora) 0x2000 else 0) or (aa shl 11) or minuto

        /** Um ficheiro de descarga do cartão: EF_Identification, EF_Driver_Activity_Data e EF_Card_Download. */
        fun ddd(apelido: String, nomes: String, dias: List<Pair<Long, List<Int>>>, descarga: Long): ByteArray {
            // Runs the writer on a DataOutputStream, which is big-endian, and returns the bytes
            // written.
            fun bytes(f: DataOutputStream.() -> Unit) = ByteArrayOutputStream().also { DataOutputStream(it).f() }.toByteArray()
            // Identification fields are padded to fixed widths: the card number to 16 bytes and
            // each name to 35.
            val id = bytes {
                writeByte(0x27); writeBytes("D1234567890123".padEnd(16)); write(ByteArray(36)); writeInt(0); writeInt(0)
                writeInt((1_906_934_400L).toInt())   // validade: 2030-06-06
                writeByte(1); writeBytes(apelido.padEnd(35)); writeByte(1); writeBytes(nomes.padEnd(35)); writeInt(0x19800101); writeBytes("pt")
            }
            // `anterior` carries the previous record's length into the next record's header;
            // `ultimo` ends as the offset of the newest record.
            var anterior = 0
            var ultimo = 0
            val registos = ByteArrayOutputStream()
            for ((data, mudancas) in dias) {
                val r = bytes {
                    // The header is 12 bytes (2 + 2 + 4 + 2 + 2), so a day with three changes is
                    // 18 bytes long; the day's start is written in seconds.
                    writeShort(anterior); writeShort(12 + 2 * mudancas.size); writeInt((data / 1000).toInt()); writeShort(1); writeShort(300)
                    mudancas.forEach { writeShort(it) }
                }
                // `ultimo` is read before the write, so it is the offset of the record being
                // appended: with 3 and then 6 changes, records sit at 0 and 18, giving ultimo 18.
                ultimo = registos.size(); anterior = r.size; registos.write(r)
            }
            return bytes {
                // Each block is a 2-byte file id, one zero byte, a 2-byte length, then the data.
                fun bloco(fid: Int, dados: ByteArray) { writeShort(fid); writeByte(0); writeShort(dados.size); write(dados) }
                bloco(0x0002, ByteArray(25))
                bloco(0x0520, id)
                // The activity block opens with an oldest-record offset of 0 and the newest-record
                // offset, followed by the chained records.
                bloco(0x0504, bytes { writeShort(0); writeShort(ultimo); write(registos.toByteArray()) })
                // The download time is written in whole seconds.
                bloco(0x050E, bytes { writeInt((descarga / 1000).toInt()) })
            }
        }
    }
}
