package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import java.io.File
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sincronização da conta.
 *
 * Ciclo: subir o que está por enviar → descarregar o que mudou desde a última
 * sincronização → aplicar → ficheiros.
 *
 * Se o servidor falhar ou não houver rede, o ciclo sai com o erro no estado e
 * não marca nada como sincronizado.
 */
class Sincronizacao(private val app: WelvotoApp) {

    /** Se a app está à frente; só então a sincronização periódica corre. */
    @Volatile
    private var aFrente: Boolean = false
    /** Chamado pela MainActivity ao vir para a frente e ao sair dela. */
    fun setAFrente(v: Boolean) { aFrente = v }
    private var agendada: Job? = null
    private var outraVez = false
    /** O último texto gravado em [ficheiroPapel], para não regravar o mesmo. */
    private var papelGuardado: String? = null

    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val ficheiro = File(app.filesDir, "sinc.json")
    /**
     * Exclusão mútua, MAS um pedido que chegue com o ciclo ocupado não se perde:
     * marca-se e é satisfeito mal o atual termina.
     */
    private val vez = Mutex()

    private val _estado = MutableStateFlow(
        EstadoSinc(
            ultima = ler().optLong("ultima").let { if (it > 0) it else null },
        )
    )
    val estado: StateFlow<EstadoSinc> = _estado

    /** Corre um ciclo agendado a seguir. Cancela um anterior ainda à espera. */
    fun agendar(ms: Long) {
        if (app.nuvem.sessao.value == null) return
        // Each call replaces the run still waiting, so a burst of calls ends in a single cycle.
        agendada?.cancel()
        agendada = ambito.launch {
            delay(ms)
            // The session is read again after the wait because it may have ended meanwhile;
            // without one, this cycle is skipped.
            app.nuvem.sessao.value ?: return@launch
            // A failed cycle is dropped silently; the next one comes only from a later call to
            // agendar. Once started, a cycle runs to its end: the next call only replaces a wait.
            try { withContext(NonCancellable) { sincronizar() } } catch (e: Exception) { }
        }
    }

    // ── a dupla, cá dentro ──────────────────────────────────────────────────────
    /**
     * A dupla e o papel desta conta, guardados em JSON com o dono escrito dentro do ficheiro, para
     * que o ficheiro de outra conta seja ignorado em vez de lido como se fosse desta.
     */
    private val ficheiroDupla = File(app.filesDir, "dupla.json")
    /**
     * One run at a time, so two runs never read and save the pair over each other.
     */
    private val duplaVez = Mutex()

    private val ficheiroPapel = File(app.filesDir, "papel.json")
    private val _papel = MutableStateFlow(lerPapel())
    val papel: StateFlow<PapelNaDupla?> = _papel

    init {
        // o GPS recebe logo o papel que ficou guardado
        papelGuardado()?.let { guardado ->
            app.gps.papelNaDupla(guardado.optJSONObject("porOutro"), guardado.optJSONObject("camiao"))
        }
        ambito.launch {
            app.nuvem.sessao.collect { sessao -> if (sessao != null) agendar(0L) }
        }
        ambito.launch {
            app.dados.versao.collect { outraVez = true }
        }
        ambito.launch {
            app.nuvem.sessao.collect { sessao -> if (sessao == null) agendada?.cancel() }
        }
        ambito.launch {
            // Changes must settle for 1 s, then the cycle waits 15 s more; each new change
            // restarts that wait.
            app.dados.versao.debounce(1000L).collect { agendar(SOSSEGO) }
        }
        // de cinco em cinco minutos, enquanto a app estiver à frente
        ambito.launch {
            while (true) {
                // Every 300000 ms, that is 5 minutes.
                delay(300000L)
                if (aFrente) agendar(0L)
            }
        }
        // o papel na dupla é revisto a cada sessão e a cada nova versão dos dados
        ambito.launch { app.nuvem.sessao.filterNotNull().collect(ColetorSessaoReverDaqui(this@Sincronizacao)) }
        ambito.launch { app.dados.versao.collect(ColetorVersaoReverDaqui(this@Sincronizacao)) }
    }

    /** Evita duas trocas do telemóvel do camião em simultâneo. */
    private val aTrocar = AtomicBoolean(false)

