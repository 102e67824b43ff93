package com.welvoto.app.conta

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.welvoto.app.BuildConfig
import com.welvoto.app.MainActivity
import com.welvoto.app.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** Conta na nuvem (Supabase): sessão, entrada, sincronização de tabelas e
    ficheiros, e os pedidos ao /api do site, tudo por HTTP. */
class Nuvem(contexto: android.content.Context) {

    /** Contexto de aplicação, que vive tanto quanto o processo. */
    private val app = contexto.applicationContext

    private val prefs = contexto.getSharedPreferences("welvoto.nuvem", android.content.Context.MODE_PRIVATE)

    // Preferências do aparelho: [apagarSessao] só limpa [prefs], estas ficam.
    private val aparelho = contexto.getSharedPreferences("welvoto.aparelho", android.content.Context.MODE_PRIVATE)

    /**
     * Read synchronously at construction, so sessao has its value before any collector subscribes.
     */
    private val _sessao = MutableStateFlow(lerSessao())
    val sessao: StateFlow<Sessao?> = _sessao

    /** O e-mail da conta cuja sessão a nuvem recusou, até se voltar a entrar.
        Lido das preferências do aparelho, sobrevive ao reinício. */
    private val _saiu = MutableStateFlow(aparelho.getString("saiu", null))
    val saiu: StateFlow<String?> = _saiu

    /** Serializa as renovações da sessão. */
    private val renovar = Mutex()

    // ——— entrada ———

    /** Entra com e-mail e palavra-passe e guarda a sessão. */
    suspend fun entrarComPalavraPasse(email: String, palavraPasse: String) {
        val corpo = JSONObject().put("email", email).put("password", palavraPasse)
        guardar(auth("token?grant_type=password", corpo))
    }

    /** Cria uma conta com palavra-passe através do /api do site e guarda a sessão devolvida. */
    suspend fun criarConta(email: String, palavraPasse: String, lingua: String) {
        val body = JSONObject().put("email", email).put("palavra_passe", palavraPasse).put("lingua", lingua)
        val url = URL("$APP/api/conta/criar")
        // Leitura de 30 s, acima dos 20 s por omissão.
        guardar(pedir(url, body, token = null, chave = null, leitura = 30_000))
    }

    /** Define a palavra-passe da sessão actual (PUT /auth/v1/user) e depois
     *  termina as outras sessões desta conta. */
    suspend fun definirPalavraPasse(palavraPasse: String) {
        val t = token() ?: throw ErroDaConta(401, "sessao", "sem sessão")
        val url = URL("$SUPABASE/auth/v1/user")
        val body = JSONObject().put("password", palavraPasse)
        pedir(url, body, t, CHAVE, metodo = "PUT")
        // Termina as outras sessões; esta não é tocada. Falha ignorada.
        try { auth("logout?scope=others", JSONObject(), t) } catch (_: ErroDaConta) {}
    }

    /** Pede o código de entrada por e-mail; a conta é criada se ainda não existir. */
    suspend fun pedirCodigo(email: String, lingua: String) {
        val corpo = JSONObject().put("email", email).put("create_user", true)
            .put("data", JSONObject().put("lingua", lingua))
        auth("otp", corpo)
    }

    /** Troca o e-mail e o código pela sessão. */
    suspend fun entrarComCodigo(email: String, codigo: String) {
        val corpo = JSONObject().put("type", "email").put("email", email)
            .put("token", codigo)
        guardar(auth("verify", corpo))
    }

