/*
 * Checks the self-update channel served by the local test host. A version file and its package are
 * written to the host's update folder before the activity starts, the offer is expected on
 * opening, and tapping it must download the package and hand it to the installer as a
 * package-archive view intent. A second test sets the installed version code to the offered one
 * and expects no offer. The version file is deleted after each test so later tests see no new
 * version.
 */
package com.welvoto.app.conta

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.welvoto.app.Anfitriao
import com.welvoto.app.MainActivity
import com.welvoto.app.app
import com.welvoto.app.atualizar.Atualizacoes
import com.welvoto.app.esperar
import com.welvoto.app.esperarQue
import com.welvoto.app.tocar
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlinx.coroutines.runBlocking

/** A atualização pelo canal próprio: versao.json no servidor, oferecida ao abrir a app. */
@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    private val pasta = File(Anfitriao.servidor.pasta(), "atualizacoes")
    /**
     * 200,000 bytes in a repeating 0 to 250 pattern, so a truncated or reordered download fails
     * the byte comparison.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }

    /**
     * Runs at construction, before the rule launches the activity, so the files already exist when
     * the app checks on opening.
     */
    init {
        File(pasta, "welvoto-56.apk").writeBytes(apk)
        File(pasta, "versao.json").writeText("""{"versionCode":56,"versionName":"0.4.52","notas":{"pt":"Melhor dupla."},"apk":"welvoto-56.apk"}""")
    }

    @get:Rule val regra = createAndroidComposeRule<MainActivity>()

    @After fun semVersaoNova() { File(pasta, "versao.json").delete() }

    @Test
    fun descarregaEEntregaAoInstalador() {
        regra.esperar("Nova versão 0.4.52")
        regra.esperar("Melhor dupla.")
        regra.tocar("Atualizar")
        val sistema = shadowOf(regra.app)
        regra.esperarQue { sistema.peekNextStartedActivity() != null }
        val instalar = sistema.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, instalar.action)
        assertEquals("application/vnd.android.package-archive", instalar.type)
        assertArrayEquals(apk, File(regra.app.cacheDir, "atualizacao/welvoto.apk").readBytes())
    }

    @Test
    fun naoOfereceAVersaoJaInstalada() {
        // A app já é a 56 (instalada pela atualização que ela própria ofereceu).
        shadowOf(regra.app.packageManager).getInternalMutablePackageInfo(regra.app.packageName).longVersionCode = 56
        // Checked directly with runBlocking, so nova can be read as soon as verificar returns.
        val atualizacoes = Atualizacoes(regra.app)
        runBlocking { atualizacoes.verificar("pt") }
        assertNull(atualizacoes.nova.value)
    }
}