    /** Sobe, descarrega e aplica as mudanças, e trata dos ficheiros, se houver sessão. */
    suspend fun sincronizar() {
        // The return sits before the try, so a busy cycle never reaches the finally and never
        // unlocks a Mutex it does not hold.
        if (!vez.tryLock()) { outraVez = true; return }
        // Marca o estado como a sincronizar antes de qualquer pedido.
        _estado.value = _estado.value.copy(aSincronizar = true)
        try {
            // Without a session this returns without an error, but the finally still clears
            // aSincronizar and releases the lock.
            val eu = app.nuvem.sessao.value ?: return
            // Estado de sincronização preso a este dono: se a conta mudou, recomeça do zero.
            var e = ler()
            // A different owner discards the whole stored state, including base and ultima, so the
            // next download starts without a since value.
            if (e.optString("dono") != eu.id) {
                e = JSONObject().put("dono", eu.id)
            }
            // Por tabela, as linhas que o servidor já confirmou (chave → imp).
            val base = e.optJSONObject("base") ?: JSONObject().also { e.put("base", it) }
            if (!base.has("perfis")) {
                // Primeira corrida desta conta: traz o perfil antes de subir.
                val perfil = app.nuvem.mudancas("perfis", "motorista_id", null, null)
                // Only the first returned profile row is applied.
                val lote = JSONArray(); if (perfil.length() > 0) lote.put(perfil.get(0))
                // If aplicar gives null, the cycle stops here and the finally still runs, so no
                // profile state is saved.
                e = aplicar(e, JSONObject().put("perfis", lote), forcar = true) ?: return
                guardar(e)
            }

            // SUBIR: o plano diz, por tabela, que linhas subir, quais são inválidas
            // e que chaves apagar.
            var recusadas = 0
            val plano = JSONArray(tc(
                "sincSubir", arrayOf(app.dados.documento(), e.toString())
            ))
            val b = e.getJSONObject("base")
            for (i in 0 until plano.length()) {
                val t = plano.getJSONObject(i)
                val nome = t.getString("nome")
                val daTabela = b.optJSONObject(nome) ?: JSONObject().also { b.put(nome, it) }

                // Linhas inválidas e linhas recusadas pelo servidor contam como recusadas.
                recusadas += t.getJSONArray("invalidas").length()
                val linhas = t.getJSONArray("linhas")
                // Sobe em lotes de 200 linhas.
                for (de in 0 until linhas.length() step 200) {
                    val lote = (de until minOf(de + 200, linhas.length()))
                        .map { linhas.getJSONObject(it) }
                    val fora = subirLote(nome, t.getString("conflito"), t.getString("campo"), lote)
                    // O servidor guardou este lote: regista-se o imp de cada linha.
                    for (linha in lote) daTabela.put(linha.getString("k"), linha.getString("imp"))
                    recusadas += fora
                }

                // Apaga no servidor, em lotes de 100, as chaves do plano.
                val apagar = t.getJSONArray("apagar")
                val chaves = (0 until apagar.length()).map { apagar.getString(it) }
                for (lote in chaves.chunked(100)) {
                    app.nuvem.apagar(nome, t.getString("campo"), lote)
                    for (k in lote) daTabela.remove(k)
                }
                // This state is saved once per table, so an exception partway through a table
                // leaves that table's changes unsaved.
                guardar(e)
            }

            // DESCARREGAR: por tabela, tudo o que mudou desde a última corrida.
            val tabelas = JSONArray(tc("sincTabelas", emptyArray()))
            val lotes = JSONObject()
            var linhas = 0
            for (i in 0 until tabelas.length()) {
                val nome = tabelas.getJSONObject(i).getString("nome")
                val campo = tabelas.getJSONObject(i).getString("campo")
                // The result is wrapped in brackets so that a JSON null or a string can be read as
                // element 0.
                val desdeElem = JSONArray(
                    "[" + tc("sincDesde", arrayOf(e.toString(), nome)) + "]"
                )
                val desde = if (desdeElem.isNull(0)) null else desdeElem.getString(0)
                // Paginação por cursor (atualizado_em, chave), em páginas de 1000 linhas.
                val todas = JSONArray()
                var depoisDe: Pair<String, String>? = null
                do {
                    val pagina = app.nuvem.mudancas(nome, campo, desde, depoisDe)
                    for (j in 0 until pagina.length()) todas.put(pagina.get(j))
                    // A full page of 1000 may mean more rows. Exactly 1000 rows costs one extra,
                    // empty request.
                    if (pagina.length() >= 1000) {
                        val fim = pagina.getJSONObject(pagina.length() - 1)
                        // The cursor is the last row's (atualizado_em, key). The key is read as
                        // text even when it is a number.
                        depoisDe = fim.getString("atualizado_em") to fim.get(campo).toString()
                    } else depoisDe = null
                } while (depoisDe != null)
                if (todas.length() > 0) { lotes.put(nome, todas); linhas += todas.length() }
            }

            // Aplicar o que mudou.
            if (linhas > 0) e = aplicar(e, lotes, forcar = false) ?: return

            // ultima is only set after everything downloaded has been applied.
            e.put("ultima", System.currentTimeMillis())
            guardar(e)

            dupla(eu.id)

            val maisFicheiros = ficheiros(e, eu.id)
            guardar(e)
            _estado.value = EstadoSinc(
                ultima = e.optLong("ultima"),
                recusadas = recusadas
            )
            app.nuvem.registarAparelho()
            // Ficaram ficheiros por tratar: volta a correr daqui a pouco.
            if (maisFicheiros) agendar(2000L)
        } catch (x: ErroDaConta) {
            // Status 401 means the session, and status 0 means no network.
            val causa = when (x.estado) { 401 -> "sessao" ; 0 -> "rede" ; else -> "servidor" }
            _estado.value = _estado.value.copy(erro = causa)
        } catch (e: Exception) {
            _estado.value = _estado.value.copy(erro = "servidor")
        } finally {
            _estado.value = _estado.value.copy(aSincronizar = false)
            // The lock is released before the rerun is scheduled, so that rerun can take it.
            vez.unlock()
            // Houve pedidos com o ciclo ocupado: corre outra vez.
            if (outraVez) { outraVez = false; agendar(500) }
        }
    }

