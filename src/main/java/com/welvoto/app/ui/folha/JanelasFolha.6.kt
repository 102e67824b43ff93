package com.welvoto.app.ui.folha

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.despesas.pares
import org.json.JSONObject

@Composable
private fun JanelaExportar(
    janela: JanelaFolha,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
) {
    val j = janela.j
    val contexto = LocalContext.current
    val tipos = remember(j) { j.getJSONArray("tipos").lista { it } }
    val formatos = remember(j) { j.getJSONArray("formatos").lista { it } }
    // The key's prefix before ":" picks the initial type only when it names a listed type;
    // otherwise "mes". The state resets only when j changes.
    val tipo = remember(j) { mutableStateOf(janela.chave?.substringBefore(":")?.takeIf { tipos.any { t -> t.getString("tipo") == it } } ?: "mes") }
    // An unknown type falls back to the last listed type.
    val oTipo = tipos.find { it.getString("tipo") == tipo.value } ?: tipos.last()
    val periodos = oTipo.getJSONArray("periodos").pares()
    // The whole key is kept as the period only if it matches a period id of the current type;
    // otherwise the first period's id, then "". The period list must not be empty.
    val periodo = remember(j) { mutableStateOf(janela.chave?.takeIf { c -> periodos.any { it.first == c } } ?: periodos.first().first ?: "") }
    val estado = remember(j) { mutableStateOf("") }
    val aFazer = remember(j) { mutableStateOf(false) }
    val pronto = remember(j) { mutableStateOf<Ficheiro?>(null) }
    val cartao = remember(j) { mutableStateOf<JSONObject?>(null) }
    val formatoDoCartao = remember(j) { mutableStateOf("pdf") }
    val guardar = rememberLauncherForActivityResult(CriarFicheiro()) { uri ->
        janelaExportarAoEscolher(modelo, pronto, j, estado, uri)
    }
    val pedirCadeado: (String, (() -> Unit)?) -> Unit = { formato, acao ->
        janelaExportarPedirCadeado(modelo, periodo, formatoDoCartao, cartao, pronto, estado, formato, acao)
    }
    // This runs once per j, with the type chosen at opening: a locked type asks for a PDF lock
    // with no follow-up action.
    LaunchedEffect(j) {
        if (oTipo.getBoolean("cadeado")) pedirCadeado("pdf", null)
    }
    val rolar = rememberScrollState()
    // Rolar até ao fim quando aparece o estado, o ficheiro ou o cartão.
    LaunchedEffect(estado.value, pronto.value, cartao.value) {
        if (estado.value.isNotEmpty() || pronto.value != null || cartao.value != null) rolar.animateScrollTo(rolar.maxValue)
    }
    AlertDialog(
        onDismissRequest = aoFechar,
        title = { Text(j.getString("titulo")) },
        text = {
            janelaExportarConteudo(
                rolar, j, tipos, tipo, periodo, pronto, estado,
                cartao, pedirCadeado, periodos, formatoDoCartao, oTipo,
                formatos, aFazer, modelo, aoFechar, aoConta, contexto,
                guardar,
            )
        },
        confirmButton = { janelaExportarCorpo(aoFechar, j) },
    )
}
