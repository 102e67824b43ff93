package com.welvoto.app.dados

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/** Janela (ms) depois de chegar um documento da nuvem em que substituir() faz a fusão a três. */
private const val JANELA_NUVEM = 60_000L

/** Tipos de transporte de passageiros aceites no perfil. */
val TIPOS_PASSAGEIROS = listOf("passageiros_regular", "passageiros_ocasional")

// Lê um campo opcional do json — num campo que não existe (ou vazio) é simplesmente "nada".
private fun JSONObject.texto(chave: String): String? =
    if (isNull(chave)) null else optString(chave).takeIf { it.isNotEmpty() }

/** Um número que nem sempre existe: null quando não há nada (ou é inválido, NaN). */
private fun JSONObject.numero(chave: String): Double? =
    if (isNull(chave)) null else optDouble(chave).takeIf { !it.isNaN() }

/** Os dados do utilizador, guardados num só ficheiro: dados.json. */
class Dados(contexto: Context) {

    private val ficheiro = File(contexto.filesDir, "dados.json")
    /**
     * A missing or unreadable dados.json gives an empty document, so the profile gets perfilDe's
     * defaults.
     */
    private var doc: JSONObject = ler()

    private val _perfil = MutableStateFlow(perfilDe(doc.optJSONObject("perfil") ?: JSONObject()))
    val perfil: StateFlow<Perfil> = _perfil
    private val _versao = MutableStateFlow(0)
    val versao: StateFlow<Int> = _versao

    /** O documento inteiro, tal como está agora. */
    fun documento(): String = doc.toString()

    /**
     * The document before and after the last cloud arrival is kept here; substituir merges with it
     * inside JANELA_NUVEM.
     */
    private var antesDaNuvem: JSONObject? = null
    private var depoisDaNuvem: JSONObject? = null
    private var nuvemEm = 0L
    @Volatile
    var mexidoEm: Long = 0L  // última alteração ao conteúdo
        private set

    /** Última `versao` que já corresponde ao que está na nuvem; -1 enquanto não houver. */
    @Volatile
    var versaoDaNuvem: Int = -1
        private set

    /** Adopta um documento completo. Se chegou um documento da nuvem há pouco, junta os três (antes, novo, nuvem). */
    @Synchronized
    fun substituir(novo: JSONObject) {
        val agora = System.currentTimeMillis()
        mexidoEm = agora
        val a = antesDaNuvem
        val d = depoisDaNuvem
        // Example: a cloud document at 10_000 ms and substituir at 69_999 merge. At 70_000 the new
        // document replaces the old one outright.
        val recente = agora - nuvemEm < JANELA_NUVEM
        trocar(if (a != null && d != null && recente) Juntar.tres(a, novo, d) else novo)
    }

    /** Adopta um documento da nuvem tal como vem, guardando o anterior para uma possível fusão. */
    @Synchronized
    fun daNuvem(novo: JSONObject) {
        antesDaNuvem = doc
        depoisDaNuvem = novo
        nuvemEm = System.currentTimeMillis()
        trocar(novo)
        // Read after trocar, so it equals the version this cloud document just produced.
        versaoDaNuvem = _versao.value     // o que veio da nuvem já não conta como local
    }

    // Avança a versão sem a contar como alteração local.
    @Synchronized
    fun ficheirosChegaram() { _versao.value++; versaoDaNuvem = _versao.value }

    @Synchronized
    private fun trocar(novo: JSONObject) {
        // The file is written before perfil and versao change, so collectors reacting to a new
        // version find it saved.
        doc = novo
        escrever()
        _perfil.value = perfilDe(doc.optJSONObject("perfil") ?: JSONObject())
        _versao.value++
    }

