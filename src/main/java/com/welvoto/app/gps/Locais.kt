/*
 * Finds the device's position and gives saved places readable names through reverse geocoding.
 * registarLocal takes one fix from the fused location provider and passes it with the place id to
 * app.regras.posicao, then swaps in the returned data. Once app.dados.versao has been quiet for a
 * second, completar asks app.regras.porNomear for unnamed places, names each through nomeDoSitio
 * and stores the name with app.regras.nomear. nomeDoSitio runs one lookup at a time behind a
 * mutex, spaces its network requests and keeps named results in SharedPreferences.
 */
package com.welvoto.app.gps

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Locais(private val app: WelvotoApp) {
    /**
     * The SupervisorJob keeps the scope alive when one launched child fails.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val cache = app.getSharedPreferences("welvoto.locais", Context.MODE_PRIVATE)
    private val pedidos = Mutex()
    private val aCompletar = Mutex()
    private var ultimoPedido = 0L

    init {
        ambito.launch {
            // Bursts of version changes less than a second apart lead to a single completar run.
            app.dados.versao.debounce(1000).collect { completar() }
        }
    }

    private fun lingua(): String = app.dados.perfil.value.lingua ?: linguaDoAparelho()

    @SuppressLint("MissingPermission")
    suspend fun posicaoAtual(): Location? {
        val permitido = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // Without fine or coarse permission the provider is never called.
        if (!permitido) return null
        val cliente = LocationServices.getFusedLocationProviderClient(app)
        val cancelamento = CancellationTokenSource()
        // If no fix arrives within 15 seconds, the result is null and the pending request is
        // cancelled.
        return withTimeoutOrNull(15000L) {
            suspendCancellableCoroutine<Location?> { continuacao ->
                try {
                    cliente.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancelamento.token)
                        .addOnSuccessListener { continuacao.resume(it) }
                        .addOnFailureListener { continuacao.resume(null) }
                } catch (_: SecurityException) {
                    continuacao.resume(null)
                }
                // This runs on timeout or caller cancellation and stops the provider request
                // through its token.
                continuacao.invokeOnCancellation { cancelamento.cancel() }
            }
        }
    }

    fun registarLocal(id: String): Job = ambito.launch {
        // The profile's guardarLocal setting turns recording off completely.
        if (!app.dados.perfil.value.guardarLocal) return@launch
        val posicao = posicaoAtual() ?: return@launch
        val mudar = JSONObject()
            .put("lat", posicao.latitude)
            .put("lng", posicao.longitude)
            .put("precisao", posicao.accuracy.roundToInt())
        // A failing rules call ends the job silently. The text "null" means nothing needs to
        // change in the data.
        val r = runCatching {
            app.regras.posicao(app.dados.documento(), lingua(), id, mudar.toString())
        }.getOrNull() ?: return@launch
        if (r != "null") app.dados.substituir(JSONObject(r).getJSONObject("dados"))
    }

    // Dá nome aos locais que ainda não o têm; só corre uma vez de cada vez.
    private suspend fun completar() {
        // tryLock makes a concurrent run return at once instead of waiting. Because this return
        // comes before the try, unlock only runs after the lock was taken.
        if (!aCompletar.tryLock()) return
        try {
            val faltam = JSONArray(app.regras.porNomear(app.dados.documento(), lingua()))
            for (i in 0 until faltam.length()) {
                val a = faltam.getJSONObject(i)
                val nome = nomeDoSitio(a.getDouble("lat"), a.getDouble("lng"), lingua())
                // When no name was found, the literal text "null" is passed in its place.
                val r = app.regras.nomear(app.dados.documento(), lingua(), a.getString("id"), nome?.toString() ?: "null")
                if (r != "null") app.dados.substituir(JSONObject(r).getJSONObject("dados"))
            }
        } catch (_: Exception) {
        } finally {
            aCompletar.unlock()
        }
    }

    @Throws(JSONException::class)
    suspend fun nomeDoSitio(lat: Double, lng: Double, lingua: String): JSONObject? =
        pedidos.withLock {
            // Rounding to three decimals lets nearby points share an entry, so 38.72231, -9.13945
            // and "pt" give "38.722,-9.139,pt". Locale.ROOT keeps the decimal separator a dot.
            val chave = "%.3f,%.3f,%s".format(Locale.ROOT, lat, lng, lingua)
            // Returning here also releases the mutex.
            cache.getString(chave, null)?.let { return JSONObject(it) }

            // If the last request was 400 ms ago, this waits 700 ms. A negative value, such as on
            // the first call, returns at once.
            delay(1100 - (System.currentTimeMillis() - ultimoPedido)) // espaça os pedidos em pelo menos 1100 ms
            ultimoPedido = System.currentTimeMillis()
            val lugar = withContext(Dispatchers.IO) {
                runCatching {
                    val codigo = URLEncoder.encode(lingua, "UTF-8")
                    val objeto = URL(
                        System.getProperty("welvoto.nominatim", "https://nominatim.openstreetmap.org") + "/reverse?format=jsonv2&zoom=17" +
                            "&addressdetails=1&lat=$lat&lon=$lng&accept-language=$codigo"
                    )
                    val ligacao = (objeto.openConnection() as HttpURLConnection).apply {
                        connectTimeout = 15_000
                        readTimeout = 15_000
                        setRequestProperty("User-Agent", "Welvoto/1.0 (contacto@app.example)")
                    }
                    try {
                        // A status other than 200, or any exception, gives null, and the function
                        // then returns null without caching.
                        if (ligacao.responseCode != 200) return@runCatching null
                        JSONObject(ligacao.inputStream.bufferedReader().use { it.readText() })
                    } finally {
                        ligacao.disconnect()
                    }
                }.getOrNull()
            } ?: return null

            val morada = lugar.optJSONObject("address") ?: JSONObject()
            // The first non-empty field wins, in this order, so a town is chosen before a county.
            val village = listOf("village", "town", "city", "municipality", "hamlet", "suburb", "county")
                .map { morada.optString(it) }
                .firstOrNull { it.isNotEmpty() }
            // The name is skipped when it only repeats the locality, and the road is used instead.
            val road = lugar.optString("name").takeIf { it.isNotEmpty() && it != village } ?: morada.optString("road").takeIf { it.isNotEmpty() }
            val partes = lugar.optString("display_name").split(",").map { it.trim() }.filter { it.isNotEmpty() }
            // For example, "Rua Augusta" and "Lisboa" give "Rua Augusta, Lisboa". If both are
            // missing, the first two parts of display_name are used, but only when there are at
            // least two.
            val nome = listOfNotNull(road, village).joinToString(", ")
                .ifEmpty { partes.takeIf { it.size > 1 }?.take(2)?.joinToString(", ") }
            val pais = morada.optString("country_code").takeIf { it.isNotEmpty() }?.uppercase()
            val resposta = JSONObject()
                .put("nome", nome ?: JSONObject.NULL)
                .put("pais", pais ?: JSONObject.NULL)
            // Results without a name are not cached, so later calls look them up again.
            if (nome != null) guardarCache(chave, resposta)
            resposta
        }

    private fun guardarCache(chave: String, valor: JSONObject) {
        val todas = cache.all.keys
        val editor = cache.edit()
        // At 300 keys, enough keys are removed to leave 299 before adding, so the cache holds at
        // most 300. Which keys go depends on the set's iteration order.
        if (todas.size >= 300) for (antiga in todas.take(todas.size - 299)) editor.remove(antiga)
        editor.putString(chave, valor.toString()).apply()
    }
}
