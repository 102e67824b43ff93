package com.welvoto.app.conta

import com.welvoto.app.WelvotoApp
import java.time.Instant
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class Sincronizacao(private val app: WelvotoApp) {

    /**
     * One run at a time, so two runs never read and save the pair over each other.
     */
    private val duplaVez = Mutex()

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

}
