package com.welvoto.app.dados

/**
 * O perfil do motorista, tal como [Dados] o lê de `dados.json` ("perfil"). Os valores por omissão
 * são os de `perfilDe` para um perfil vazio.
 */
data class Perfil(
    val nome: String = "",
    val lingua: String? = null,
    val tema: String = "auto",
    val paisResidencia: String? = null,
    val paisContrato: String? = null,
    val modeloPagamento: String? = null,
    val ordenado: Double? = null,
    val precoKm: Double? = null,
    val modoKm: String = "conta_km",
    val diaFecho: Int = 31,
    val emDupla: Boolean = false,
    val guardarLocal: Boolean = true,
    val autonomo: Boolean = false,
    val precoViagem: Double? = null,
    val precoFimSemana: Double? = null,
    val precoFeriado: Double? = null,
    /** Só um dos TIPOS_PASSAGEIROS, ou null (mercadorias). */
    val tipoTransporte: String? = null,
    val linhaCurta: Boolean = false,
    val viagemCompleta: Boolean = false,
)
