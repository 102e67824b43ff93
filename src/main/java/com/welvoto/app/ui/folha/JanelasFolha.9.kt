package com.welvoto.app.ui.folha

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.despesas.pares
import org.json.JSONObject

private fun janelaExportarCarregado(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    tipo: MutableState<String>,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    x: JSONObject
) {
    tipo.value = x.getString("tipo")
    val ps = pares(x.getJSONArray("periodos"))
    // Takes the first period of the new type. An empty list throws, and a null first value becomes
    // "".
    periodo.value = ps.first().first ?: ""
    pronto.value = null
    estado.value = ""
    cartao.value = null   // periodo de outro tipo: recarrega o cartão
    // Tipo com cadeado: pede-o logo para o PDF.
    if (x.getBoolean("cadeado")) pedirCadeado("pdf", null)
}

private fun janelaExportarPeriodoMudou(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    formatoDoCartao: MutableState<String>,
    novo: String?
) {
    // A null or unchanged period is ignored, so the finished file and its message stay.
    if (novo != null && novo != periodo.value) {
        periodo.value = novo
        pronto.value = null
        estado.value = ""
        // If a card is open, the padlock is asked again in the card's format for the new period.
        if (cartao.value != null) pedirCadeado(formatoDoCartao.value, null)
    }
}

private fun janelaExportarPedirCadeado(
    pedirCadeado: (formato: String, onOk: (() -> Unit)?) -> Unit,
    formato: String?,
    j: JSONObject,
    modelo: FolhaModelo,
    periodo: MutableState<String>,
    aFazer: MutableState<Boolean>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>
) {
    // Só exporta depois de passar no cadeado.
    pedirCadeado(formato!!) {
        janelaExportarExportar(j, modelo, formato, periodo, aFazer, pronto, estado)
    }
}

private fun janelaExportarExportar(
    j: JSONObject,
    modelo: FolhaModelo,
    formato: String?,
    periodo: MutableState<String>,
    aFazer: MutableState<Boolean>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>
) {
    val p = periodo.value
    aFazer.value = true
    pronto.value = null
    estado.value = j.getString("aFazer")
    // A null format throws here.
    modelo.exportar(p, formato!!) { f: Ficheiro? ->
        aFazer.value = false
        // The period is captured before the export starts. A result that arrives after the user
        // has picked another period clears the busy flag but is not shown.
        if (periodo.value == p) {   // ainda é este o periodo no ecrã
            pronto.value = f
            estado.value = f?.pronto ?: j.getString("falhou")
        }
    }
}

private fun janelaExportarAcao(
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
    thisColumn: androidx.compose.foundation.layout.ColumnScope,
    contexto: android.content.Context,
    b: JSONObject
) {
    if (b.getString("acao") == "conta") {
        aoFechar()
        aoConta()
    } else {
        // Any failure to open the link, such as no app handling it, is dropped silently.
        runCatching {
            contexto.startActivity(
                android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(b.getString("url")))
            )
        }
    }
}

@Composable
@OptIn(ExperimentalLayoutApi::class)
private fun FlowRowScope.janelaExportarBotoes(
    modelo: FolhaModelo,
    f: Ficheiro,
    guardar: androidx.activity.compose.ManagedActivityResultLauncher<Ficheiro, *>,
    j: JSONObject
) {
    // Keyed on the file, so a new export gets new click handlers.
    val partilhar = remember(modelo, f) { { modelo.partilhar(f) } }
    Botao(partilhar) { Text(j.getString("partilhar")) }
    val guardarClique = remember(guardar, f) { { guardar.launch(f) } }
    BotaoSec(guardarClique) { Text(j.getString("guardar")) }
}