    /** Põe a dupla em dia com o servidor: envia o pedido pendente, junta o estado do outro,
     *  pede o plano, faz as chamadas que ele manda e, no fim, revê o que ficou guardado. */
    private suspend fun dupla(eu: String) = duplaVez.withLock {
        var d = lerDupla(eu)
        try {
            // 1) o pedido: ligar ou desligar a dupla
            d.optJSONObject("pedido")?.let { pedido ->
                try {
                    val ligar = pedido.getBoolean("ligar")
                    app.nuvem.rpc("dupla_camiao", JSONObject()
                        .put("p_ligar", ligar)
                        .put("p_desde", Instant.ofEpochMilli(pedido.getLong("desde")).toString()))
                } catch (e: ErroDaConta) {
                    if (!e.recusado) throw e          // recusado: o pedido não se repete
                }
                // Reached only on success or refusal; any other error skips this, so the request
                // stays saved and is retried.
                d.remove("pedido"); guardarDupla(d)
            }
            // 2) o estado do outro
            val cd = JSONArray(app.nuvem.rpc("dupla_estado").ifEmpty { "[]" }).optJSONObject(0)
            d = JSONObject(tc("duplaServidor", arrayOf(
                d.toString(), cd, eu, System.currentTimeMillis())))
            guardarDupla(d)
            // 3) o plano
            val plano = JSONObject(tc("duplaPlano", arrayOf(
                app.dados.documento(), d.toString(), System.currentTimeMillis())))
            d = plano.getJSONObject("estado"); guardarDupla(d)
            // 4) muda e acusa
            val chamadas = plano.getJSONArray("chamadas")
            for (i in 0 until chamadas.length()) {
                val c = chamadas.getJSONObject(i)
                try {
                    app.nuvem.rpc(c.getString("rpc"), c.getJSONObject("corpo"))
                } catch (e: Exception) {
                    // não conseguiu enviar: não acusa e pára
                    break
                }
                // The state advances only after the call went through, so a failed call and every
                // one after it keep their place and are sent again on the next run.
                d = JSONObject(tc("duplaDepois", arrayOf(d.toString(), c)))
                guardarDupla(d)
            }
        } catch (e: Exception) {
            // uma falha a meio não impede a revisão do que já foi guardado
        }
        rever(d, eu)
    }

    /** Gera um convite para a dupla, sincroniza-a e devolve o código. */
    suspend fun convidarColega(): String {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        // The reply is wrapped in brackets so that a bare JSON value, such as a quoted string,
        // parses as a one-element array.
        val codigo = JSONArray("[${app.nuvem.rpc("dupla_convidar")}]").getString(0)
        dupla(eu)
        return codigo
    }

    /** Aceita o convite com este código e sincroniza a dupla. */
    suspend fun aceitarConvite(codigo: String) {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        app.nuvem.rpc("dupla_aceitar", JSONObject().put("p_codigo", codigo))
        dupla(eu)
    }

