/*
 * Turns fused-location fixes into a speed in km/h and the speed limit of the road being driven,
 * and publishes both through one StateFlow. ligar and desligar keep a usage count, so location
 * updates start with the first caller and stop with the last, and a watchdog coroutine clears the
 * speed when fixes stop arriving. An accepted fix can start an Overpass query for major roads
 * within RAIO metres; their tags are turned into per-road limits and cached as Via lists, together
 * with the query centre. Between queries, limiteAqui matches each fix against the cached segments
 * locally, so the speed still shows when the network fails.
 */
package com.welvoto.app.gps

import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lê a velocidade do GPS e procura o limite da estrada onde está, nos mapas
 * abertos da OpenStreetMap.
 *
 * As vias à volta são pedidas de novo só ao sair da zona já lida; entre
 * pedidos, a cada ponto do GPS, é tudo conta feita aqui, sem rede. Se a
 * internet falha, continua a mostrar a velocidade.
 */
class Velocimetro(private val app: WelvotoApp) {

    /**
     * Either field is null when unknown: kmh when fixes stop, limite when no cached road is close
     * enough or the road has no limit.
     */
    data class Leitura(val kmh: Int?, val limite: Int?)

    private val _leitura = MutableStateFlow(Leitura(null, null))
    val leitura: StateFlow<Leitura> = _leitura

    /**
     * Runs on the Main dispatcher, like the location callback on the main looper, so the mutable
     * fields below are only changed there; network work moves to IO inside withContext.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val cliente by lazy { LocationServices.getFusedLocationProviderClient(app) }

    /**
     * Number of ligar calls not yet matched by desligar.
     */
    private var quantos = 0
    private var vigia: Job? = null
    /**
     * Together with aPedir, this limits queries to one in flight and none within 20 s of the last
     * start.
     */
    private var ultimoPedido = 0L
    private var aPedir = false
    /**
     * Position of the last query whose limits were stored; vias stays in use until a fix is more
     * than SAIR metres from it.
     */
    private var centro: DoubleArray? = null
    private var ultimaLeitura = 0L
    private var vez = 0
    private var vias: List<Via> = emptyList()

    private val retorno = object : LocationCallback() {
        override fun onLocationResult(resultado: LocationResult) {
            resultado.lastLocation?.let { posicao(it) }
        }
    }

