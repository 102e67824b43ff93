package com.welvoto.app.ui.folha

import androidx.compose.runtime.MutableState
import com.welvoto.app.anexos.CaixaAnexos
import org.json.JSONArray
import org.json.JSONObject

// ── Fecho ──

// Readers and writers of the closing window's state holders
private fun modo(estado: MutableState<String>): String = estado.value
private fun modo(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun totalKm(estado: MutableState<String>): String = estado.value
private fun totalKm(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun erro(estado: MutableState<String>): String = estado.value
private fun erro(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun confirmado(estado: MutableState<Boolean>): Boolean = estado.value
private fun confirmado(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun previa(estado: MutableState<String>): String = estado.value
private fun previa(estado: MutableState<String>, valor: String) { estado.value = valor }
private fun confirmarApagar(estado: MutableState<Boolean>): Boolean = estado.value
private fun confirmarApagar(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun fimTocado(estado: MutableState<Boolean>): Boolean = estado.value
private fun fimTocado(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
private fun fimLido(estado: MutableState<Boolean>): Boolean = estado.value
private fun fimLido(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }

// Fills the last truck's end km from the read fields, unless the user already edited it
private fun processarCampos(
    camioes: List<Camiao>,
    modoEstado: MutableState<String>,
    fimTocadoEstado: MutableState<Boolean>,
    fimLidoEstado: MutableState<Boolean>,
    campos: JSONObject
): Int {
    // Fills the end km only when the read km is present and not null, the mode is "conta_km" and
    // the user has not edited the end field. Returns 1 when filled, otherwise 0.
    return if (campos.has("km") && !campos.isNull("km") && modo(modoEstado) == "conta_km" && !fimTocado(fimTocadoEstado)) {
        // Fails on an empty truck list. Setting fimLido marks the end km as read rather than
        // typed.
        camioes.last().fim = campos.optLong("km").toString(); fimLido(fimLidoEstado, true); 1
    } else 0
}

private fun montarJson(camioes: List<Camiao>, modoEstado: MutableState<String>, totalKmEstado: MutableState<String>): JSONObject {
    val arr = camioes.map { JSONObject().put("matricula", it.matricula).put("inicio", it.inicio).put("fim", it.fim) }
    return JSONObject().put("modo", modo(modoEstado)).put("total_km", totalKm(totalKmEstado)).put("camioes", JSONArray(arr))
}

private fun janelaFechoGuardar(modelo: FolhaModelo, janela: JanelaFolha, entrada: () -> JSONObject, caixa: CaixaAnexos, confirmado: MutableState<Boolean>, aoFechar: () -> Unit, erro: MutableState<String>) {
    val fim = janela.fim
    // Attachments are added to the entry JSON on every save.
    val json = entrada().put("anexos", caixa.json())
    // The callback checks pedir before voltar. A pedir message therefore wins even when both are
    // set.
    modelo.guardarFecho(fim, json, confirmado.value) { voltar, pedir ->
        when {
            // Marks the save as confirmed, so the next save sends the confirmation and passes this
            // request.
            pedir != null -> { confirmado.value = true; erro.value = pedir }
            voltar != null -> erro.value = voltar
            else -> { caixa.confirmar(); aoFechar() }
        }
    }
}
