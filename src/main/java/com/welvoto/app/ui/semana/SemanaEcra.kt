package com.welvoto.app.ui.semana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvoto.app.conta.Sincronizacao
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.Leitura
import com.welvoto.app.ui.Visor
import com.welvoto.app.ui.agora.Fonte
import com.welvoto.app.ui.agora.Fraco
import com.welvoto.app.ui.agora.Instrumentos
import com.welvoto.app.ui.agora.corDe
import com.welvoto.app.ui.agora.corDoNivel
import com.welvoto.app.ui.agora.iconeDe
import com.welvoto.app.ui.tema.CoresAtividades
import com.welvoto.app.ui.tema.coresDasAtividades
import com.welvoto.app.ui.tempos.Escolha
import com.welvoto.app.ui.tempos.Medidor

/**
 * O ecrã "Semana": as jornadas desde o último repouso semanal, as marcas (o que ainda resta), os
 * blocos da condução, dos repousos e da compensação, o trabalho e as semanas.
 */
@Composable
fun SemanaEcra(modelo: SemanaModelo, sinc: Sincronizacao) {
    // O camião vem do papel na dupla; muda sempre que o papel muda.
    val dupla by sinc.papel.collectAsState()
    LaunchedEffect(dupla?.doCamiao) { modelo.definirCamiao(dupla?.doCamiao) }

    val v = modelo.vista ?: run {
        ACarregar()
        return
    }
    val cores = coresDasAtividades()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        v.escolha?.let { Escolha(it) { colega -> modelo.escolher(colega) } }

        // Os instrumentos e as marcas num só visor.
        if (v.instrumentos.isNotEmpty() || v.marcas.isNotEmpty()) Visor {
            Instrumentos(v.instrumentos, cores)
            v.marcas.forEach { m ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    iconeDe(m.icone)?.let {
                        Icon(painterResource(it), null, Modifier.size(20.dp), tint = corDe(m.cor, cores))
                        Spacer(Modifier.width(10.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(m.rotulo, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                        if (m.texto.isNotEmpty()) Fraco(m.texto)
                    }
                    Leitura("${m.livres} / ${m.total}", 22f, corDe(m.cor, cores), barra = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }

        // As jornadas: condução e repouso de cada uma; sem valor, o texto de "sem valor".
        Cartao(v.jornadas.titulo, v.jornadas.nota) {
            if (v.jornadas.lista.isEmpty()) Fraco(v.jornadas.vazio)
            else Row {
                Spacer(Modifier.weight(1f))
                Text(v.jornadas.conducao, Modifier.width(84.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(v.jornadas.repouso, Modifier.width(84.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            v.jornadas.lista.forEach { j ->
                Column(
                    if (j.atual) Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).padding(6.dp)
                    else Modifier.fillMaxWidth().padding(6.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(j.rotulo, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
                            Fraco(j.dia)
                        }
                        Text(j.conducao.ifEmpty { v.semValor }, Modifier.width(84.dp), style = MaterialTheme.typography.bodyLarge,
                            color = if (j.alargada) cores.conducao else MaterialTheme.colorScheme.onSurface)
                        // Um repouso ainda aberto fica atenuado.
                        Text(j.repouso.ifEmpty { v.semValor }, Modifier.width(84.dp), style = MaterialTheme.typography.bodyLarge,
                            color = if (j.reduzido) cores.conducao else if (j.aberto) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface)
                    }
                    if (j.nota.isNotEmpty()) Fraco(j.nota)
                }
            }
        }

        Bloco(v.conducao, cores, modelo, v.soLeitura)
        Bloco(v.repousos, cores, modelo, v.soLeitura)
        Bloco(v.compensacao, cores, modelo, v.soLeitura)

        v.trabalho?.let { Cartao { Medidor(it, cores) } }

        // As semanas: uma e duas semanas de condução.
        Cartao(v.semanas.titulo) {
            if (v.semanas.itens.isEmpty()) Fraco(v.semanas.vazio)
            v.semanas.itens.forEach { Medidor(it, cores) }
            if (v.semanas.fonte.isNotEmpty()) Fonte(v.semanas.fonte)
        }
    }
}

/** Um bloco: as linhas e, se houver pergunta semanal e o ecrã não for só de leitura, o sim e o não. */
@Composable
private fun Bloco(b: VistaSemana.Bloco, cores: CoresAtividades, modelo: SemanaModelo, soLeitura: Boolean) {
    Cartao(b.titulo, b.nota) {
        b.linhas.forEach { l ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(l.rotulo, style = MaterialTheme.typography.bodyLarge)
                    l.notas.forEach { Fraco(it) }
                }
                Leitura(l.valor, 22f, corDoNivel(l.classe, cores, MaterialTheme.colorScheme.onSurface))
            }
        }
        b.pergunta?.takeIf { !soLeitura }?.let { p ->
            Column(
                Modifier.fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), RoundedCornerShape(14.dp))
                    .padding(12.dp)
            ) {
                Text(p.texto, style = MaterialTheme.typography.bodyMedium)
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Botao({ modelo.responderSemanal(true) }) { Text(p.sim) }
                    BotaoSec({ modelo.responderSemanal(false) }) { Text(p.nao) }
                }
            }
        }
        if (b.fonte.isNotEmpty()) Fonte(b.fonte)
    }
}
