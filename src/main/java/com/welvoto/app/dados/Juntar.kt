package com.welvoto.app.dados

import org.json.JSONArray
import org.json.JSONObject

// Fusão de três versões de um JSON: base (ancestral comum), nosso e deles.
object Juntar {

    // Chaves candidatas para identificar cada linha de um array, tentadas em ordem.
    private val CHAVES = listOf("id", "periodo_fim", "data")

    // Se alguma mudanca de deles ja esta no nosso, ou a fusao nao da objeto, fica o nosso.
    fun tres(base: JSONObject, nosso: JSONObject, deles: JSONObject): JSONObject {
        // One change from deles that is already in nosso is enough to skip the whole merge and
        // keep nosso unchanged.
        if (viu(base, nosso, deles)) return nosso
        val o = juntar(base, nosso, deles)
        return o as? JSONObject ?: nosso
    }

    // Verdadeiro se alguma parte que deles mudou em relacao a base ja esta igual no nosso.
    private fun viu(base: Any?, nosso: Any?, deles: Any?): Boolean {
        if (igual(base, deles)) return false
        // A removal in deles (null) never counts as already seen.
        if (nosso == null || deles == null) return false
        if (igual(nosso, deles)) return true
        if (base is JSONObject && nosso is JSONObject && deles is JSONObject) {
            return deles.keys().asSequence().any { k ->
                viu(base.valor(k), nosso.valor(k), deles.valor(k))
            }
        }
        if (base is JSONArray && nosso is JSONArray && deles is JSONArray) {
            val k = CHAVES.firstOrNull { k -> listOf(base, nosso, deles).all { porChave(it, k) != null } }
                ?: return false
            // k was picked only if porChave returned a map for all three arrays.
            val (b, n, d) = listOf(base, nosso, deles).map { porChave(it, k)!! }
            return d.any { (cid, lado) ->
                viu(b[cid], n[cid], lado)
            }
        }
        return false
    }

    private fun juntar(base: Any?, nosso: Any?, deles: Any?): Any? {
        // When deles removed a key, this returns null and the caller leaves that key out of the
        // result.
        if (igual(nosso, base)) return deles  // soh ele mudou
        if (igual(deles, base)) return nosso  // soh nos mudamos
        if (igual(nosso, deles)) return nosso  // os dois chegaram no mesmo fim

        // Os dois mudaram. Se base, nosso e deles sao todos objeto, ou array, funde
        // parte por parte.
        if (base is JSONObject && nosso is JSONObject && deles is JSONObject) {
            val r = JSONObject()
            for (k in (nosso.keys().asSequence() + deles.keys().asSequence() +
                       base.keys().asSequence()).toSet()) {
                // A null result drops the key, so a removal on one side wins when the other side
                // kept the base value.
                juntar(base.valor(k), nosso.valor(k), deles.valor(k))?.let { r.put(k, it) }
            }
            return r
        }
        if (base is JSONArray && nosso is JSONArray && deles is JSONArray) {
            // Fusao por chave: acha a primeira chave que identifica as linhas dos tres
            // arrays; vem as linhas do nosso na ordem dele, depois as que so deles tem.
            // Array sem chave fica com o nosso.
            val k = CHAVES.firstOrNull { k -> listOf(base, nosso, deles).all { porChave(it, k) != null } }
                ?: return nosso
            val (b, n, d) = listOf(base, nosso, deles).map { porChave(it, k)!! }
            return JSONArray().also { r ->
                (n.keys + (d.keys - n.keys)).forEach { cid ->
                    juntar(b[cid], n[cid], d[cid])?.let { r.put(it) }
                }
            }
        }
        // Tipos diferentes ou valores simples: fica o nosso.
        return nosso
    }

    /**
     * Treats a JSONObject.NULL value and a missing key the same.
     */
    private fun JSONObject.valor(k: String): Any? = if (isNull(k)) null else opt(k)

    // null quando alguma linha nao e objeto, nao tem a chave ou repete o valor dela.
    private fun porChave(a: JSONArray, chave: String): LinkedHashMap<String, Any>? =
        LinkedHashMap<String, Any>().also { m ->
            for (i in 0 until a.length()) {
                val o = a.opt(i) as? JSONObject ?: return null
                if (o.isNull(chave)) return null
                // Keys are compared as text, so id 7 and id "7" in one array count as a duplicate.
                if (m.put(o.get(chave).toString(), o) != null) return null
            }
        }

    // Igualdade profunda: JSONObject.NULL conta como null, numeros comparados como double,
    // objeto e array comparados por dentro.
    fun igual(a: Any?, b: Any?): Boolean {
        val x = if (a == JSONObject.NULL) null else a
        val y = if (b == JSONObject.NULL) null else b
        if (x == null || y == null) return x == null && y == null
        if (x is Number && y is Number) return x.toDouble() == y.toDouble()
        if (x is JSONObject && y is JSONObject) {
            // Chave com valor null conta como ausente.
            val kx = x.keys().asSequence().filter { !x.isNull(it) }.toSet()
            val ky = y.keys().asSequence().filter { !y.isNull(it) }.toSet()
            // {"a": null} equals {} here.
            return kx == ky && kx.all { igual(x.opt(it), y.opt(it)) }
        }
        if (x is JSONArray && y is JSONArray) {
            return x.length() == y.length() && (0 until x.length()).all { igual(x.opt(it), y.opt(it)) }
        }
        return x == y
    }
}
