package com.welvoto.app.ui.folha

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.AvisosRapidos
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.Tabela
import com.welvoto.app.ui.despesas.linha
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.tema.coresDasAtividades
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * O ecrã "Folha": a tabela da jornada, o início/fecho e o exportar.
 *
 * Lê a "vista" do modelo (pré-formatada; texto/datas/somas prontos) e desenha-a. O modelo
 * diz qual janela está aberta; o ecrã mostra-a.
 */
@Composable
fun FolhaEcra(
    modelo: FolhaModelo,
    aoPerfil: () -> Unit,
    aoConta: () -> Unit,
) {
    val v = modelo.vista
    // While the view is still null only the loader is drawn. The snackbar state, scope and effect
    // below are not created until a view exists.
    if (v == null) { ACarregar(); return }

    // Avisos rápidos: o modelo pede um aviso e o ecrã mostra-o (com "desfazer" quando há o que desfazer).
    val avisos = remember { SnackbarHostState() }
    val escopo = rememberCoroutineScope()
    // Captured once per modelo by the effect below. A later view with a different undo label does
    // not reach the callback until modelo changes.
    val desfazer = v.getString("desfazer")
    DisposableEffect(modelo) {
        // The undo label is shown only when there is something to undo. The undo runs before
        // aoFim, and aoFim always runs, with false when the snackbar is dismissed or times out.
        modelo.avisar = { aviso, desfazerIsto, aoFim ->
            escopo.launch { mostrarAviso(avisos, aviso, desfazerIsto, aoFim, desfazer) }
        }
        // Cleared on dispose so the model cannot launch a snackbar into a scope that has left the
        // composition.
        onDispose { modelo.avisar = null }
    }

    // A janela aberta, se houver; fechá-la volta a passar pelo modelo.
    val janelaAberta = modelo.janela
    if (janelaAberta != null) {
        // Drawn before the content. Closing only asks the model, which decides when janela becomes
        // null.
        JanelaDaFolha(
            folha = janelaAberta,
            modelo = modelo,
            aoFechar = { modelo.fecharJanela() },
            aoConta = aoConta,
        )
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The card is required, and getJSONObject throws if it is missing. The closed-sheets
            // card is optional.
            CartaoFolha(v.getJSONObject("cartao"), modelo, aoPerfil)
            v.optJSONObject("fechadas")?.let { CartaoFechadas(it, modelo) }
        }
        // Os avisos aparecem em baixo, por cima do conteúdo.
        AvisosRapidos(avisos, Modifier.align(Alignment.BottomCenter))
    }
}

// ───── Uma linha de aviso: ícone + texto ─────

@Composable
fun AvisoLinha(texto: String, icone: Int = R.drawable.ic_alerta) {
    Row(verticalAlignment = Alignment.Top) {
        Icon(painterResource(icone), null, Modifier.size(20.dp), tint = coresDasAtividades().conducao)
        Spacer(Modifier.width(8.dp))
        Text(texto, style = MaterialTheme.typography.bodyMedium)
    }
}

// ───── O cartão principal: a jornada, os avisos, os botões ─────

@Composable
private fun CartaoFolha(c: JSONObject, modelo: FolhaModelo, aoPerfil: () -> Unit) {
    Cartao(titulo = c.getString("titulo"), nota = c.getString("periodo")) {
        // O passo de fecho, se pendente.
        c.optJSONObject("fecho")?.let { fecho ->
            AvisoLinha(fecho.getString("aviso"))
            // Null asks for the pending close. Correcting and the closed list pass an explicit end
            // key instead.
            Botao(onClick = { modelo.abrirFecho(null) }) { Text(fecho.getString("botao")) }
        }
        // O passo de relatório: exportar.
        c.optJSONObject("relatorio")?.let { rel ->
            AvisoLinha(rel.getString("texto"), R.drawable.ic_documentos)
            // Export tied to this report's key, unlike the general export button below, which
            // passes none.
            Botao(onClick = { modelo.abrirExportar(rel.getString("chave")) }) { Text(rel.getString("botao")) }
        }

        val semModelo = c.getString("semModelo")
        // A non-empty semModelo replaces the table, total and warnings with a setup prompt. The
        // button row is still shown.
        if (semModelo.isNotEmpty()) {
            Fraco(semModelo)
            BotaoSec(onClick = aoPerfil) { Text(c.getString("configurar")) }
        } else {
            Tabela(c.getJSONArray("linhas").lista(::linha))
            c.optJSONObject("total")?.let { tot ->
                HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                // O rótulo à esquerda (esticado) e o valor à direita.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The weighted label takes the spare width, which pushes the value to the
                    // right edge.
                    Text(tot.getString("rotulo"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                    Text(tot.getString("valor"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                }
            }
            // Os avisos da folha.
            c.optJSONArray("avisos")?.let { arr ->
                for (i in 0 until arr.length()) AvisoLinha(arr.getString(i))
            }
            // O passo de início em falta e a nota de quando foi fechada.
            c.getString("faltaInicio").takeIf { it.isNotEmpty() }?.let { AvisoLinha(it) }
            c.getString("fechadaEm").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
            // Shown whenever the table is shown, even if empty.
            Fraco(c.getString("simulacao"))
        }

        // Exportar e, se houver, os botões de início e de corrigir.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Botao(onClick = { modelo.abrirExportar() }) {
                Icon(painterResource(R.drawable.ic_documentos), null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp)); Text(c.getString("exportar"))
            }
            // These keys must always be present, because getString throws. An empty string hides
            // the button.
            c.getString("darInicio").takeIf { it.isNotEmpty() }?.let {
                BotaoSec(onClick = { modelo.abrirInicio() }) { Text(c.getString("darInicio")) }
            }
            c.getString("corrigir").takeIf { it.isNotEmpty() }?.let {
                BotaoSec(onClick = { modelo.abrirFecho(c.getString("corrigirFim")) }) { Text(c.getString("corrigir")) }
            }
        }
    }
}

// ───── As folhas fechadas: tocar numa abre o seu fecho ─────

@Composable
private fun CartaoFechadas(c: JSONObject, modelo: FolhaModelo) {
    Cartao(titulo = c.getString("titulo")) {
        // Identity mapping gives the raw JSONObject of each closed sheet.
        for (f in c.getJSONArray("linhas").lista { it }) {
            // Valores prontos da vista.
            Row(
                Modifier.fillMaxWidth().clickable { modelo.abrirFecho(f.getString("fim")) }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(f.getString("periodo"), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                    Text(f.getString("km"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                Text(f.getString("total"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
