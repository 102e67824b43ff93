package com.welvoto.app.ui.tempos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.R
import com.welvoto.app.ui.ICONE_ATIVIDADE
import com.welvoto.app.ui.tema.CoresAtividades

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CartaoDia(
    d: VistaTempos.Dia,
    cores: CoresAtividades,
    modelo: TemposModelo,
    soLeitura: Boolean,
    aoUsarTacografo: () -> Unit,
) {
    // Index into d.segs of the tapped segment, or null for none. It is not keyed on the day, so it
    // can outlive a day change.
    var tocado by remember { mutableStateOf<Int?>(null) }
    Visor {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Dia acima, data por baixo.
            Column(Modifier.weight(1f)) {
                Text(d.titulo, style = MaterialTheme.typography.titleMedium)
                Text(d.data, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            BotaoDia("‹", d.anterior, d.haAnterior) { modelo.mudarDia(-1) }
            // Shown only away from today; the 0 offset is what this button passes to mudarDia,
            // unlike the ±1 arrows.
            if (!d.hoje) TextButton({ modelo.mudarDia(0) }) {
                Text(d.irHoje, fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.width(6.dp))
            BotaoDia("›", d.seguinte, d.haSeguinte) { modelo.mudarDia(1) }
        }

        // An empty day type hides the pill entirely.
        if (d.tipoDia.isNotEmpty()) Text(
            d.tipoDia, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.background(
                MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                RoundedCornerShape(50),
            ).padding(horizontal = 10.dp, vertical = 4.dp),
        )
        d.taco?.let { Fraco(it.rotuloApp) }

        // Tocar de novo no mesmo segmento desmarca-o.
        Fita(d, cores, tocado) { i -> tocado = if (tocado == i) null else i }
        d.taco?.let { Fraco(it.rotuloCartao); FitaCartao(it.segs, cores) }
        Eixo()
        // getOrNull lets an index left over from another day with fewer segments fall back to the
        // day summary instead of throwing.
        Text(tocado?.let { d.segs.getOrNull(it)?.texto } ?: d.resumo, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)

        FlowRow(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            d.simbolos.forEach {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Activity types missing from ICONE_ATIVIDADE use the bed icon, so each symbol
                    // still draws an icon.
                    Icon(painterResource(ICONE_ATIVIDADE[it.tipo] ?: R.drawable.ic_cama), null, Modifier.size(18.dp), tint = cores.daAtividade(it.tipo))
                    Spacer(Modifier.width(5.dp))
                    Text(it.texto, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // In read-only mode the callback is null, so the tachograph section gets no action.
        d.taco?.let { TacografoDoDia(it, if (!soLeitura) aoUsarTacografo else null) }
    }
}