    /**
     * Sai da dupla. Se este dispositivo era o camião, desliga-o antes na dupla local;
     * depois avisa o servidor e deixa a dupla local vazia.
     */
    suspend fun sairDaDupla() {
        val eu = app.nuvem.sessao.value?.id
            ?: throw ErroDaConta(401, "sessao", "sem sessão")
        // Only the camião device records itself as switched off, and it does so before the server
        // is told it left.
        if (_papel.value?.camiao == true) {
            duplaVez.withLock {
                val ligada = tc(
                    "duplaLigar",
                    arrayOf(lerDupla(eu).toString(), false, System.currentTimeMillis())
                )
                guardarDupla(JSONObject(ligada))
            }
            dupla(eu)
        }
        app.nuvem.rpc("dupla_sair")
        // The local pair is emptied only after dupla_sair returns, so a failed server call leaves
        // it intact.
        duplaVez.withLock {
            guardarDupla(
                JSONObject().put("dono", eu).put("periodos", JSONArray())
                    .put("base", JSONObject())
            )
        }
        dupla(eu)
    }

    /** Estado da janela da dupla para este código; nulo sem sessão ou se o cálculo falhar. */
    suspend fun janelaDupla(codigo: String?): JSONObject? {
        val eu = app.nuvem.sessao.value?.id ?: return null
        // Any failure, whether in reading the pair or in the calculation, becomes null.
        return runCatching {
            JSONObject(tc("duplaJanela", arrayOf(lerDupla(eu).toString(), codigo)))
        }.getOrNull()
    }

    /**
     * Envia um aviso ao servidor e devolve o texto que ele responde.
     * Devolve texto vazio se o pedido falhar.
     */
    suspend fun aviso(erro: ErroDaConta?, mensagem: String? = null): String {
        val eu = app.nuvem.sessao.value?.id
        val d = if (eu != null) lerDupla(eu).toString() else "{}"
        return runCatching {
            val resultado = tc(
                "duplaAviso", arrayOf(
                    d,
                    erro?.message ?: mensagem,
                    erro?.estado ?: 0,
                )
            )
            // The reply is a JSON value, so wrapping it in brackets parses it as one array element
            // and unquotes a string; any failure gives "".
            JSONArray("[$resultado]").getString(0)
        }.getOrDefault("")
    }

    /**
     * Liga ou desliga o telemóvel do camião na dupla e revê o papel a seguir.
     * Ignora o pedido se já houver uma troca em curso.
     */
    fun telemovelDoCamiao(ligar: Boolean) {
        val eu = app.nuvem.sessao.value?.id
        if (eu == null) return
        // A call made while a swap is still running is dropped, not queued.
        if (!aTrocar.compareAndSet(false, true)) return
        ambito.launch {
            try {
                // não se cruza com outras alterações à dupla
                duplaVez.withLock {
                    val d = tc(
                        "duplaLigar",
                        arrayOf(lerDupla(eu).toString(), ligar, System.currentTimeMillis()),
                    )
                    val atualizado = JSONObject(d)
                    guardarDupla(atualizado)
                    rever(atualizado, eu)
                }
            } finally {
                // Reset in finally so a failed call or bad JSON cannot leave swaps blocked for
                // good.
                aTrocar.set(false)
            }
            // Reached only when the swap did not throw, after the lock and flag are released.
            agendar(500L)
        }
    }

    /**
     * Callers already hold duplaVez, and Mutex is not reentrant, so this must not lock it again.
     */
    private suspend fun rever(d: JSONObject, eu: String) {
        // If the role query fails, the current role stays unchanged.
        val p = runCatching {
            JSONObject(
                tc(
                    "duplaPapel",
                    arrayOf(app.dados.documento(), d.toString(), eu, System.currentTimeMillis())
                )
            )
        }.getOrNull() ?: return
        _papel.value = PapelNaDupla.de(p)
        guardarPapel(eu, p)
        app.gps.papelNaDupla(p.optJSONObject("porOutro"), p.optJSONObject("camiao"))
        // isNull is true when "ceder" is absent or JSON null.
        if (!p.isNull("ceder")) {
            val r = tc("sincCeder", arrayOf(app.dados.documento(), p.getLong("ceder")))
            if (r != "null") app.dados.substituir(JSONObject(r))
        }
    }