    /** Acesso válido para chamar a nuvem, renovado se expirar dentro de um minuto.
     *  `null` sem sessão. Se a renovação for recusada (400, 401 ou 403), apaga a
     *  sessão, anota a saída e avisa; com outros erros a sessão fica.
     *  Serializado: ver [renovar]. */
    suspend fun token(): String? {
        // Two callers that both find the session near expiry would otherwise both spend the same
        // refresh token. Under the lock, the second caller re-reads _sessao after the first has
        // stored the new session, and returns the new access without renewing again.
        renovar.withLock {
            val s = _sessao.value ?: return null
            // Renews when less than a minute remains. With expira at now + 59 s, 59 000 - 60 000 <
            // 0, so it renews; at now + 61 s it returns the stored access.
            if (s.expira - 60_000 > System.currentTimeMillis()) return s.acesso
            return try {
                guardar(renovarSessao(s.renovacao))
                _sessao.value?.acesso
            } catch (e: ErroDaConta) {
                // Only a refusal from the server ends the session. A network failure (state 0) or
                // a 5xx returns null but keeps the session, so being offline never logs the user
                // out.
                if (e.estado in setOf(400, 401, 403)) {
                    apagarSessao()
                    _saiu.value = s.email
                    // Guardado nas preferências do aparelho, que apagarSessao não limpa.
                    aparelho.edit().putString("saiu", s.email).apply()
                    avisarSaida()
                }
                null
            }
        }
    }

    /** Renova a sessão (leitura de 8 s); com erro de estado 0 tenta outra vez
        ao fim de um segundo. */
    private suspend fun renovarSessao(renovacao: String): JSONObject {
        val corpo = JSONObject().put("refresh_token", renovacao)
        try {
            return auth("token?grant_type=refresh_token", corpo, leitura = 8_000)
        } catch (e: ErroDaConta) {
            // Only a network failure (state 0) gets the single retry one second later; an HTTP
            // refusal goes straight back to token().
            if (e.estado != 0) throw e
        }
        delay(1_000)
        return auth("token?grant_type=refresh_token", corpo, leitura = 8_000)
    }

    /** Notificação de que a sessão terminou, só com autorização para notificar.
     *  O canal cria-se aqui. */
    private fun avisarSaida() {
        // Below API 33 the notification permission is granted at install; from 33 it must be
        // checked at run time.
        val garantida = Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(app, android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!garantida) return
        // Creating a channel that already exists with this id does no harm, so this runs on every
        // notice.
        app.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel(
                CANAL_CONTA, app.getString(R.string.semconta_canal), NotificationManager.IMPORTANCE_HIGH))
        val texto = app.getString(R.string.semconta_notificacao)
        val aviso = NotificationCompat.Builder(app, CANAL_CONTA)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle(app.getString(R.string.semconta_saiu_titulo))
            .setContentText(texto).setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(app, 0,
                Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // Falhas ao notificar são ignoradas.
        runCatching { NotificationManagerCompat.from(app).notify(ID_CONTA, aviso) }
    }

    /** Invalida a sessão na nuvem e limpa a local (best-effort). */
    suspend fun sair() {
        val s = _sessao.value ?: return
        // The local session is cleared even if the cloud logout fails.
        try { auth("logout", JSONObject(), s.acesso) } catch (_: ErroDaConta) {}
        apagarSessao()
    }

    /** Apaga a conta pelo /api do site e depois a sessão local. */
    suspend fun apagarConta() {
        val t = comSessao()
        val url = URL("$APP/api/conta/apagar")
        pedir(url, JSONObject(), t, leitura = 60_000)
        // Reached only when the delete request succeeds; on error the exception leaves the session
        // in place.
        apagarSessao()
    }

    // ——— subscrição ———

    /** As subscrições da conta com sessão (`plano`/`periodo`/`estado`/`ate`/
     *  `cancelar_no_fim`), por `ate` descendente, as sem data primeiro. */
    suspend fun subscricoes(): org.json.JSONArray = ler("subscricoes",
        listOf("select" to "plano,periodo,estado,ate,cancelar_no_fim",
               "order" to "ate.desc.nullsfirst"),
        comSessao())

