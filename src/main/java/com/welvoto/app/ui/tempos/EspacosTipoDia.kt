package com.welvoto.app.ui.tempos

import org.json.JSONObject

/** Pede às regras os espaços do tipo de dia entre [de] e [ate] e devolve a nota da resposta. */
suspend fun espacosTipoDia(modelo: TemposModelo, tipo: String, de: String, ate: String): String {
    // Any exception from the rules call or from parsing its reply is swallowed, giving an empty
    // note.
    val r = runCatching {
        JSONObject(modelo.regras.tc(modelo.lingua(), "espacosTipoDia",
            arrayOf<Any>(modelo.dados.documento(), tipo, de, ate, System.currentTimeMillis())))
    }.getOrNull()
    return r?.optString("nota") ?: ""   // sem resposta válida ou sem nota, devolve vazio
}