    /** Liga o GPS no primeiro pedido; os seguintes só são contados. */
    fun ligar() {
        // Post-increment: only the call that finds the count at zero sets up updates and the
        // watchdog.
        if (quantos++ > 0) return
        val pedido = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1_000L)
            .setMinUpdateIntervalMillis(1_000L)
            .build()
        // Without location permission this can throw SecurityException; the failure is only
        // logged, and the count and watchdog stay as if it had started.
        runCatching { cliente.requestLocationUpdates(pedido, retorno, Looper.getMainLooper()) }
            .onFailure { Log.d("WelvotoVel", "sem autorização do GPS: ${it.message}") }
        vigia = ambito.launch {
            while (isActive) {
                // Every 5 s, a gap of more than 10 s since the last accepted fix blanks kmh but
                // keeps limite.
                delay(5000)
                // sem leitura recente, a velocidade deixa de ser mostrada
                if (System.currentTimeMillis() - ultimaLeitura > 10_000) _leitura.value = _leitura.value.copy(kmh = null)
            }
        }
    }

    fun desligar() {
        // An extra call at zero is ignored; only the call that brings the count to zero stops
        // updates, cancels the watchdog and clears both values.
        if (quantos == 0 || --quantos > 0) return
        runCatching { cliente.removeLocationUpdates(retorno) }
        vigia?.cancel()
        _leitura.value = Leitura(null, null)
    }

    private fun posicao(localizacao: Location) {
        // Fixes without speed or accuracy, or less accurate than 50 m, are dropped without
        // refreshing ultimaLeitura, so a run of them lets the watchdog blank the speed.
        if (!localizacao.hasSpeed() || !localizacao.hasAccuracy() || localizacao.accuracy > 50f) return
        ultimaLeitura = System.currentTimeMillis()
        // Converts m/s to km/h and truncates: 13.9 m/s gives 50.
        val kmh = (localizacao.speed * 3.6).toInt()
        val c = centro
        val sai = c == null || metros(c[0], c[1], localizacao.latitude, localizacao.longitude) > SAIR
        // A query needs at least 10 km/h, none in flight, 20 s since the last start, and either no
        // cache or a fix over 1400 m from its centre; with RAIO at 2000 this leaves about 600 m of
        // cached road ahead.
        if (kmh >= 10 && !aPedir && System.currentTimeMillis() - ultimoPedido > 20_000 && sai)
            pedir(localizacao.latitude, localizacao.longitude)
        val limite = limiteAqui(localizacao)
        // Caps the road limit by app.velocidade.autorizada: road 90 with autorizada 80 shows 80.
        _leitura.value = Leitura(kmh, limite?.let { min(it, app.velocidade.autorizada.value) })
    }

    // dentro de cada via há tramos; o ponto casa com o tramo mais perto
    // e com o rumo em que se vai
    private fun limiteAqui(localizacao: Location): Int? {
        val lat = localizacao.latitude
        val lng = localizacao.longitude
        val cosLat = cos(Math.toRadians(lat))
        // Heading is used only above 4 m/s (14.4 km/h).
        val rumo = if (localizacao.hasBearing() && localizacao.speed > 4f) localizacao.bearing.toDouble() else null
        var melhor = Double.MAX_VALUE
        var melhorVia: Via? = null
        var dMelhor = Double.MAX_VALUE
        for (via in vias) for (i in 0 until via.pontos.size - 1) {
            val a = via.pontos[i]
            val b = via.pontos[i + 1]
            // Projects to local metres with the fix at the origin, x east scaled by cos(lat) and y
            // north.
            val xa = (a[1] - lng) * M_GRAU * cosLat
            val ya = (a[0] - lat) * M_GRAU
            val xb = (b[1] - lng) * M_GRAU * cosLat
            val yb = (b[0] - lat) * M_GRAU
            val dx = xb - xa
            val dy = yb - ya
            val comp2 = dx * dx + dy * dy
            // t is where the origin projects onto AB, clamped to the segment: A=(0,-10) and
            // B=(0,10) give t=0.5 and d=0. A zero-length segment uses A.
            val t = if (comp2 == 0.0) 0.0 else (-(xa * dx + ya * dy) / comp2).coerceIn(0.0, 1.0)
            val d = hypot(xa + t * dx, ya + t * dy)
            if (d > 25.0) continue
            var custo = d
            if (rumo != null && comp2 > 0.0) {
                // Segment bearing from north minus heading, folded into [0,180) because roads run
                // both ways: segment 350° with heading 10° gives 160, and min(160,20)=20, so no
                // penalty.
                val seg = ((Math.toDegrees(atan2(dx, dy)) + 360) % 360 - rumo).let { ((it % 180) + 180) % 180 }
                // A cross street 5 m away costs 35 and loses to an aligned road 20 m away.
                if (min(seg, 180 - seg) > 35) custo += 30 // a via segue outro rumo
            }
            if (custo < melhor) {
                melhor = custo
                dMelhor = d
                melhorVia = via
            }
        }
        return if (dMelhor <= 25.0) melhorVia?.limite else null
    }

    private fun pedir(lat: Double, lng: Double) {
        aPedir = true
        ultimoPedido = System.currentTimeMillis()
        ambito.launch {
            val recebido = withContext(Dispatchers.IO) {
                // Any network or parse failure gives null; aPedir is reset, but ultimoPedido still
                // imposes the 20 s wait.
                runCatching { overpass(lat, lng) }
                    .onFailure { Log.d("WelvotoVel", "overpass: ${it.message}") }
                    .getOrNull()
            }
            if (recebido == null) { aPedir = false; return@launch }
            val (pais, lidas) = recebido
            // as regras dão o limite de cada via, conforme o país
            val limites = runCatching {
                // The reply is read as a JSONArray indexed like lidas; if this fails, the old vias
                // and centro stay, so another query can follow after 20 s.
                val resposta = app.regras.tc(
                    app.dados.perfil.value.lingua ?: linguaDoAparelho(), "limitesDasVias",
                    arrayOf(pais, JSONArray(lidas.map { it.first }), System.currentTimeMillis()))
                JSONArray(resposta)
            }.getOrNull()
            if (limites != null) {
                vias = lidas.mapIndexed { i, (_, pts) ->
                    Via(if (limites.isNull(i)) null else limites.getInt(i), pts)
                }
                // centro moves only when new vias were stored.
                centro = doubleArrayOf(lat, lng)
            }
            aPedir = false
        }
    }

    /**
     * Each point is a [lat, lng] pair, in the order the reply lists them.
     */
    private class Via(val limite: Int?, val pontos: List<DoubleArray>)

    private fun overpass(lat: Double, lng: Double): Pair<String?, List<Pair<JSONObject, List<DoubleArray>>>> {
        val q = "[out:json][timeout:20];" +
            "way(around:$RAIO,$lat,$lng)[highway~\"^(motorway|trunk|primary|secondary|tertiary|unclassified|motorway_link|trunk_link|primary_link|secondary_link|tertiary_link)$\"];" +
            "out tags geom;"
        /**
         * vez picks the server and advances only on failure, so a failed request sends the next
         * one to the following server.
         */
        val servidor = SERVIDORES[vez % SERVIDORES.size]
        val ligacao = (URL(servidor).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 10_000
            readTimeout = 25_000
            setRequestProperty("User-Agent", "Welvoto (https://velocimetro.example)")
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        }
        // numa falha, o próximo pedido vai ao servidor seguinte
        val texto = try {
            ligacao.outputStream.use { it.write("data=${URLEncoder.encode(q, "UTF-8")}".toByteArray()) }
            // A status other than 200 counts as a failure and advances vez.
            if (ligacao.responseCode != 200) throw IllegalStateException("HTTP ${ligacao.responseCode} em $servidor")
            ligacao.inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) { vez++; throw e } finally { ligacao.disconnect() }
        val elementos = JSONObject(texto).getJSONArray("elements")
        val lidas = mutableListOf<Pair<JSONObject, List<DoubleArray>>>()
        for (i in 0 until elementos.length()) {
            val via = elementos.getJSONObject(i)
            // Elements without geometry are skipped, and missing tags become an empty object.
            val geometria = via.optJSONArray("geometry") ?: continue
            lidas.add((via.optJSONObject("tags") ?: JSONObject()) to (0 until geometria.length()).map { j ->
                geometria.getJSONObject(j).let { doubleArrayOf(it.getDouble("lat"), it.getDouble("lon")) }
            })
        }
        /**
         * The country is looked up here, still on the IO thread.
         */
        return pais(lat, lng) to lidas
    }

    /**
     * Reverse geocoding with Locale.ROOT; any exception or empty result gives null.
     */
    @Suppress("DiscouragedApi")
    private fun pais(lat: Double, lng: Double): String? =
        runCatching { Geocoder(app, Locale.ROOT).getFromLocation(lat, lng, 1)?.firstOrNull()?.countryCode?.uppercase() }
            .getOrNull()

    companion object {
        // Approximate metres per degree of latitude.
        private const val M_GRAU = 111_320.0
        private const val RAIO = 2000
        private const val SAIR = 1_400

        // vários servidores, para não depender de um só quando falha
        // A definição welvoto.overpass, quando dada, troca-os por um só.
        private val SERVIDORES get() = System.getProperty("welvoto.overpass")?.let { listOf(it) } ?: listOf(
            "https://overpass-api.de/api/interpreter",
            "https://maps.mail.ru/osm/tools/overpass/api/interpreter",
            "https://overpass.private.coffee/api/interpreter",
        )

        // Flat-earth distance, close enough over the few kilometres compared here: 0.01° north is
        // about 1113 m.
        private fun metros(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double =
            hypot((lng2 - lng1) * M_GRAU * cos(Math.toRadians(lat1)), (lat2 - lat1) * M_GRAU)
    }
}
