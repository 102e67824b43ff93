package com.welvoto.app.anexos

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvoto.app.conta.ErroDaConta
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.regras.Regras
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

// Lê as fotos anexadas na nuvem e, com as regras, tira delas os campos a preencher.
// O estado é a chave do texto a mostrar (em `textos.ler`) já traduzida.
class Leitura(
    private val tipo: String,
    private val nuvem: Nuvem,
    private val regras: Regras,
    private val anexos: Anexos,
    private val ambito: CoroutineScope,
    private val lingua: String,
    private val textos: TextosAnexos,
    private val preencher: (JSONObject) -> Int,
    private val contexto: () -> JSONObject = { JSONObject() },
    private val extra: () -> JSONObject = { JSONObject() },
) {
    var estado by mutableStateOf("")
        private set
    // Insertion order is kept, so the rules receive the readings in the order the photos were
    // added.
    private val leituras = linkedMapOf<String, Any?>()

    fun juntou(f: JSONObject) {
        nuvem.sessao.value ?: run { estado = textos.ler["sem_conta"].orEmpty(); return }
        val id = f.getString("id")
        // The null placeholder marks the photo as pending, so tirou can remove it and the check
        // after the cloud call can see that it was removed.
        leituras[id] = JSONObject.NULL
        estado = textos.ler["a_ler"].orEmpty()
        ambito.launch {
            try {
                val dataUrl = anexos.dataUrl(f) ?: run { estado = ""; return@launch }
                val pedido = extra().put("tipo", tipo).put("imagem", dataUrl).put("lingua", lingua)
                val r = nuvem.lerFoto(pedido)
                if (id !in leituras) return@launch       // tirou-se enquanto a nuvem lia
                leituras[id] = r
                estado = textos.ler[aplicar()].orEmpty()
            } catch (e: ErroDaConta) {
                // 401: sem sessão; outro código: a nuvem falhou; sem código: sem rede.
                estado = textos.ler[when {
                    e.estado == 401 -> "sem_conta"
                    e.estado > 0    -> "falhou"
                    else            -> "sem_rede"
                }].orEmpty()
            }
        }
    }

    // Volta a aplicar as regras sem a foto tirada; sem leituras, limpa o estado.
    fun tirou(f: JSONObject) {
        // A pending entry holds JSONObject.NULL, not a Kotlin null, so removing a photo still
        // being read counts and reapplies the rules.
        if (leituras.remove(f.getString("id")) == null) return
        ambito.launch { aplicar(); if (leituras.isEmpty()) estado = "" }
    }

    // Devolve a chave do resultado: "nada", "preenchido" ou "mantido".
    private suspend fun aplicar(): String {
        val ctx = contexto().put("agora", System.currentTimeMillis())
        // Any failure of the rules counts as no fields, giving "nada".
        val campos = runCatching {
            // Pending readings go into the array as JSON null.
            JSONObject(regras.campos(lingua, tipo, JSONArray(leituras.values.toList()), ctx))
        }.getOrDefault(JSONObject())
        if (campos.length() == 0) return "nada"
        return if (preencher(campos) > 0) "preenchido" else "mantido"
    }
}