    /**
     * Revê o papel na dupla a partir da dupla guardada desta conta.
     * Sem sessão, limpa o papel e o que o GPS sabia dele.
     */
    suspend fun reverDaqui() {
        val eu = app.nuvem.sessao.value?.id
        if (eu == null) { _papel.value = null; app.gps.papelNaDupla(null, null); return }
        duplaVez.withLock { rever(lerDupla(eu), eu) }
    }

    /** O papel guardado para esta conta, ou nulo se o ficheiro for de outra ou não se ler. */
    private fun papelGuardado(): JSONObject? {
        // With no session there is no owner to check against, so nothing is read.
        val eu = app.nuvem.sessao.value?.id ?: return null
        val objeto = runCatching { JSONObject(ficheiroPapel.readText()) }.getOrNull()
            ?: return null
        if (objeto.optString("dono") != eu) return null
        return objeto.optJSONObject("papel")
    }

    /** O papel guardado desta conta, ou nulo se não houver ou não se ler. */
    private fun lerPapel(): PapelNaDupla? = papelGuardado()?.let { runCatching { PapelNaDupla.de(it) }.getOrNull() }

    /**
     * Guarda o papel, amarrado à conta [eu]. Só regrava se o texto mudou desde a última gravação;
     * falhas de escrita são ignoradas.
     */
    private fun guardarPapel(eu: String, p: JSONObject) {
        val texto = JSONObject().put("dono", eu).put("papel", p).toString()
        // The compared text includes the owner, so switching accounts always rewrites the file.
        if (texto == papelGuardado) return
        runCatching {
            val tmp = File(ficheiroPapel.parentFile, ficheiroPapel.name + ".novo")
            tmp.writeText(texto)
            // If the rename fails, the old file is deleted and the rename is tried again. A crash
            // in between leaves only the ".novo" file, which is never read.
            if (!tmp.renameTo(ficheiroPapel)) { ficheiroPapel.delete(); tmp.renameTo(ficheiroPapel) }
            // This is set whenever writeText did not throw, even if the second rename returned
            // false.
            papelGuardado = texto
        }
    }

    /** A dupla guardada desta conta, ou uma nova só com o dono se o ficheiro faltar ou for de outra. */
    private fun lerDupla(eu: String): JSONObject {
        // A missing or unreadable file becomes an empty object, whose owner never matches, so a
        // fresh one is returned.
        val dupla = runCatching { JSONObject(ficheiroDupla.readText()) }.getOrDefault(JSONObject())
        return if (dupla.optString("dono") == eu) dupla else JSONObject().put("dono", eu)
    }

    /**
     * Unlike guardarPapel, write errors here reach the caller.
     */
    private fun guardarDupla(dupla: JSONObject) {
        val tmp = File(ficheiroDupla.parentFile, ficheiroDupla.name + ".novo")
        tmp.writeText(dupla.toString())
        if (!tmp.renameTo(ficheiroDupla)) { ficheiroDupla.delete(); tmp.renameTo(ficheiroDupla) }
    }

    /**
     * Manda um lote ao servidor e devolve quantas linhas ele recusou.
     *
     * Se o lote inteiro for recusado, manda as linhas uma a uma, para que só as recusadas fiquem
     * de fora e o resto entre.
     */
    private suspend fun subirLote(
        nome: String,
        conflito: String,
        campo: String,
        lote: List<JSONObject>,
    ): Int {
        // Throws if an entry has no "corpo" object.
        val corpo = { l: List<JSONObject> -> JSONArray().apply { l.forEach { put(it.getJSONObject("corpo")) } } }
        try {
            app.nuvem.subir(nome, corpo(lote), conflito)
            return 0
        } catch (e: ErroDaConta) {
            // Só a recusa justifica refazer uma a uma; qualquer outro erro sobe.
            if (!e.recusado) throw e
            // Lote de uma só linha: tentar de novo daria a mesma recusa.
            if (lote.size == 1) return 1
        }
        var fora = 0
        for (l in lote) {
            try {
                app.nuvem.subir(nome, corpo(listOf(l)), conflito)
            } catch (e: ErroDaConta) {
                if (e.recusado) fora++ else throw e
            }
        }
        return fora
    }

