package com.welvoto.app.ui.folha

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.rotulo

@Composable
private fun JanelaFecho(folha: JanelaFolha, modelo: FolhaModelo, aoFechar: () -> Unit) {
    val j = folha.j
    val rotuloDe = remember(j) { { k: String -> rotulo(j, k) } }
    val m = j.getJSONObject("modo")
    val modo = remember(j) { mutableStateOf(m.getString("valor")) }
    val camioes = remember(j) {
        lista(j.getJSONArray("camioes")) {
            Camiao(it.getString("matricula"), it.getString("inicio"), it.getString("fim"), it.getString("conhecida"))
        }
    }
    val totalKm = remember(j) { mutableStateOf(j.getString("totalKm")) }
    val erro = remember(j) { mutableStateOf<String?>(null) }
    val confirmado = remember(j) { mutableStateOf(false) }
    val previa = remember(j) { mutableStateOf("") }
    val confirmarApagar = remember(j) { mutableStateOf(false) }
    val fimTocado = remember(j) { mutableStateOf(false) }
    val fimLido = remember(j) { mutableStateOf(false) }
    val textos = remember(j) { TextosAnexos.de(j.getJSONObject("textos")) }
    // This is created once per j. The callback gets the state holders themselves, so its writes
    // reach the same state this window shows.
    val (caixa, leitura) = remember(j) {
        val anexosLista = lista(j.getJSONArray("anexos")) { it }
        // A JSON null here means no known km, passed on as null.
        val km: Long? = if (j.isNull("kmConhecido")) null else j.getLong("kmConhecido")
        modelo.caixa(anexosLista, textos, km) { campos -> fimDeCaixa(camioes, modo, fimTocado, fimLido, campos) }
    }

    // This builds the JSON when called, not now, so the preview and the confirmation both read the
    // current mode, km and trucks.
    val entrada = remember(modo, totalKm, camioes) { { entradaJson(camioes, modo, totalKm) } }
    // A pré-visualização volta a ser pedida sempre que o modo, os km ou os camiões mudam.
    val chave = listOf(modo.value, totalKm.value) +
        camioes.flatMap { listOf(it.matricula, it.inicio, it.fim) }
    // Each restart clears the confirmation and any error, so an earlier confirmation never applies
    // to a preview built from changed input.
    LaunchedEffect(chave) {
        confirmado.value = false
        erro.value = null
        modelo.previa(folha.fim, entrada()) { previa.value = it }
    }

    // The box is cancelled before the window closes.
    val cancelar = remember(caixa, aoFechar) { { caixa.cancelar(); aoFechar() } }
    val confirmar = remember(modelo, folha, entrada, caixa, confirmado, erro, aoFechar) {
        {
            confirmarAcao(modelo, folha, entrada, caixa, confirmado, aoFechar) {
                erro.value = it
            }
        }
    }
    Janela(
        titulo = j.getString("titulo"),
        cancelar = j.getString("cancelar"),
        confirmar = j.getString("botao"),
        aoCancelar = cancelar,
        aoConfirmar = confirmar,
    ) {
        corpoJanela(j, m, modo, camioes, rotuloDe, totalKm, textos, caixa, modelo, leitura,
            confirmarApagar, folha, aoFechar, fimTocado, fimLido, previa, erro,
        )
    }
}