    /** Envia a foto ao /api/ler-foto e devolve o campo `leitura`
     *  ([JSONObject.NULL] se faltar). Exige sessão. */
    suspend fun lerFoto(corpo: JSONObject): Any {
        val t = token() ?: throw ErroDaConta(401, null, "sem sessão")
        val url = URL("$APP/api/ler-foto")
        return pedir(url, corpo, t, leitura = 60_000).opt("leitura") ?: JSONObject.NULL
    }

    /** Pede ao /api/rota a rota pelos pontos dados, com ou sem ADR. */
    suspend fun pedirRota(pontos: org.json.JSONArray, adr: Boolean): JSONObject {
        val url = URL("$APP/api/rota")
        val corpo = JSONObject().put("pontos", pontos).put("adr", adr)
        return pedir(url, corpo, comSessao(), leitura = 45_000)
    }

    /** Procura um sítio pelo texto, no /api/geocodificar. */
    suspend fun procurarSitio(texto: String): JSONObject {
        val url = URL("$APP/api/geocodificar")
        val corpo = JSONObject().put("texto", texto)
        return pedir(url, corpo, comSessao())
    }

    // ——— pontos de estrada da região ———

    /** As áreas de serviço e os pontos de estrada dentro da caixa da rota
     *  (`s`, `n`, `o`, `e`). Os limites de altura e de peso só entram se forem
     *  inferiores aos do camião. Devolve {areas:[…], pontos:[…]}. */
    suspend fun lerEstrada(caixa: JSONObject, altura: Double, peso: Double): JSONObject {
        val t = comSessao()
        // Locale.ROOT: ponto decimal, seja qual for a língua do aparelho.
        fun g(k: String) = "%.4f".format(java.util.Locale.ROOT, caixa.getDouble(k))
        // Inclusivo nas duas pontas: um ponto na margem da caixa não se perde
        val areas = listOf(
            "select" to "id,tipo,nome,latitude,longitude,pago,vigiado,lugares,horario,fonte,sentido,servicos,seguranca",
            "limit" to "3000",
            "latitude" to "gte.${g("s")}", "latitude" to "lte.${g("n")}",
            "longitude" to "gte.${g("o")}", "longitude" to "lte.${g("e")}")
        // As oficinas não entram.
        val pontos = listOf(
            "select" to "id,tipo,nome,latitude,longitude,lat_min,lat_max,lng_min,lng_max,valor,extensao_km,adblue,gasoleo_pesados,horario,linha",
            "limit" to "5000",
            // Pontos cuja caixa toca a da rota.
            "lat_max" to "gte.${g("s")}", "lat_min" to "lte.${g("n")}",
            "lng_max" to "gte.${g("o")}", "lng_min" to "lte.${g("e")}",
            "tipo" to "neq.oficina",
            "or" to "(tipo.not.in.(altura,peso)," +
                "and(tipo.eq.altura,valor.lt.${num(altura)})," +
                "and(tipo.eq.peso,valor.lt.${num(peso)}))")
        val corpo = JSONObject()
        corpo.put("areas", ler("area_de_servico", areas, t))
        corpo.put("pontos", ler("ponto_estrada", pontos, t))
        return corpo
    }

    // ——— Upsert + delete idempotentes ———

    /** Insere e actualiza linhas (upsert), pela coluna [conflito]. */
    suspend fun subir(tabela: String, linhas: org.json.JSONArray, conflito: String) {
        // merge-duplicates turns a clash on the conflito column into an update instead of an
        // error. return=minimal means the response carries no rows.
        val caminho = "/rest/v1/$tabela?on_conflict=$conflito"
        rest("POST", caminho, linhas.toString().toByteArray(),
            "resolution=merge-duplicates,return=minimal")
    }

