/*
 * Checks for a newer build and installs it by one of two routes, chosen by whether ENDPOINT is
 * empty: the Play in-app update flow, or a JSON manifest plus an APK fetched over HTTP. verificar
 * publishes any offer in the nova flow for the UI to observe. The UI then calls instalarDaPlay for
 * an offer that carries Play info, or instalar for a manifest offer. instalar reports download
 * percent through progresso. adiar clears both flows.
 */
package com.welvoto.app.atualizar

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.welvoto.app.BuildConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/** Verifica e descarrega actualizações: pela Play Store ou a partir da pasta pública do bucket Supabase
 *  (`versao.json` + APK). A descarga faz-se no cache. */
class Atualizacoes(private val contexto: Context) {

    /**
     * Null means nothing to offer; verificar sets it, and adiar and instalarDaPlay clear it.
     */
    private val _nova = MutableStateFlow<Versao?>(null)
    val nova: StateFlow<Versao?> = _nova

    /** % descarregada (0–100) enquanto o download corre; `null` parado; `-1` se falhar. */
    private val _progresso = MutableStateFlow<Int?>(null)
    val progresso: StateFlow<Int?> = _progresso

    /** Gestor de actualizações da Play Store. */
    private val play: AppUpdateManager by lazy { AppUpdateManagerFactory.create(contexto) }

    /** Pergunta à Play Store OU ao nosso endpoint, conforme `ENDPOINT` esteja vazio ou não. */
    suspend fun verificar(lingua: String) {
        if (ENDPOINT.isEmpty()) {
            verificarNaPlay()
            return
        }
        val saida = runCatching {
            withContext(Dispatchers.IO) {
                // The timestamp makes each request URL unique, so an HTTP cache cannot serve an
                // older manifest.
                JSONObject(ler("$ENDPOINT/versao.json?t=${System.currentTimeMillis()}"))
            }
        }.getOrNull() ?: return

        // optInt gives 0 when the key is missing or not numeric, so such a manifest is never
        // offered over an installed code of 0 or more.
        val codigo = saida.optInt("versionCode")
        // Only a build newer than the one running now is offered.
        val instalada = contexto.packageManager.getPackageInfo(contexto.packageName, 0)
        if (codigo <= PackageInfoCompat.getLongVersionCode(instalada)) return

        val notas = saida.optJSONObject("notas")
        // optString returns "" for a missing language, so with notas {"pt":"Olá"} and lingua "en"
        // the notes become "Olá". The apk key is read with getString, which throws JSONException
        // when absent, and that exception leaves verificar.
        _nova.value = Versao(
            codigo = codigo,
            nome = saida.optString("versionName"),
            notas = notas?.optString(lingua)?.takeIf { it.isNotEmpty() }
                ?: notas?.optString("pt") ?: "",
            apk = "$ENDPOINT/${saida.getString("apk")}",
        )
    }

    /** Pede à Play a informação de actualização, embrulhando a `Task` numa coroutine. */
    private suspend fun verificarNaPlay() {
        // Any Play failure, such as the Task's failure listener firing, ends the check silently
        // with no offer.
        val info = runCatching {
            suspendCancellableCoroutine<AppUpdateInfo> { c ->
                play.appUpdateInfo
                    .addOnSuccessListener { c.resume(it) }
                    .addOnFailureListener { c.resumeWithException(it) }
            }
        }.getOrNull() ?: return

        // An immediate update already started by the app also counts as available, so it can be
        // shown again.
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE &&
            info.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) return
        // Só actualizações imediatas.
        if (!info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) return

        // Nome, notas e APK ficam vazios; o `AppUpdateInfo` segue para `instalarDaPlay`.
        _nova.value = Versao(info.availableVersionCode(), "", "", "", info)
    }

    /** A Play desenha o ecrã, trata do download e instala. */
    fun instalarDaPlay(v: Versao, lancador: ActivityResultLauncher<IntentSenderRequest>) {
        val info = v.loja ?: return
        // The offer is cleared before the flow starts, so a failed start is swallowed by
        // runCatching and leaves nothing on screen. An offer without Play info returns earlier and
        // stays.
        _nova.value = null
        runCatching {
            play.startUpdateFlowForResult(
                info, lancador,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
            )
        }
    }

    /**
     * Clearing progresso too resets a -1 failure state, so the next attempt starts clean.
     */
    fun adiar() { _nova.value = null; _progresso.value = null }

    /** Descarrega o APK e entrega-o ao instalador do sistema. */
    suspend fun instalar(v: Versao) {
        _progresso.value = 0
        // The fixed name means each download overwrites the previous APK in the cache.
        val ficheiro = File(contexto.cacheDir, "atualizacao/welvoto.apk")
        runCatching {
            withContext(Dispatchers.IO) {
                ficheiro.parentFile!!.mkdirs()
                val c = (URL(v.apk).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000; readTimeout = 30_000
                }
                try {
                    check(c.responseCode == 200) { "APK: ${c.responseCode}" }
                    val total = c.contentLengthLong
                    var lidos = 0L
                    c.inputStream.use { entrada ->
                        ficheiro.outputStream().use { saida ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val n = entrada.read(buffer)
                                if (n < 0) break
                                saida.write(buffer, 0, n)
                                lidos += n
                                // Example: with total 2,000,000 bytes and lidos 500,000, progress
                                // is 25. When the server sends no length, total is -1 and progress
                                // stays at 0.
                                if (total > 0) _progresso.value = (lidos * 100 / total).toInt()
                            }
                        }
                    }
                    // The completeness check only runs when the length is known.
                    check(total <= 0 || lidos == total) { "APK incompleto" }
                } finally {
                    c.disconnect()
                }
            }
        }.onFailure { _progresso.value = -1; return }

        // The authority must match a FileProvider declared by the app with that name, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            contexto, "${contexto.packageName}.ficheiros", ficheiro,
        )
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets it
        // open the cached file.
        contexto.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
        // Progress resets once the installer is launched, not when the install finishes.
        _progresso.value = null
    }

    /**
     * Returns the whole response body as text. A non-200 status throws from check, and verificar's
     * runCatching turns that into no offer.
     */
    private fun ler(endereco: String): String {
        val c = (URL(endereco).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000; readTimeout = 10_000
        }
        try {
            check(c.responseCode == 200) { "versao.json: ${c.responseCode}" }
            return c.inputStream.bufferedReader().readText()
        } finally {
            c.disconnect()
        }
    }

    /**
     * The getter runs on every read, so a welvoto.atualizacoes system property, when set,
     * overrides the build value.
     */
    companion object {
        /** URL pública da pasta — vazio = actualizações geridas pela Play Store. */
        val ENDPOINT: String get() = System.getProperty("welvoto.atualizacoes", BuildConfig.ATUALIZACOES)
    }
}
