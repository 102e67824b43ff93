package com.welvoto.app.ui.tempos

import org.json.JSONObject

/** Guarda o registo através das regras e substitui os dados pelos devolvidos. Devolve o erro indicado
 *  pelas regras, ou null. */
suspend fun guardarRegisto(modelo: TemposModelo, id: String, tipo: String, inicio: Long, fim: Long?,
                           local: String?, pais: String?, nota: String, posicao: JSONObject?): String? {
    // Null fim, pais and posicao become explicit JSON null, but put with a null local leaves that
    // key out.
    val novo = JSONObject().put("tipo", tipo).put("inicio", inicio).put("fim", fim ?: JSONObject.NULL)
        .put("local", local).put("pais", pais ?: JSONObject.NULL)
        .put("nota", nota).put("posicao", posicao ?: JSONObject.NULL)
    // A failed call or unreadable reply returns null, the same as success, and leaves the data as
    // it was.
    val saida = runCatching {
        JSONObject(modelo.regras.guardarRegisto(modelo.dados.documento(), modelo.lingua(), id, novo,
            System.currentTimeMillis()))
    }.getOrNull() ?: return null
    if (saida.has("erro")) return saida.getString("erro")
    modelo.dados.substituir(saida.getJSONObject("dados"))
    return null
}
