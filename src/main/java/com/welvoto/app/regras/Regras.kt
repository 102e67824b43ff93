/*
 * Runs the bundled regras.js script inside an Android JavaScriptSandbox isolate and exposes its TC
 * functions as suspend methods that return the script's result as a string. Each public method
 * builds one JavaScript call expression and hands it to chamar. String arguments are quoted with
 * texto; numbers, booleans and JSON objects are spliced in as literals. chamar runs calls one at a
 * time under a Mutex, applies a 20-second limit, and retries once on a fresh sandbox after a
 * non-script failure. Some calls also save TC.armazem() to gps.json, which abrir feeds back
 * through TC.restaurar whenever it opens a new isolate.
 */
package com.welvoto.app.regras

import android.content.Context
import androidx.concurrent.futures.await
import androidx.javascriptengine.EvaluationFailedException
import androidx.javascriptengine.JavaScriptIsolate
import androidx.javascriptengine.JavaScriptSandbox
import com.welvoto.app.R
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CancellationException

// O "motor" das contas do WelvoTo: um ficheiro JavaScript (regras.js)
// que o Android corre num canto isolado, do mesmo modo que corre num Chrome.
// Este ficheiro é só a ponte: liga, manda um pedido, recebe a resposta.
class Regras(private val contexto: Context) {

    /**
     * Both start null and are filled lazily by abrir. fechar clears them together, so a non-null
     * isolado always belongs to the current sandbox.
     */
    private var sandbox: JavaScriptSandbox? = null
    private var isolado: JavaScriptIsolate? = null
    /**
     * The language last sent to the current isolate. abrir resets it to null, so every fresh
     * isolate gets TC.lingua before its first real call.
     */
    private var lingua: String? = null

    // Tudo o que toca no motor passa em fila única — nunca dois ao mesmo tempo.
    private val vez = Mutex()

    /** A frase para quem guardava quando o motor falhou ou respondeu o que não se lê. */
    val falhou: String get() = contexto.getString(R.string.conta_erro_outro)

    /**
     * Kept in the app's private files directory. It is written after marcar and gps calls, and
     * read back each time an isolate is opened.
     */
    private val ficheiroGps = File(contexto.filesDir, "gps.json")

    // ── Pedidos: quem chama recebe logo a resposta pronta ───────────

    suspend fun agora(documento: String, lingua: String, agora: Long, camiao: String? = null): String =
        chamar(lingua, "TC.agora(${texto(documento)}, $agora, ${camiao ?: "null"})")

    /**
     * guardarGps = true makes chamar save the engine state after this call, so a mark survives the
     * sandbox being rebuilt.
     */
    suspend fun marcar(documento: String, lingua: String, tipo: String, agora: Long): String =
        chamar(lingua, "TC.marcar(${texto(documento)}, ${texto(tipo)}, $agora)", guardarGps = true)

    /**
     * valor, porOutro and camiao are spliced in unquoted, so the caller must pass JavaScript
     * literal text. The default "null" string reaches the script as JS null, not as the text
     * "null".
     */
    suspend fun gps(
        documento: String, lingua: String, acao: String, valor: String,
        agora: Long, porOutro: String = "null", camiao: String = "null"
    ): String =
        chamar(lingua, "TC.gps(${texto(documento)}, ${texto(acao)}, $valor, $agora, $porOutro, $camiao)", guardarGps = true)

    /**
     * novo and agora go in as plain numbers. Only documento is quoted.
     */
    suspend fun corrigir(documento: String, lingua: String, novo: Long, agora: Long): String =
        chamar(lingua, "TC.corrigir(${texto(documento)}, $novo, $agora)")

    /**
     * camiao is inserted raw, unlike documento. A truck id must already be a quoted literal, or
     * "null" is sent when it is absent.
     */
    suspend fun tempos(
        documento: String, lingua: String, agora: Long, diaVisto: Long?,
        camiao: String? = null, colega: Boolean = false
    ): String =
        chamar(lingua, "TC.tempos(${texto(documento)}, $agora, ${diaVisto ?: "null"}, ${camiao ?: "null"}, $colega)")

    suspend fun mudarDia(lingua: String, diaVisto: Long?, passo: Int, agora: Long): Long? {
        // The sandbox returns the JS value converted to text, so a JS null comes back as the four
        // letters "null".
        val r = chamar(lingua, "TC.mudarDia(${diaVisto ?: "null"}, $passo, $agora)")
        // Any other text must be an integer: "1700000000000" parses, but "12.5" would make toLong
        // throw NumberFormatException.
        return if (r == "null") null else r.toLong()
    }

