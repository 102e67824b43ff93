/*
 * Parses one JSON object into an immutable view state for the dialog. Display strings sit at the
 * top level, labels under "rotulos", and the type and country options in arrays. The entry's
 * current values come from the nested "valores" object.
 */
package com.welvoto.app.ui.tempos

import org.json.JSONObject

/** Dados da janela de registo de tempo. */
data class VistaRegisto(
    val id: String?,
    val novo: Boolean,
    val titulo: String,
    val nota: String,
    val botao: String,
    val cancelar: String,
    val apagar: String,
    val apagarConfirmar: String,
    val rotulos: Map<String, String>,
    val tipos: List<Pair<String, String>>,
    val paises: List<String>,
    val tipo: String,
    val inicio: Long,
    val fim: Long?,
    val aberta: Boolean,
    val local: String,
    val pais: String?,
    val nota2: String,
) {
    /**
     * An unknown key yields an empty string rather than null, so callers never need a null check.
     */
    fun r(chave: String): String = rotulos[chave].orEmpty()

    companion object {
        // The id comes from the caller, not the JSON. Each getX call throws JSONException if its
        // key is missing or has the wrong type. Only "fim" and "pais" accept JSON null, which maps
        // to Kotlin null.
        fun de(id: String?, j: JSONObject): VistaRegisto {
            val rotulos = j.getJSONObject("rotulos")
            val valores = j.getJSONObject("valores")
            val tipos = j.getJSONArray("tipos")
            val paises = j.getJSONArray("paises")
            // Top-level "nota" feeds nota, while "valores.nota" feeds nota2.
            return VistaRegisto(
                id = id,
                novo = j.getBoolean("novo"),
                titulo = j.getString("titulo"),
                nota = j.getString("nota"),
                botao = j.getString("botao"),
                cancelar = j.getString("cancelar"),
                apagar = j.getString("apagar"),
                apagarConfirmar = j.getString("apagarConfirmar"),
                rotulos = rotulos.keys().asSequence().associateWith { rotulos.getString(it) },
                tipos = (0 until tipos.length()).map {
                    // Each element must be an object with "valor" and "texto". It becomes a
                    // (valor, texto) pair, and array order is kept.
                    val t = tipos.getJSONObject(it); t.getString("valor") to t.getString("texto")
                },
                paises = (0 until paises.length()).map { paises.getString(it) },
                tipo = valores.getString("tipo"),
                inicio = valores.getLong("inicio"),
                fim = if (valores.isNull("fim")) null else valores.getLong("fim"),
                aberta = valores.getBoolean("aberta"),
                local = valores.getString("local"),
                pais = if (valores.isNull("pais")) null else valores.getString("pais"),
                nota2 = valores.getString("nota"),
            )
        }
    }
}
