package com.welvoto.app

import okhttp3.OkHttpClient
import okhttp3.OkUrlFactory
import servidor.Servidor
import java.io.File
import java.net.URL

/**
 * O que o telemóvel dá à aplicação e este anfitrião não tem: o servidor (o substituto de
 * stubs/servidor, em 127.0.0.1, com as definições da aplicação apontadas para ele) e o
 * HttpURLConnection do Android, que aceita PATCH (o do JDK não: fica o do OkHttp, como no Android).
 * Um só por JVM.
 */
object Anfitriao {
    val servidor: Servidor by lazy {
        runCatching { URL.setURLStreamHandlerFactory(OkUrlFactory(OkHttpClient())) }
        Servidor.iniciar(0, File("target/servidor").apply { deleteRecursively() }).also { it.apontar() }
    }
}
