package com.welvoto.app.conta

import android.content.Context
import android.content.ContextWrapper
import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Outra instalação da app (outro telemóvel): uma WelvotoApp com a sua pasta e as suas preferências.
 *  [dados] é o dados.json com que arranca. */
fun outroAparelho(nome: String, dados: String? = null): WelvotoApp {
    val base = RuntimeEnvironment.getApplication()
    val pasta = File(base.dataDir, nome).apply { deleteRecursively(); mkdirs() }
    dados?.let { File(pasta, "dados.json").writeText(it) }
    val app = WelvotoApp()
    val contexto = object : ContextWrapper(base) {
        override fun getFilesDir() = pasta
        override fun getCacheDir() = File(pasta, "cache").apply { mkdirs() }
        override fun getSharedPreferences(n: String, modo: Int) = base.getSharedPreferences("$nome.$n", modo)
        override fun getApplicationContext(): Context = app
    }
    ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        .apply { isAccessible = true }.invoke(app, contexto)
    return app
}

/** Espera (em tempo real) até [condicao], no máximo [prazo] ms. */
fun esperarQue(prazo: Long = 60_000, condicao: () -> Boolean) {
    val fim = System.currentTimeMillis() + prazo
    while (!condicao()) { check(System.currentTimeMillis() < fim) { "não aconteceu a tempo" }; Thread.sleep(100) }
}

/** Corre um ciclo de sincronização inteiro que começa depois desta chamada (e espera por ele). */
fun WelvotoApp.sincronizarJa() {
    esperarQue { !sincronizacao.estado.value.aSincronizar }
    val inicio = System.currentTimeMillis()
    runBlocking {
        while ((sincronizacao.estado.value.ultima ?: 0) < inicio) {
            check(System.currentTimeMillis() < inicio + 60_000) { "sincronização: ${sincronizacao.estado.value}" }
            sincronizacao.sincronizar()
            Thread.sleep(100)
        }
    }
}
