package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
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

    private val _estado = MutableStateFlow(EstadoSinc())
    val estado: StateFlow<EstadoSinc> = _estado

    /**
     * Exclusão mútua, MAS um pedido que chegue com o ciclo ocupado não se perde:
     * marca-se e é satisfeito mal o atual termina.
     */
    private val vez = Mutex()
    private var outraVez = false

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
                val perfil = app.nuvem.mudancas("perfis", "motorista_id", null, null) as JSONArray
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
                    val pagina = app.nuvem.mudancas(nome, campo, desde, depoisDe) as JSONArray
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

}
