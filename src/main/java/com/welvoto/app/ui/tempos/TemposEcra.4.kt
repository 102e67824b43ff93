package com.welvoto.app.ui.tempos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvoto.app.R
import com.welvoto.app.ui.Tecla
import com.welvoto.app.ui.TeclaQuadrada
import com.welvoto.app.ui.tema.CoresAtividades

// Conteúdo do cartão de um dia: os registos, os botões de criar (só fora do modo
// de leitura) e o crédito do dia.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CartaoDia(
    dia: VistaTempos.Dia,
    soLeitura: Boolean,
    cores: CoresAtividades,
    modelo: TemposModelo,
    aoRelatorio: (String) -> Unit,
    cartao: ColumnScope,
) {
    // With no entries, the day's empty-state text is shown instead.
    if (dia.lista.isEmpty()) Fraco(dia.vazio)
    dia.lista.forEach { r ->
        Registo(
            r,
            cores,
            if (soLeitura) null
            else {
                {
                    // A gap entry opens the insert form prefilled with its start and end. A real
                    // entry opens by id. An entry that is neither a gap nor has an id does nothing
                    // when tapped.
                    if (r.vazio) modelo.abrirInserir(r.ini, r.fim)
                    else r.id?.let { modelo.abrirRegisto(it) }
                }
            },
        )
    }
    // In read-only mode the create buttons are hidden, and entries get a null click handler above.
    if (!soLeitura) {
        FlowRow(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Tecla(dia.adicionar, compacta = true, onClick = { modelo.abrirInserir() })
            // An empty label means the day-type button is not offered.
            if (dia.tipoDiaBotao.isNotEmpty()) {
                Tecla(dia.tipoDiaBotao, compacta = true, onClick = { modelo.abrirTipoDia() })
            }
            // The report button appears only when the day has a report, and it passes that
            // report's key.
            dia.relatorio?.let { relatorio ->
                Tecla(
                    relatorio.texto,
                    compacta = true,
                    icone = R.drawable.ic_documentos,
                    onClick = { aoRelatorio(relatorio.chave) },
                )
            }
        }
    }
    if (dia.credito.isNotEmpty()) {
        Text(
            dia.credito,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun BotaoDia(
    seta: String,
    descricao: String,
    ativo: Boolean,
    aoTocar: () -> Unit,
) {
    TeclaQuadrada(
        descricao = descricao,
        ativo = ativo,
        onClick = aoTocar,
    ) {
        Text(
            seta,
            modifier = Modifier.padding(bottom = 2.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Relative bar level per activity type, from 0 to 1, highest for no card. Any unlisted type,
 * including an empty string, gets the lowest level, 0.16.
 */
private fun nivel(tipo: String): Float =
    when (tipo) {
        "sem_cartao" -> 1.0f
        "conducao" -> 0.88f
        "outro_trabalho" -> 0.64f
        "disponibilidade" -> 0.40f
        else -> 0.16f // restantes tipos: a barra mais baixa
    }
