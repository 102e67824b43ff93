/*
 * Turns one JSON object into an immutable description of the GPS screen, with nested records for
 * its message boxes, place prompt, exit prompt and notification texts. The companion parser reads
 * every field in one pass: required keys throw JSONException, while lugar, sair and atual may be
 * absent and then become null.
 */
package com.welvoto.app.gps

import org.json.JSONException
import org.json.JSONObject

/**
 * O que o ecrã do GPS mostra, lido a partir de um JSON.
 */
data class VistaGps(
    val ligado: Boolean,
    val titulo: String,
    val estado: String,
    val caixas: List<Caixa>,
    val lugar: Lugar?,
    val sair: Sair?,
    val notificacao: Notificacao,
    val permissao: String,
    val atual: String?,
) {
    /**
     * Each button pair holds the JSON "valor" first and "texto" second.
     */
    data class Caixa(val tipo: String, val texto: String, val botoes: List<Pair<String, String>>)
    data class Lugar(val texto: String, val botao: String, val para: String = "")
    data class Sair(val texto: String, val nota: String)
    data class Notificacao(val canal: String, val titulo: String, val texto: String, val desligar: String, val avisos: String)

    companion object {
        /**
         * Any missing required key or wrong value type stops the whole parse with JSONException,
         * so no partly filled VistaGps is returned.
         */
        @Throws(JSONException::class)
        fun de(j: JSONObject): VistaGps {
            val c = j.getJSONArray("caixas")
            val n = j.getJSONObject("notificacao")
            return VistaGps(
                ligado = j.getBoolean("ligado"),
                titulo = j.getString("titulo"),
                estado = j.getString("estado"),
                caixas = (0 until c.length()).map { i ->
                    val x = c.getJSONObject(i)
                    // Each box must carry a botoes array, even an empty one, or the parse fails.
                    val b = x.getJSONArray("botoes")
                    Caixa(x.getString("tipo"), x.getString("texto"),
                        (0 until b.length()).map { k -> val o = b.getJSONObject(k); o.getString("valor") to o.getString("texto") })
                },
                lugar = j.optJSONObject("lugar")?.let {
                    // optString gives an empty string when "para" is absent, which matches the
                    // constructor default.
                    Lugar(it.getString("texto"), it.getString("botao"), it.optString("para"))
                },
                sair = j.optJSONObject("sair")?.let { Sair(it.getString("texto"), it.getString("nota")) },
                notificacao = Notificacao(
                    n.getString("canal"), n.getString("titulo"), n.getString("texto"),
                    n.getString("desligar"), n.getString("avisos")),
                permissao = j.getString("permissao"),
                // Texto vazio conta como ausente
                atual = if (j.isNull("atual")) null else j.optString("atual").takeIf { it.isNotEmpty() },
            )
        }
    }
}
