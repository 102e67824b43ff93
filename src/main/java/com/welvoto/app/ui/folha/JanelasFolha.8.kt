package com.welvoto.app.ui.folha

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.despesas.Fraco
import org.json.JSONObject

// Content of the export window: the scrolling column with the plan and note lines, the type and
// period pickers, the format cards, the locked card, the status line and the file buttons.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ConteudoJanelaExportar(
    rolar: ScrollState,
    j: JSONObject,
    tipos: List<JSONObject>,
    tipo: MutableState<String>,
    periodo: MutableState<String>,
    pronto: MutableState<Ficheiro?>,
    estado: MutableState<String>,
    cartao: MutableState<JSONObject?>,
    pedirCadeado: (String, String) -> Unit,
    periodos: List<String>,
    formatoDoCartao: MutableState<String>,
    oTipo: JSONObject,
    formatos: List<JSONObject>,
    aFazer: MutableState<Boolean>,
    modelo: FolhaModelo,
    aoFechar: () -> Unit,
    aoConta: () -> Unit,
    contexto: Context,
    guardar: ManagedActivityResultLauncher<String, Uri?>
) {
    Column(
        Modifier.verticalScroll(rolar),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An empty "plano" or "nota" string hides that line; getString throws if either key is
        // absent.
        if (j.getString("plano").isNotEmpty()) AvisoLinha(j.getString("plano"))
        if (j.getString("nota").isNotEmpty()) Fraco(j.getString("nota"))

        Tipos(tipos, tipo.value, j.getString("qual")) { valor ->
            escolherTipo(pedirCadeado, tipo, periodo, pronto, estado, cartao, valor)
        }

        Escolha(j.getString("qual"), periodos, periodo.value) {
            escolherPeriodo(pedirCadeado, periodo, pronto, estado, cartao, formatoDoCartao, it)
        }

        // Format cards are listed only for a type whose "cadeado" flag is false; getBoolean throws
        // if the key is absent.
        if (!oTipo.getBoolean("cadeado")) {
            for (f in formatos) {
                // Read into a local per pass so each card's click lambda captures its own format
                // string.
                val formato = f.getString("formato")
                Surface(
                    onClick = { escolherFormato(pedirCadeado, formato, j, modelo, periodo, aFazer, pronto, estado) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !aFazer.value,
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                f.getString("titulo"),
                                Modifier.weight(1f, fill = false),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            if (f.getBoolean("cadeado")) {
                                Spacer(Modifier.width(6.dp))
                                Icon(
                                    painterResource(R.drawable.ic_cadeado),
                                    contentDescription = null,
                                    modifier = Modifier.size(16.dp),
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                        Text(
                            f.getString("nota"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // Copying cartao.value into a local lets Kotlin smart-cast it to non-null; the state
        // property itself cannot be smart-cast.
        val cartaoAtual = cartao.value
        // The ColumnScope receiver is passed on to cartaoAbrir.
        if (cartaoAtual != null) CartaoCadeado(cartaoAtual) { cartaoAbrir(aoFechar, aoConta, this, contexto, it) }
        if (estado.value.isNotEmpty()) Text(estado.value, style = MaterialTheme.typography.bodyMedium)
        // The file buttons appear only once pronto holds a file; while it is null the row is left
        // out.
        pronto.value?.let { ficheiro ->
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                botoesFicheiro(modelo, ficheiro, guardar, j, this)
            }
        }
    }
}