    /** Grava o perfil no documento. */
    @Synchronized
    fun guardarPerfil(p: Perfil) {
        // Edits the existing perfil object, so keys not written here survive.
        val j = doc.optJSONObject("perfil") ?: JSONObject()
        // tipo_transporte is stored only when it is a passenger type. linha_curta is true only
        // together with one.
        j.put("nome", p.nome)
            .put("lingua", p.lingua ?: JSONObject.NULL)
            .put("tema", p.tema)
            .put("pais_residencia", p.paisResidencia ?: JSONObject.NULL)
            .put("pais_contrato", p.paisContrato ?: JSONObject.NULL)
            .put("modelo_pagamento", p.modeloPagamento ?: JSONObject.NULL)
            .put("ordenado", p.ordenado ?: JSONObject.NULL)
            .put("preco_km", p.precoKm ?: JSONObject.NULL)
            .put("modo_km", p.modoKm)
            .put("dia_fecho", p.diaFecho)
            .put("em_dupla", p.emDupla)
            .put("guardar_local", p.guardarLocal)
            .put("autonomo", p.autonomo)
            .put("preco_viagem", p.precoViagem ?: JSONObject.NULL)
            .put("preco_fim_semana", p.precoFimSemana ?: JSONObject.NULL)
            .put("preco_feriado", p.precoFeriado ?: JSONObject.NULL)
            .put("tipo_transporte", if (p.tipoTransporte != null && p.tipoTransporte in TIPOS_PASSAGEIROS) p.tipoTransporte else JSONObject.NULL)
            .put("linha_curta", p.tipoTransporte in TIPOS_PASSAGEIROS && p.linhaCurta)
            .put("viagem_completa", p.viagemCompleta)
        // Needed when the document had no perfil yet and j is new.
        doc.put("perfil", j)
        mexidoEm = System.currentTimeMillis()
        escrever()
        _perfil.value = p
        // The version now differs from versaoDaNuvem, so Sincronizacao schedules a sync.
        _versao.value++
    }

    private fun ler(): JSONObject = try {
        JSONObject(ficheiro.readText())
    } catch (e: Throwable) {
        JSONObject()
    }

    private fun escrever() {
        // The write goes to dados.json.novo first, so a failed write leaves the old file intact.
        val temp = File(ficheiro.parentFile, ficheiro.name + ".novo")
        temp.writeText(doc.toString())
        if (!temp.renameTo(ficheiro)) { // renomeia por cima do original; se falhar, troca à mão
            // renameTo may refuse to overwrite an existing file, so the target is removed before
            // the second attempt.
            ficheiro.delete()
            temp.renameTo(ficheiro)
        }
    }

    /**
     * Defaults are tema "auto", dia_fecho 31 and guardar_local true. Any modo_km other than
     * "viagens" becomes "conta_km".
     */
    private fun perfilDe(j: JSONObject) = Perfil(
        nome = j.optString("nome"),
        lingua = j.texto("lingua"),
        tema = j.texto("tema") ?: "auto",
        paisResidencia = j.texto("pais_residencia"),
        paisContrato = j.texto("pais_contrato"),
        modeloPagamento = j.texto("modelo_pagamento"),
        ordenado = j.numero("ordenado"),
        precoKm = j.numero("preco_km"),
        modoKm = if (j.texto("modo_km") == "viagens") "viagens" else "conta_km",
        diaFecho = j.optInt("dia_fecho", 31),
        emDupla = j.optBoolean("em_dupla", false),
        guardarLocal = j.optBoolean("guardar_local", true),
        autonomo = j.optBoolean("autonomo", false),
        precoViagem = j.numero("preco_viagem"),
        precoFimSemana = j.numero("preco_fim_semana"),
        precoFeriado = j.numero("preco_feriado"),
        // Só aceitamos um tipo de passageiros válido.
        tipoTransporte = j.texto("tipo_transporte")?.takeIf { it in TIPOS_PASSAGEIROS },
        linhaCurta = j.optBoolean("linha_curta", false),
        viagemCompleta = j.optBoolean("viagem_completa", false),
    )
}
