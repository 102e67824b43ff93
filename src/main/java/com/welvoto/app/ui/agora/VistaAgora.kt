/*
 * Holds the state of the "Agora" screen as a tree of immutable data classes and builds it from an
 * org.json JSONObject. The outer companion `de` reads each section by key. It hands the truck
 * section to `Camiao.de` and instrument arrays to `Instrumento.lista`, then assembles one
 * VistaAgora. Required keys use get* calls, which throw JSONException when a key is missing or has
 * the wrong type. Optional parts use opt* calls and end up as null, an empty string, false or the
 * constructor default.
 */
package com.welvoto.app.ui.agora

import org.json.JSONObject

/** O estado do ecrã "Agora". */
data class VistaAgora(
    val corrigir: Corrigir?,
    val seguir: Seguir,
    val estado: Estado,
    val anel: Anel,
    val heroi: Heroi,
    val alerta: Alerta?,
    val marcar: String,
    val botoes: List<Botao>,
    val dupla: Dupla,
    val desfazer: String,
    val camiao: Camiao? = null,
    val jornada: Jornada = Jornada("", "", false),
    val instrumentos: List<Instrumento> = emptyList(),
    val servico: Servico? = null,
) {
    /**
     * Optional service block: it stays null unless the JSON has a "servico" object, and then its
     * "opcoes" array is required.
     */
    data class Servico(
        val titulo: String,
        val opcoes: List<Opcao>,
    ) {
        /**
         * Uses the same fields as Botao, and each one is required when parsed.
         */
        data class Opcao(val tipo: String, val texto: String, val ativo: Boolean)
    }

    /**
     * Present only when the JSON has a "corrigir" object. The inicio, min and max values are read
     * with getLong, so a fractional number is truncated rather than rejected.
     */
    data class Corrigir(
        val titulo: String,
        val texto: String,
        val inicio: Long,
        val min: Long,
        val max: Long,
        val guardar: String,
        val cancelar: String,
    )

    data class Seguir(
        val titulo: String,
        val nota: String,
        val vazio: String,
        val itens: List<Item>,
    ) {
        /**
         * The nota default matches what `de` produces through optString, so an item without "nota"
         * gets "".
         */
        data class Item(val quando: String, val texto: String, val fonte: String, val excedido: Boolean, val nota: String = "")
    }

    /**
     * Only "tipo" and "texto" are required. The other four fields come from optString and are ""
     * when absent, and tipo is null when the key is absent or holds JSON null.
     */
    data class Estado(
        val tipo: String?,
        val texto: String,
        val desde: String,
        val corrigir: String,
        val local: String,
        val osm: String,
    )

    /**
     * Parte is parsed as a double and narrowed to Float. For example, 0.75 stays 0.75f.
     */
    data class Anel(
        val parte: Float,
        val cor: String,
        val legenda: String,
        val feito: String,
        val total: String,
    )

    data class Heroi(
        val rotulo: String,
        val valor: String,
        val classe: String,
        val detalhe: String,
        val fonte: String,
    )

    /**
     * Used both for the single optional top-level alert and for each entry in a truck's "alertas"
     * list.
     */
    data class Alerta(
        val nivel: String,
        val titulo: String,
        val texto: String,
        val fonte: String,
    )

    data class Botao(
        val tipo: String,
        val texto: String,
        val ativo: Boolean,
    )

    /**
     * All three fields are required whenever the screen JSON is parsed.
     */
    data class Dupla(val titulo: String, val nota: String, val ligado: Boolean)

    /**
     * Optional truck section. Inside it, "tripulantes", "alertas", "trocar", "nota" and "corrigir"
     * are required, while a missing "trocarPara" becomes "".
     */
    data class Camiao(
        val tripulantes: List<Tripulante>,
        val trocar: String,
        val alertas: List<Alerta>,
        val nota: String,
        val corrigir: String,
        val trocarPara: String = "",
    ) {
        /**
         * The jornada fields default to empty values and are filled with optString/optBoolean, so
         * a crew member without them parses with "" and false.
         */
        data class Tripulante(
            val nome: String,
            val tipo: String?,
            val lugar: String,
            val desde: String,
            val aoVolante: Boolean,
            val aSeguir: String,
            val valor: String,
            val rotulo: String,
            val classe: String,
            val barras: List<Barra>,
            val jornadaInicio: String = "",
            val jornadaFim: String = "",
            val jornadaPassou: Boolean = false,
            val instrumentos: List<Instrumento> = emptyList(),
        )

        /**
         * Parte is narrowed from double to Float during parsing, just like Anel.parte.
         */
        data class Barra(val texto: String, val valor: String, val parte: Float, val nivel: String)

        companion object {
            /**
             * Builds the truck from the "camiao" object. Every crew member, bar and alert is
             * mapped by index, so the output lists keep the JSON order.
             */
            fun de(j: JSONObject): Camiao {
                val tr = j.getJSONArray("tripulantes")
                val al = j.getJSONArray("alertas")
                return Camiao(
                    tripulantes = (0 until tr.length()).map { i ->
                        val t = tr.getJSONObject(i)
                        // Each crew member must carry a "barras" array, even an empty one, or
                        // getJSONArray throws.
                        val b = t.getJSONArray("barras")
                        Tripulante(
                            nome = t.getString("nome"), tipo = if (t.isNull("tipo")) null else t.getString("tipo"),
                            lugar = t.getString("lugar"), desde = t.getString("desde"),
                            aoVolante = t.getBoolean("aoVolante"), aSeguir = t.getString("aSeguir"),
                            valor = t.getString("valor"), rotulo = t.getString("rotulo"),
                            classe = t.getString("classe"),
                            barras = (0 until b.length()).map { k ->
                                val x = b.getJSONObject(k)
                                // The constructor arguments are positional, so their order has to
                                // stay texto, valor, parte, nivel.
                                Barra(x.getString("texto"), x.getString("valor"),
                                    x.getDouble("parte").toFloat(), x.getString("nivel"))
                            },
                            jornadaInicio = t.optString("jornadaInicio"),
                            jornadaFim = t.optString("jornadaFim"),
                            jornadaPassou = t.optBoolean("jornadaPassou"),
                            instrumentos = Instrumento.lista(t.optJSONArray("instrumentos")),
                        )
                    },
                    trocar = j.getString("trocar"),
                    alertas = (0 until al.length()).map { i ->
                        val x = al.getJSONObject(i)
                        // Positional arguments again, in the order nivel, titulo, texto, fonte,
                        // matching the Alerta constructor.
                        Alerta(x.getString("nivel"), x.getString("titulo"), x.getString("texto"), x.getString("fonte"))
                    },
                    nota = j.getString("nota"),
                    corrigir = j.getString("corrigir"),
                    trocarPara = j.optString("trocarPara"),
                )
            }
        }
    }

    /**
     * Jornada("", "", false) acts as the "no journey" value, both as the default and as the
     * fallback in `de`.
     */
    data class Jornada(val inicio: String, val fim: String, val passou: Boolean)

    companion object {
        /** Lê a vista a partir do JSON. */
        fun de(j: JSONObject): VistaAgora {
            // The required sections are fetched first, so a missing "estado", "anel", "heroi",
            // "dupla", "botoes" or "seguir" throws before any object is built.
            val e = j.getJSONObject("estado")
            val a = j.getJSONObject("anel")
            val h = j.getJSONObject("heroi")
            // optJSONObject yields null when the key is absent or is not an object, which later
            // leaves alerta as null.
            val al = j.optJSONObject("alerta")
            val d = j.getJSONObject("dupla")
            val b = j.getJSONArray("botoes")
            val c = j.optJSONObject("corrigir")
            val sg = j.getJSONObject("seguir")
            val itens = sg.getJSONArray("itens")
            return VistaAgora(
                corrigir = c?.let {
                    Corrigir(
                        it.getString("titulo"), it.getString("texto"), it.getLong("inicio"),
                        it.getLong("min"), it.getLong("max"), it.getString("guardar"), it.getString("cancelar"),
                    )
                },
                seguir = Seguir(
                    sg.getString("titulo"), sg.getString("nota"), sg.getString("vazio"),
                    (0 until itens.length()).map { i ->
                        val x = itens.getJSONObject(i)
                        Seguir.Item(x.getString("quando"), x.getString("texto"), x.getString("fonte"),
                            x.getBoolean("excedido"), x.optString("nota"))
                    },
                ),
                estado = Estado(
                    tipo = if (e.isNull("tipo")) null else e.getString("tipo"),
                    texto = e.getString("texto"),
                    desde = e.optString("desde"),
                    corrigir = e.optString("corrigir"),
                    local = e.optString("local"),
                    osm = e.optString("osm"),
                ),
                anel = Anel(a.getDouble("parte").toFloat(), a.getString("cor"), a.getString("legenda"), a.getString("feito"), a.getString("total")),
                heroi = Heroi(h.getString("rotulo"), h.getString("valor"), h.getString("classe"), h.getString("detalhe"), h.getString("fonte")),
                alerta = al?.let { Alerta(it.getString("nivel"), it.getString("titulo"), it.getString("texto"), it.getString("fonte")) },
                marcar = j.getString("marcar"),
                botoes = (0 until b.length()).map { i ->
                    val x = b.getJSONObject(i)
                    Botao(x.getString("tipo"), x.getString("texto"), x.getBoolean("ativo"))
                },
                dupla = Dupla(d.getString("titulo"), d.getString("nota"), d.getBoolean("ligado")),
                desfazer = j.getString("desfazer"),
                camiao = j.optJSONObject("camiao")?.let { Camiao.de(it) },
                jornada = j.optJSONObject("jornada")?.let {
                    // The keys inside "jornada" keep the same "jornada" prefix used on crew
                    // members, and the elvis fallback covers a missing "jornada" object.
                    Jornada(it.optString("jornadaInicio"), it.optString("jornadaFim"), it.optBoolean("jornadaPassou"))
                } ?: Jornada("", "", false),
                instrumentos = Instrumento.lista(j.optJSONArray("instrumentos")),
                servico = j.optJSONObject("servico")?.let { s ->
                    val o = s.getJSONArray("opcoes")
                    // The Servico constructor is positional: titulo first, then the mapped options
                    // in array order.
                    Servico(s.getString("titulo"), (0 until o.length()).map { i ->
                        val x = o.getJSONObject(i)
                        Servico.Opcao(x.getString("tipo"), x.getString("texto"), x.getBoolean("ativo"))
                    })
                },
            )
        }
    }
}