    suspend fun semanal(documento: String, lingua: String, sim: Boolean, agora: Long): String =
        chamar(lingua, "TC.semanal(${texto(documento)}, $sim, $agora)")

    /**
     * A missing id, ini or fim each becomes JS null, so the script can tell "no filter" from an
     * empty string.
     */
    suspend fun registo(documento: String, lingua: String, id: String?, ini: Long?, fim: Long?): String =
        chamar(lingua, "TC.registo(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, ${ini ?: "null"}, ${fim ?: "null"})")

    /**
     * JSONObject's string form is JSON text, which is also a valid JavaScript object literal, so
     * novo arrives as an object, not a string.
     */
    suspend fun guardarRegisto(documento: String, lingua: String, id: String?, novo: JSONObject, agora: Long): String =
        chamar(lingua, "TC.guardarRegisto(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $novo, $agora)")

    suspend fun apagarRegisto(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarRegisto(${texto(documento)}, ${texto(id)})")

    /**
     * posicao is spliced raw and must already be JSON or JS text.
     */
    suspend fun posicao(documento: String, lingua: String, id: String, posicao: String): String =
        chamar(lingua, "TC.posicao(${texto(documento)}, ${texto(id)}, $posicao)")

    suspend fun porNomear(documento: String, lingua: String): String =
        chamar(lingua, "TC.porNomear(${texto(documento)})")

    /**
     * resultado is inserted as written, so it is parsed by the script as code, not passed as a
     * string.
     */
    suspend fun nomear(documento: String, lingua: String, id: String, resultado: String): String =
        chamar(lingua, "TC.nomear(${texto(documento)}, ${texto(id)}, $resultado)")

    /**
     * The whole base64 payload is quoted into the expression text itself. ficha goes in as an
     * object literal and mesmo as true/false.
     */
    suspend fun importarDDD(
        documento: String, lingua: String, b64: String,
        ficha: JSONObject, mesmo: Boolean, agora: Long
    ): String =
        chamar(lingua, "TC.importarDDD(${texto(documento)}, ${texto(b64)}, $ficha, $mesmo, $agora)")

    suspend fun usarTacografo(documento: String, lingua: String, diaVisto: Long?, agora: Long): String =
        chamar(lingua, "TC.usarTacografo(${texto(documento)}, ${diaVisto ?: "null"}, $agora)")

    suspend fun avisos(documento: String, lingua: String, agora: Long): String =
        chamar(lingua, "TC.avisos(${texto(documento)}, $agora)")

    suspend fun dupla(documento: String, lingua: String): String =
        chamar(lingua, "TC.dupla(${texto(documento)})")

    suspend fun servico(documento: String, lingua: String, tipo: String, agora: Long): String =
        chamar(lingua, "TC.servico(${texto(documento)}, ${texto(tipo)}, $agora)")

    suspend fun viagem(documento: String, lingua: String, agora: Long): String =
        chamar(lingua, "TC.viagem(${texto(documento)}, $agora)")

    suspend fun janelaViagem(documento: String, lingua: String, editar: Boolean, agora: Long): String =
        chamar(lingua, "TC.janelaViagem(${texto(documento)}, $editar, $agora)")

    suspend fun guardarViagem(documento: String, lingua: String, editar: Boolean, campos: JSONObject, ordem: JSONArray): String =
        chamar(lingua, "TC.guardarViagem(${texto(documento)}, $editar, $campos, $ordem)")

    /**
     * This call does not pass documento. Only the type, the readings array and the context object
     * reach the script.
     */
    suspend fun campos(lingua: String, tipo: String, leituras: JSONArray, ctx: JSONObject): String =
        chamar(lingua, "TC.campos(${texto(tipo)}, $leituras, $ctx)")

    suspend fun docViagem(documento: String, lingua: String, id: String?, viagemId: String? = null, tipoNovo: String? = null): String =
        chamar(lingua, "TC.docViagem(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, ${viagemId?.let { texto(it) } ?: "null"}, ${tipoNovo?.let { texto(it) } ?: "null"})")

    suspend fun guardarDocViagem(documento: String, lingua: String, id: String?, d: JSONObject, viagemId: String? = null): String =
        chamar(lingua, "TC.guardarDocViagem(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $d, ${viagemId?.let { texto(it) } ?: "null"})")

    suspend fun apagarDocViagem(documento: String, lingua: String, id: String, viagemId: String? = null): String =
        chamar(lingua, "TC.apagarDocViagem(${texto(documento)}, ${texto(id)}, ${viagemId?.let { texto(it) } ?: "null"})")

    /**
     * When perto is null, JS null is sent instead of an object.
     */
    suspend fun despesas(documento: String, lingua: String, agora: Long, perto: JSONObject?): String =
        chamar(lingua, "TC.despesas(${texto(documento)}, $agora, ${perto ?: "null"})")

    suspend fun janelaGasto(documento: String, lingua: String, id: String?, tipo: String?, categoria: String?, agora: Long): String =
        chamar(lingua, "TC.janelaGasto(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, ${tipo?.let { texto(it) } ?: "null"}, ${categoria?.let { texto(it) } ?: "null"}, $agora)")

    suspend fun guardarGasto(documento: String, lingua: String, id: String?, tipo: String, f: JSONObject, agora: Long): String =
        chamar(lingua, "TC.guardarGasto(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, ${texto(tipo)}, $f, $agora)")

    suspend fun apagarGasto(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarGasto(${texto(documento)}, ${texto(id)})")

    suspend fun aquiPerto(documento: String, lingua: String, posicao: JSONObject): String =
        chamar(lingua, "TC.aquiPerto(${texto(documento)}, $posicao)")

    suspend fun janelaRestaurante(documento: String, lingua: String, id: String?, agora: Long): String =
        chamar(lingua, "TC.janelaRestaurante(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $agora)")

    suspend fun guardarRestaurante(documento: String, lingua: String, id: String?, f: JSONObject, agora: Long): String =
        chamar(lingua, "TC.guardarRestaurante(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $f, $agora)")

    suspend fun apagarRestaurante(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarRestaurante(${texto(documento)}, ${texto(id)})")

    suspend fun empresa(documento: String, lingua: String, agora: Long, passo: Int): String =
        chamar(lingua, "TC.empresa(${texto(documento)}, $agora, $passo)")

    suspend fun janelaFrete(documento: String, lingua: String, id: String?, agora: Long): String =
        chamar(lingua, "TC.janelaFrete(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $agora)")

    suspend fun guardarFrete(documento: String, lingua: String, id: String?, f: JSONObject, agora: Long): String =
        chamar(lingua, "TC.guardarFrete(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $f, $agora)")

    suspend fun apagarFrete(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarFrete(${texto(documento)}, ${texto(id)})")

    suspend fun janelaCliente(documento: String, lingua: String, id: String?): String =
        chamar(lingua, "TC.janelaCliente(${texto(documento)}, ${id?.let { texto(it) } ?: "null"})")

    suspend fun guardarCliente(documento: String, lingua: String, id: String?, f: JSONObject, agora: Long): String =
        chamar(lingua, "TC.guardarCliente(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $f, $agora)")

    suspend fun apagarCliente(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarCliente(${texto(documento)}, ${texto(id)})")

    suspend fun janelaCusto(documento: String, lingua: String, id: String?): String =
        chamar(lingua, "TC.janelaCusto(${texto(documento)}, ${id?.let { texto(it) } ?: "null"})")

    suspend fun guardarCusto(documento: String, lingua: String, id: String?, f: JSONObject): String =
        chamar(lingua, "TC.guardarCusto(${texto(documento)}, ${id?.let { texto(it) } ?: "null"}, $f)")

    suspend fun apagarCusto(documento: String, lingua: String, id: String): String =
        chamar(lingua, "TC.apagarCusto(${texto(documento)}, ${texto(id)})")

    suspend fun terminarJanela(documento: String, lingua: String): String =
        chamar(lingua, "TC.terminarJanela(${texto(documento)})")

    /**
     * kmFim is quoted, so the script receives the kilometre value as text, not as a number.
     */
    suspend fun terminarViagem(documento: String, lingua: String, kmFim: String, agora: Long): String =
        chamar(lingua, "TC.terminarViagem(${texto(documento)}, ${texto(kmFim)}, $agora)")

    // Chamada livre: qualquer função do motor. Os argumentos vêm soltos, ou num só Array.
    suspend fun tc(lingua: String, funcao: String, vararg args: Any?): String =
        chamar(lingua, "TC.$funcao(" + (args.singleOrNull() as? Array<*> ?: args).joinToString(", ") {
            // If exactly one argument is an Array, its elements become the argument list. For
            // example, tc("pt", "f", arrayOf("a", 2L)) sends TC.f("a", 2). Strings are quoted, and
            // everything else uses toString, so JSONObject and numbers become literals.
            when (it) { null -> "null"; is String -> texto(it); else -> "$it" }
        } + ")")

    // ── Motor de baixo ──────────────────────────────────────────────

    // Ninguém espera para sempre pelo motor: se não responde a tempo,
    // o Chrome é derrubado e tudo recomeça do zero.
    private suspend fun chamar(lingua: String, expressao: String, guardarGps: Boolean = false): String =
        vez.withLock {
            // The timeout from comPrazo is an IllegalStateException, so it lands in the generic
            // catch and gets one retry. In the worst case a call therefore waits about 2 × 20 s.
            val resposta = try {
                comPrazo { correr(lingua, expressao) }
            } catch (e: EvaluationFailedException) {
                throw e // erro dentro da função JavaScript: refazer não ajudava
            } catch (e: CancellationException) {
                // kotlinx coroutine cancellation uses this same exception type. Rethrowing it
                // stops the retry path from swallowing a cancelled caller.
                throw e
            } catch (e: Exception) {
                fechar() // o Chrome morreu a meio: reabrir e tentar uma vez mais
                // This second attempt has no catch of its own. If it fails or times out, the
                // exception leaves chamar and the Mutex is released.
                comPrazo { correr(lingua, expressao) }
            }
            // O estado do motor (TC.armazem) fica guardado em gps.json, para
            // sobreviver ao Chrome ser derrubado. Se falhar, segue-se sem ele.
            if (guardarGps) {
                try {
                    // isolado is set at this point because correr has just succeeded. The lock
                    // still holds, so no other call can change the state between the call and this
                    // snapshot. No time limit applies to this read.
                    val armazem = isolado!!.evaluateJavaScriptAsync("TC.armazem()").await()
                    ficheiroGps.writeText(armazem)
                } catch (e: Throwable) {}
            }
            // The answer is returned even when the snapshot could not be saved.
            resposta
        }

    /**
     * bloco always yields a non-null String, so a null here can only mean PRAZO ran out. The
     * sandbox is closed before throwing, so a hung engine is never reused.
     */
    private suspend fun comPrazo(bloco: suspend () -> String): String =
        withTimeoutOrNull(PRAZO) { bloco() } ?: run {
            fechar()
            error("as regras não responderam")
        }

    private suspend fun correr(lingua: String, expressao: String): String {
        // The first call, and any call after fechar, pays the cost of opening the isolate here.
        val iso = isolado ?: abrir()
        // A língua trocou: avisar o motor uma vez só, não a cada conta.
        if (this.lingua != lingua) {
            // If this evaluation throws, this.lingua keeps its old value, so the language is sent
            // again on the next call.
            iso.evaluateJavaScriptAsync("TC.lingua(${texto(lingua)})").await()
            this.lingua = lingua
        }
        return iso.evaluateJavaScriptAsync(expressao).await()
    }

    private suspend fun abrir(): JavaScriptIsolate {
        // An existing sandbox is reused. A new connection is only created after fechar has cleared
        // it, or on the very first call.
        val caixa = sandbox ?: JavaScriptSandbox.createConnectedInstanceAsync(contexto).await()
            .also { sandbox = it }
        val iso = caixa.createIsolate()
        try {
            // The full script is read from assets and evaluated on each open, since a new isolate
            // starts with no TC object.
            val codigo = contexto.assets.open("regras.js").bufferedReader().use { it.readText() }
            iso.evaluateJavaScriptAsync(codigo).await()
            // O motor acabou de abrir de fresco: o que estava guardado em
            // gps.json volta para dentro dele.
            if (ficheiroGps.exists()) {
                // The file content goes in as a quoted string, so TC.restaurar receives the saved
                // text and must parse it itself.
                iso.evaluateJavaScriptAsync("TC.restaurar(${texto(ficheiroGps.readText())})").await()
            }
        } catch (e: Throwable) {
            // Closed here, so a failure leaks no isolate when the next call opens another.
            iso.close()
            throw e
        }
        // These fields are set only after the script and the restore both succeeded, so a
        // half-loaded isolate is never stored.
        isolado = iso
        lingua = null
        return iso
    }

    private fun fechar() {
        // The isolate is closed before its sandbox. Close errors are ignored, because the goal is
        // only to drop both.
        try { isolado?.close() } catch (e: Throwable) {}
        try { sandbox?.close() } catch (e: Throwable) {}
        // With both fields null, the next correr call goes through abrir, which also resets
        // lingua.
        isolado = null
        sandbox = null
    }

    // JSONObject.quote põe aspas e escapa tudo sozinho — é JSON, e JSON é
    // texto válido como argumento de uma função JavaScript.
    private fun texto(s: String): String = JSONObject.quote(s)

    /**
     * PRAZO is in milliseconds and applies to each attempt separately, not to the whole chamar.
     */
    companion object { private const val PRAZO = 20_000L }
}