    /** Marca como apagadas as linhas com estas chaves. Idempotente. */
    suspend fun apagar(tabela: String, campo: String, chaves: List<String>) {
        // The quoted keys are URL-encoded as one piece, so commas inside a key stay inside its
        // quotes.
        val lista = chaves.joinToString(",") { aspas(it) }
        val caminho = "/rest/v1/$tabela?$campo=in.(${
            java.net.URLEncoder.encode(lista, "UTF-8")})"
        rest("PATCH", caminho, """{"apagado":true}""".toByteArray(), "return=minimal")
    }

    /** Vai buscar as mudanças (apagadas incluídas), pelo cursor atualizado_em e [campo]. */
    suspend fun mudancas(tabela: String, campo: String,
                         desde: String?, depoisDe: Pair<String, String>?): org.json.JSONArray {
        // Each call returns one page of at most 1000 rows. The second ordering column breaks ties
        // on atualizado_em, so the last row of a page is a usable depoisDe for the next call.
        val q = mutableListOf(
            "select" to "*",
            "order" to "atualizado_em.asc,$campo.asc",
            "limit" to "1000")
        // If both desde and depoisDe are given, both filters apply together.
        if (desde != null) q.add("atualizado_em" to "gt.$desde")
        if (depoisDe != null) {
            val (em, chave) = depoisDe
            // Keyset cursor in the same order as "order": rows strictly after (em, chave). With em
            // = T and chave "b", a row (T, "c") comes back and (T, "a") does not. The values are
            // quoted so commas or parentheses in them cannot split the filter.
            q.add("or" to "(atualizado_em.gt.${aspas(em)},and(atualizado_em.eq.${aspas(em)},$campo.gt.${aspas(chave)}))")
        }
        val query = q.joinToString("&") { (k, v) ->
            "${java.net.URLEncoder.encode(k, "UTF-8")}=${java.net.URLEncoder.encode(v, "UTF-8")}"
        }
        val corpo = rest("GET", "/rest/v1/$tabela?$query", null, null)
        return org.json.JSONArray(String(corpo))
    }

    /** Chama uma função rpc do PostgREST e devolve a resposta em texto. */
    suspend fun rpc(nome: String, corpo: JSONObject = JSONObject()): String {
        val resposta = rest("POST", "/rest/v1/rpc/$nome",
            corpo.toString().toByteArray(), null)
        return String(resposta)
    }

    /** Regista este aparelho na conta (rpc `registar_aparelho`), no máximo uma
     *  vez por hora para a mesma conta e versão, e só com sessão. */
    suspend fun registarAparelho() {
        val s = _sessao.value ?: return
        val versao = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
        val marca = "${s.id}|$versao"
        // The mark pairs account id and version, so another account or a new version registers at
        // once. Example: same mark and em 30 min ago, so it skips; 61 min ago, so it calls again.
        if (aparelho.getString("registado", null) == marca &&
            System.currentTimeMillis() - aparelho.getLong("em", 0) < 3_600_000) return
        try {
            val corpo = JSONObject().put("p_aparelho", idDoAparelho())
                .put("p_plataforma", if (BuildConfig.DEBUG) "nativa-teste" else "nativa")
                .put("p_versao", versao)
                .put("p_sistema", "Android ${Build.VERSION.RELEASE}")
                .put("p_modelo", "${Build.MANUFACTURER.replaceFirstChar { it.uppercase(Locale.ROOT) }} ${Build.MODEL}")
                .put("p_lingua", linguaDoAparelho())
            rpc("registar_aparelho", corpo)
        } catch (_: Exception) {
            // The mark is not written on failure, so the next call tries again without waiting the
            // hour.
            return  // fica para a próxima vez
        }
        try {
            aparelho.edit().putString("registado", marca)
                .putLong("em", System.currentTimeMillis()).apply()
        } catch (_: Exception) {}
    }

    /** O identificador deste aparelho, criado à primeira utilização e guardado
     *  nas preferências do aparelho, que não se apagam ao sair da conta. */
    private fun idDoAparelho(): String =
        aparelho.getString("id", null) ?: java.util.UUID.randomUUID().toString()
            .also { aparelho.edit().putString("id", it).apply() }

    // ——— anexos ———

    suspend fun subirFicheiro(caminho: String, corpo: ByteArray, tipo: String) {
        // x-upsert overwrites a file already stored at the same path instead of failing.
        rest("POST", "/storage/v1/object/anexos/$caminho", corpo, null,
            contentType = tipo, extra = mapOf("x-upsert" to "true"))
    }

    /** Baixa um ficheiro (ou `null` se ainda não existe na nuvem). */
    suspend fun descarregarFicheiro(caminho: String): ByteArray? {
        return try {
            rest("GET", "/storage/v1/object/authenticated/anexos/$caminho", null, null)
        } catch (e: ErroDaConta) {
            // Both 400 and 404 are read as "not in the cloud yet"; any other error reaches the
            // caller.
            if (e.estado == 400 || e.estado == 404) null else throw e
        }
    }

    /**
     * Backslashes are escaped before quotes; the other order would double the backslashes added
     * for the quotes. Example: a"b becomes "a\"b".
     */
    private fun aspas(v: String) = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    // ——— transporte ———

    /** Pedido autenticado ao PostgREST/Storage; devolve o corpo da resposta.
     *  Uma resposta fora de 2xx chega como [ErroDaConta] com o estado HTTP;
     *  uma falha de rede, com estado 0. */
    private suspend fun rest(
        m: String, caminho: String, corpo: ByteArray?, prefer: String?,
        contentType: String = "application/json",
        extra: Map<String, String> = emptyMap()
    ): ByteArray {
        val t = comSessao()
        // Rede fora da main thread.
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val ligacao = URL("$SUPABASE$caminho").openConnection() as HttpURLConnection
            val (estado, resposta) = try {
                ligacao.requestMethod = m
                ligacao.setRequestProperty("apikey", CHAVE)
                ligacao.setRequestProperty("Authorization", "Bearer $t")
                ligacao.setRequestProperty("Content-Type", contentType)
                if (prefer != null) ligacao.setRequestProperty("Prefer", prefer)
                extra.forEach { (k, v) -> ligacao.setRequestProperty(k, v) }
                if (corpo != null) {
                    ligacao.doOutput = true
                    ligacao.outputStream.use { it.write(corpo) }
                }
                val codigo = ligacao.responseCode
                // errorStream can be null, which gives an empty body rather than an exception.
                val fluxo = if (codigo in 200..299) ligacao.inputStream else ligacao.errorStream
                codigo to (fluxo?.use { it.readBytes() } ?: ByteArray(0))
            } catch (e: IOException) {
                // Every I/O failure becomes state 0, the value renovarSessao retries and token()
                // does not treat as a logout.
                throw ErroDaConta(0, null, e.message ?: "sem rede")
            } finally {
                ligacao.disconnect()
            }
            if (estado !in 200..299) throw ErroDaConta(estado, null, String(resposta))
            resposta
        }
    }

    /** O acesso da sessão; sem sessão, [ErroDaConta] 401. */
    private suspend fun comSessao(): String =
        token() ?: throw ErroDaConta(401, "sessao", "sem sessão")

    /** Número para um filtro do PostgREST: inteiros sem casa decimal. */
    private fun num(v: Double): String  = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    /** GET ao PostgREST com os [params] na query, fora da main thread. */
    private suspend fun ler(
        tabela: String, params: List<Pair<String, String>>, token: String
    ): org.json.JSONArray =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val consulta = params.joinToString("&") { (k, v) ->
                "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
            }
            val ligacao = URL("$SUPABASE/rest/v1/$tabela?$consulta").openConnection() as HttpURLConnection
            val (estado, texto) = try {
                ligacao.setRequestProperty("apikey", CHAVE)
                ligacao.setRequestProperty("Authorization", "Bearer $token")
                val codigo = ligacao.responseCode
                val fluxo = if (codigo in 200..299) ligacao.inputStream else ligacao.errorStream
                codigo to (fluxo?.bufferedReader()?.use { it.readText() } ?: "")
            } catch (e: IOException) {
                throw ErroDaConta(0, null, e.message ?: "sem rede")
            } finally {
                ligacao.disconnect()
            }
            if (estado !in 200..299) throw ErroDaConta(estado, null, texto)
            JSONArray(texto)
        }

    private fun guardar(j: JSONObject) {
        val user = j.getJSONObject("user")
        val acesso = j.getString("access_token")
        val renovacao = j.getString("refresh_token")
        // expires_in is in seconds. The default 3600 gives now + 3 600 000 ms.
        val expira = System.currentTimeMillis() + j.optLong("expires_in", 3600) * 1000
        val id = user.getString("id")
        val email = user.optString("email")
        // A data de criação vem no utilizador; se faltar, fica a da sessão
        // anterior, se for da mesma conta.
        val criada = user.optString("created_at").ifEmpty { null }
            ?: _sessao.value?.takeIf { it.id == user.getString("id") }?.criada
        val s = Sessao(acesso, renovacao, expira, id, email, criada)
        // The session is written to prefs before it is published, so a restart right after sees
        // the same session the flow announced.
        prefs.edit()
            .putString("acesso", s.acesso).putString("renovacao", s.renovacao)
            .putLong("expira", s.expira).putString("id", s.id)
            .putString("email", s.email).putString("criada", s.criada).apply()
        _sessao.value = s
        // Limpa o aviso de saída: já há sessão.
        if (_saiu.value != null) {
            aparelho.edit().remove("saiu").apply()
            _saiu.value = null
            // Falhas ao cancelar a notificação são ignoradas.
            runCatching { NotificationManagerCompat.from(app).cancel(ID_CONTA) }
        }
    }

    private fun lerSessao(): Sessao? {
        // A missing access value means no session. Other missing fields fall back to empty or 0,
        // and expira 0 makes the first token() call renew at once.
        val acesso = prefs.getString("acesso", null) ?: return null
        return Sessao(
            acesso, prefs.getString("renovacao", "") ?: "",
            prefs.getLong("expira", 0), prefs.getString("id", "") ?: "",
            prefs.getString("email", "") ?: "",
            prefs.getString("criada", null))
    }

    /**
     * Clears only the session preferences; the device id, registration mark and logged-out mark
     * stay in aparelho.
     */
    private fun apagarSessao() { prefs.edit().clear().apply(); _sessao.value = null }

    // ——— HTTP ———

    /** Pedido ao GoTrue (/auth/v1). */
    private suspend fun auth(
        caminho: String, corpo: JSONObject, token: String? = null, leitura: Int = 20_000
    ): JSONObject = pedir(URL("$SUPABASE/auth/v1/$caminho"), corpo, token, CHAVE, leitura)

    /** Pedido JSON ao GoTrue ou ao /api do site, fora da main thread. [leitura]
     *  é o prazo de leitura em ms; [metodo] é POST por omissão. Uma resposta
     *  fora de 2xx chega como [ErroDaConta] com o estado HTTP; uma falha de
     *  rede, com estado 0. */
    private suspend fun pedir(
        url: URL, corpo: JSONObject, token: String?, chave: String? = null,
        leitura: Int = 20_000, metodo: String = "POST"
    ): JSONObject = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        pedirConexao(url, metodo, leitura, chave, token, corpo)
    }

    companion object {
        val APP: String get() = System.getProperty("welvoto.app", "https://app.frota.example")
        // O servidor (Supabase) e a chave pública; uma propriedade do sistema pode trocá-los.
        private val SUPABASE: String get() = System.getProperty("welvoto.supabase", BuildConfig.SUPABASE_URL)
        private val CHAVE: String get() = System.getProperty("welvoto.supabase.chave", BuildConfig.SUPABASE_CHAVE)
        /** Comprimento mínimo da palavra-passe. */
        const val MINIMO_PALAVRA_PASSE = 8
        // Canal e id da notificação de saída.
        private const val CANAL_CONTA = "conta"
        private const val ID_CONTA = 9
    }
}
