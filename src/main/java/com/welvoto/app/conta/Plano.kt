package com.welvoto.app.conta

import android.content.Context
import android.content.SharedPreferences
import com.welvoto.app.BuildConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Plano e ligação da conta.
 *
 * As subscrições são lidas da nuvem e guardadas em disco, junto com o dono
 * a quem pertencem e a hora da leitura.
 */
class Plano(contexto: Context, private val nuvem: Nuvem) {
    private val prefs = contexto.getSharedPreferences("welvoto.plano", Context.MODE_PRIVATE)
    private val _lido = MutableStateFlow(prefs.getLong("lido", 0))
    val lido: StateFlow<Long> = _lido

    /** true quando a build não traz URL de descarga própria. */
    val loja get() = System.getProperty("welvoto.atualizacoes", BuildConfig.ATUALIZACOES).isEmpty()

    /** Relê as subscrições (máximo 1×/h para o mesmo dono, ou de imediato se forçar). */
    suspend fun ler(forcar: Boolean = false) {
        val conta = nuvem.sessao.value ?: return
        val agora = System.currentTimeMillis()
        // The hourly limit applies only while the stored owner matches; another account reads at
        // once.
        if (!forcar && prefs.getString("dono", null) == conta.id &&
            agora - prefs.getLong("lido", 0) < UMA_HORA
        ) return
        // A failed read keeps the previous list and time, so the next call tries again.
        val subs = runCatching { nuvem.subscricoes() }.getOrNull() ?: return
        // Owner, list and time go in one edit so a list is never stored under another owner.
        prefs.edit()
            .putString("dono", conta.id)
            .putString("subscricoes", subs.toString())
            .putLong("lido", agora)
            .apply()
        _lido.value = agora
    }

    /** O nó `conta` do contrato. */
    fun conta(lingua: String): JSONObject {
        val conta = nuvem.sessao.value
            ?: return JSONObject().put("ligado", false).put("loja", loja).put("lingua", lingua)
        // A list from another owner, or one that does not parse, is sent as null.
        val cache = prefs.getString("subscricoes", null)
            ?.takeIf { prefs.getString("dono", null) == conta.id }
            ?.let { runCatching { JSONArray(it) }.getOrNull() }
        return JSONObject()
            .put("ligado", true)
            .put("subscricoes", cache ?: JSONObject.NULL)
            .put("criadaEm", conta.criada ?: JSONObject.NULL)
            .put("loja", loja)
            .put("email", conta.email)
            .put("lingua", lingua)
    }

    private companion object {
        /**
         * 60 × 60 000 ms = 3 600 000 ms.
         */
        const val UMA_HORA = 60 * 60_000L
    }
}