    /**
     * Manda o documento local, o estado [e] e os [lotes] ao servidor num só pedido.
     *
     * Se o servidor devolver dados novos, aplica-os e tenta outra vez; se os dados locais mudaram
     * durante o pedido, a resposta é posta de lado e tenta outra vez. Devolve o estado final, ou
     * nulo ao fim de 6 tentativas.
     */
    private suspend fun aplicar(e: JSONObject, lotes: JSONObject, forcar: Boolean): JSONObject? {
        var estadoDescido: JSONObject? = null
        repeat(6) {
            // Espera que passe o intervalo sem mexidas locais antes de mandar o documento.
            val falta = DEBOUNCE_MS - (System.currentTimeMillis() - app.dados.mexidoEm)
            if (falta > 0) delay(falta)
            val versao = app.dados.versao.value
            val r = JSONObject(
                tc(
                    "sincAplicar",
                    arrayOf(
                        app.dados.documento(),
                        e.toString(),
                        lotes,
                        // Só força enquanto ainda não desceu nada do servidor.
                        forcar && estadoDescido == null,
                    ),
                ),
            )
            // The document sent is now stale, so applying this answer could overwrite newer local
            // changes.
            if (app.dados.versao.value != versao) return@repeat
            if (r.getInt("desceu") != 0) {
                app.dados.daNuvem(r.getJSONObject("dados"))
                estadoDescido = r.getJSONObject("estado")
                delay(1_000)
                return@repeat
            }
            // Once anything has come down, the state returned is the one from the last round that
            // came down, not this round's.
            return estadoDescido ?: r.getJSONObject("estado")
        }
        return null
    }

    /**
     * Envia os ficheiros dos anexos para a nuvem e descarrega da nuvem os que faltam no aparelho.
     * Devolve true quando parou no limite de envios ou descargas e ainda há trabalho por fazer.
     */
    private suspend fun ficheiros(estado: JSONObject, uid: String): Boolean {
        // These maps live inside estado, so marks survive only if the caller saves estado.
        val subidos = estado.optJSONObject("subidos") ?: JSONObject().also { estado.put("subidos", it) }
        val semFicheiro = estado.optJSONObject("semFicheiro") ?: JSONObject().also { estado.put("semFicheiro", it) }

        val fichas = JSONArray(tc("sincFichas", arrayOf(app.dados.documento())))
        var enviados = 0
        var recebidos = 0

        for (i in 0 until fichas.length()) {
            val ficha = fichas.getJSONObject(i)
            val id = ficha.getString("id")
            if (subidos.has(id) || semFicheiro.has(id)) continue

            val local = app.anexos.ficheiro(id)
            if (local.exists()) {
                // The limit is checked before the upload, so at most 10 files go per call, and
                // true tells the caller that files remain; ids already marked are skipped next
                // time.
                if (enviados == MAX_SUBIR) return true
                app.nuvem.subirFicheiro(
                    "$uid/$id",
                    local.readBytes(),
                    ficha.optString("tipo").ifEmpty { "application/octet-stream" },
                )
                enviados++
                subidos.put(id, 1)
            } else {
                if (recebidos == MAX_DESCER) return true
                val bytes = app.nuvem.descarregarFicheiro("$uid/$id")
                // A missing cloud file is marked in "semFicheiro", so that id is never requested
                // again.
                if (bytes == null) {
                    semFicheiro.put(id, 1)
                } else {
                    // Writing to a ".novo" file and renaming means an interrupted download never
                    // leaves a partial file under the attachment's name.
                    val tmp = File(local.parentFile, "$id.novo")
                    tmp.writeBytes(bytes)
                    tmp.renameTo(local)
                    recebidos++
                    subidos.put(id, 1)
                }
            }
        }

        if (recebidos > 0) app.dados.ficheirosChegaram()
        return false
    }

    private suspend fun tc(funcao: String, args: Array<Any?>): String =
        app.regras.tc(app.dados.perfil.value.lingua ?: linguaDoAparelho(), funcao, *args)

    /**
     * A missing or corrupt state file gives an empty state, so every id is checked again.
     */
    private fun ler(): JSONObject = try {
        JSONObject(ficheiro.readText())
    } catch (e: Throwable) {
        JSONObject()
    }

    private fun guardar(estado: JSONObject) {
        val tmp = File(ficheiro.parentFile, "${ficheiro.name}.novo")
        tmp.writeText(estado.toString())
        // Se a substituição falhar, apaga o ficheiro antigo e tenta de novo.
        if (!tmp.renameTo(ficheiro)) {
            ficheiro.delete()
            tmp.renameTo(ficheiro)
        }
    }

    companion object {
        private const val MAX_DESCER = 20
        private const val MAX_SUBIR = 10
        private const val SOSSEGO = 15000L
        private const val DEBOUNCE_MS = 15_000L
    }
}
