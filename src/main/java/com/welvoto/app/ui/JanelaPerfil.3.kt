package com.welvoto.app.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvoto.app.BuildConfig
import com.welvoto.app.R
import com.welvoto.app.avisos.AvisosTempos
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.dados.Dados
import com.welvoto.app.dados.Perfil
import com.welvoto.app.gps.AvisoVelocidade

/**
 * Full-screen profile editor. comKm, comOrdenado and combinado decide which pay fields are shown
 * and validated. Every edit stays in local state until Guardar writes a copy of the initial
 * profile.
 */
@Composable
internal fun conteudoJanelaPerfil(
    aoFechar: () -> Unit,
    aoTacografo: () -> Unit,
    dados: Dados,
    inicial: Perfil,
    comKm: Boolean,
    comOrdenado: Boolean,
    combinado: Boolean,
    fonteKmProibido: String,
    avisos: AvisosTempos,
    velocidade: AvisoVelocidade,
    conta: ContaModelo,
) {
    val contexto = LocalContext.current
    // Estados locais: nenhuma alteração persiste até tocar em Guardar. Cada campo nasce do perfil.
    val preco = remember { mutableStateOf(inicial.precoPorKm.cents().let { if (it == 0L) "0.000" else it.porMilDeEuro() }) }
    // In the combined model this field edits ordenadoMensal, otherwise ordenado. It has no zero
    // placeholder, unlike the other amounts.
    val ordenado = remember { mutableStateOf(if (combinado) inicial.ordenadoMensal.cents().porMilDeEuro() else inicial.ordenado.cents().porMilDeEuro()) }
    // Amounts are shown with two decimals, and zero as "0.00".
    val viagem = remember { mutableStateOf(inicial.ordenadoViagem.cents().let { if (it == 0L) "0.00" else it.porEuros() }) }
    val fimSem = remember { mutableStateOf(inicial.ordenadoFimSem.cents().let { if (it == 0L) "0.00" else it.porEuros() }) }
    val feriado = remember { mutableStateOf(inicial.ordenadoFeriado.cents().let { if (it == 0L) "0.00" else it.porEuros() }) }
    val nome = remember { mutableStateOf(inicial.nome) }
    val residencia = remember { mutableStateOf(inicial.paisResidencia.ifEmpty { null }) }
    // An empty contract country starts as the residence country. Saving without touching it
    // therefore writes the residence into paisContrato.
    val contrato = remember { mutableStateOf(inicial.paisContrato.ifEmpty { inicial.paisResidencia.ifEmpty { null } }) }
    // Empty becomes null so the "choose" option is selected. A null model is saved as "ordenado".
    val modelo = remember { mutableStateOf(inicial.modeloPagamento.ifEmpty { null }) }
    // A null km mode is saved as "conta_km".
    val modoKm = remember { mutableStateOf(inicial.modoKm.ifEmpty { null }) }
    // A stored day outside 1..31 is shown clamped and written back clamped on save. For example, 0
    // becomes 1 and 40 becomes 31.
    val diaFecho = remember { mutableStateOf(inicial.diaFecho.coerceIn(1, 31)) }
    // Empty means automatic. It maps to the null option in idiomas and is saved back as an empty
    // string.
    val lingua = remember { mutableStateOf(inicial.linguaApp.ifEmpty { null }) }
    val tema = remember { mutableStateOf(inicial.tema.ifEmpty { "auto" }) }
    val guardarLocal = remember { mutableStateOf(inicial.guardarNoTelemovel) }
    val autonomo = remember { mutableStateOf(inicial.autonomo) }
    val transporte = remember { mutableStateOf(inicial.tipoTransporte.ifEmpty { "mercadorias" }) }
    val linhaCurta = remember { mutableStateOf(inicial.linhaCurta) }
    val viagemCompleta = remember { mutableStateOf(inicial.viagemCompleta) }
    // Resolved here because stringResource can only be called during composition, not inside
    // guardar().
    val textoGuardado = stringResource(R.string.perfil_guardado)
    val erro = remember { mutableStateOf<Int?>(null) }

    // The checks run in a fixed order, the first failure sets erro, and nothing is saved or
    // closed. erro is cleared first so a fixed field no longer shows an old message.
    fun guardar() {
        erro.value = null
        // A change of transport type is refused once the history holds trips. It is checked before
        // any number, so it is the error shown even when the fields are also invalid.
        if (transporte.value != inicial.tipoTransporte && dados.historicoTemViagens()) {
            erro.value = R.string.erro_transporte_imutavel
            return
        }
        val cents = preco.value.paraCentimos()
        if (comKm && cents == null) {
            erro.value = R.string.erro_preco
            return
        }
        val ord = ordenado.value.paraCentimos()
        if (comOrdenado && ord == null) {
            erro.value = R.string.erro_ordenado
            return
        }
        val vCents = viagem.value.paraCentimos()
        // All three combined amounts report the same message as the fixed pay.
        if (combinado && vCents == null) { erro.value = R.string.erro_ordenado; return }
        val fsCents = fimSem.value.paraCentimos()
        if (combinado && fsCents == null) { erro.value = R.string.erro_ordenado; return }
        val fdCents = feriado.value.paraCentimos()
        if (combinado && fdCents == null) { erro.value = R.string.erro_ordenado; return }
        // The price per km is parsed even when comKm is false. Text that parses is still saved,
        // and an empty or invalid field is saved as 0.
        val precAplicado = cents ?: 0L
        // When the fixed pay is not in use, the stored value is kept untouched. When it is in use,
        // the same value also feeds ordenadoMensal in the combined model.
        val ordAplicado = if (comOrdenado) (ord ?: 0L) else inicial.ordenado
        dados.guardarPerfil(
            inicial.copy(
                nome = nome.value,
                precoPorKm = precAplicado,
                ordenado = ordAplicado,
                ordenadoMensal = if (combinado) ordAplicado else inicial.ordenadoMensal,
                ordenadoViagem = if (combinado) (vCents ?: 0L) else inicial.ordenadoViagem,
                ordenadoFimSem = if (combinado) (fsCents ?: 0L) else inicial.ordenadoFimSem,
                ordenadoFeriado = if (combinado) (fdCents ?: 0L) else inicial.ordenadoFeriado,
                viagemCompleta = viagemCompleta.value,
                modoKm = modoKm.value ?: "conta_km",
                paisResidencia = residencia.value.orEmpty(),
                paisContrato = contrato.value.orEmpty(),
                modeloPagamento = modelo.value ?: "ordenado",
                diaFecho = diaFecho.value,
                linguaApp = lingua.value.orEmpty(),
                tema = tema.value,
                guardarNoTelemovel = guardarLocal.value,
                autonomo = autonomo.value,
                tipoTransporte = transporte.value,
                linhaCurta = linhaCurta.value,
            ),
        )
        // The screen closes before the toast. The toast uses the context and text captured during
        // composition.
        aoFechar()
        Toast.makeText(contexto, textoGuardado, Toast.LENGTH_SHORT).show()
    }

    Column(Modifier.fillMaxSize().systemBarsPadding().imePadding(), verticalArrangement = Arrangement.Top) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.perfil_titulo), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = aoFechar) {
                Text(stringResource(R.string.janela_fechar))
            }
            Botao(onClick = ::guardar) {
                Text(stringResource(R.string.janela_guardar))
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // 1. CONTA
            BlocoConta(conta)
            // 1b. O TEU PLANO
            BlocoPlano(conta)
            // 2. A TUA PESSOA
            OutlinedTextField(
                value = nome.value,
                onValueChange = { nome.value = it },
                label = { Text(stringResource(R.string.perfil_nome)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // 3. CONTRATO E TRANSPORTE
            Seccao(R.string.perfil_sec_contrato)
            val paises = opcoesDePaises()
            Escolha(stringResource(R.string.perfil_pais_residencia), paises, residencia.value) { residencia.value = it }
            Escolha(stringResource(R.string.perfil_pais_contrato), paises, contrato.value) { contrato.value = it }
            Nota(R.string.perfil_pais_contrato_nota)
            // Clearing the choice falls back to "mercadorias", so the type is never empty.
            Escolha(stringResource(R.string.perfil_tipo_transporte), listOf("mercadorias" to stringResource(R.string.transporte_mercadorias), "passageiros" to stringResource(R.string.transporte_passageiros)), transporte.value) { transporte.value = it ?: "mercadorias" }
            Nota(R.string.perfil_tipo_transporte_nota)
            // The short-line switch is only visible for passengers, but its value is saved
            // whatever the type.
            if (transporte.value == "passageiros") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.perfil_linha_curta), modifier = Modifier.weight(1f))
                    Comutador(linhaCurta.value) { linhaCurta.value = it }
                }
                Nota(R.string.perfil_linha_curta_nota)
            }
            // autónomo: texto e nota próprios fora de mercadorias
            val autonomoTexto = stringResource(if (transporte.value != "mercadorias") R.string.perfil_autonomo_passageiros else R.string.perfil_autonomo)
            val autonomoNota = if (transporte.value != "mercadorias") R.string.perfil_autonomo_nota_passageiros else R.string.perfil_autonomo_nota
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(autonomoTexto, modifier = Modifier.weight(1f))
                Comutador(autonomo.value) { autonomo.value = it }
            }
            Nota(autonomoNota)
            // 4. COMO TE PAGAM
            val opcoesModelo = listOf(
                null to stringResource(R.string.perfil_escolhe),
                "ordenado" to stringResource(R.string.pagamento_ordenado),
                "km" to stringResource(R.string.pagamento_km),
                "ordenado_km" to stringResource(R.string.pagamento_ordenado_km),
                "ordenado_viagens" to stringResource(R.string.pagamento_ordenado_viagens),
            )
            Escolha(stringResource(R.string.perfil_pagamento), opcoesModelo, modelo.value) { modelo.value = it }
            // This is only a notice. It does not block saving, and it is hidden for self-employed
            // drivers or when no source is given.
            if (fonteKmProibido.isNotEmpty() && comKm && !autonomo.value) {
                Text(stringResource(R.string.perfil_km_proibido, fonteKmProibido), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (comOrdenado) {
                CampoNumero(if (combinado) R.string.perfil_ordenado_combinado else R.string.perfil_ordenado, ordenado.value) { ordenado.value = it }
            }
            if (combinado) {
                CampoNumero(R.string.perfil_preco_viagem, viagem.value) { viagem.value = it }
                CampoNumero(R.string.perfil_preco_fim_semana, fimSem.value) { fimSem.value = it }
                CampoNumero(R.string.perfil_preco_feriado, feriado.value) { feriado.value = it }
                Nota(R.string.perfil_combinado_nota)
                val viagensConta = listOf("cada" to stringResource(R.string.perfil_viagem_conta_cada), "completa" to stringResource(R.string.perfil_viagem_conta_completa))
                // This holds the selected key and shadows the conta parameter inside this block
                // only.
                val conta = if (viagemCompleta.value) "completa" else "cada"
                Escolha(stringResource(R.string.perfil_viagem_conta), viagensConta, conta) {
                    viagemCompleta.value = it == "completa"
                }
                Nota(R.string.perfil_viagem_conta_nota)
            }
            if (comKm) {
                CampoNumero(R.string.perfil_preco_km, preco.value) { preco.value = it }
                val opcoesKm = listOf(
                    "conta_km" to stringResource(if (transporte.value != "mercadorias") R.string.modo_km_conta_km_passageiros else R.string.modo_km_conta_km),
                    "viagens" to stringResource(R.string.modo_km_viagens),
                )
                Escolha(stringResource(R.string.perfil_modo_km), opcoesKm, modoKm.value) { modoKm.value = it ?: "conta_km" }
                Nota(R.string.perfil_modo_km_nota)
            }
            // DIA DE FECHO — a que dia o mês fecha (31 = sempre o último).
            val dias = ((1..30).map { "$it" to "$it" } + ("31" to stringResource(R.string.perfil_ultimo_dia)))
            // Option "31" stands for the last day of the month, and a null choice also becomes 31.
            Escolha(stringResource(R.string.perfil_dia_fecho), dias, diaFecho.value.toString()) { diaFecho.value = it?.toInt() ?: 31 }
            Nota(R.string.perfil_dia_fecho_nota)
            Nota(R.string.perfil_validades_no_menu)
            // 5. A APP
            Seccao(R.string.perfil_sec_app)
            // Idioma: null = automático.
            val idiomas = listOf(null to stringResource(R.string.lingua_auto), "pt" to "Português", "es" to "Español", "nl" to "Nederlands", "fr" to "Français", "pl" to "Polski")
            Escolha(stringResource(R.string.perfil_lingua), idiomas, lingua.value) { lingua.value = it }
            Escolha(stringResource(R.string.perfil_tema), listOf("auto" to stringResource(R.string.tema_auto), "escuro" to stringResource(R.string.tema_escuro), "claro" to stringResource(R.string.tema_claro)), tema.value) { tema.value = it ?: "auto" }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.perfil_guardar_local), modifier = Modifier.weight(1f))
                Comutador(guardarLocal.value) { guardarLocal.value = it }
            }
            Nota(R.string.perfil_guardar_local_nota)
            BlocoAvisos(avisos)
            BlocoVelocidade(velocidade)
            // Só em builds DEBUG.
            if (BuildConfig.DEBUG) BotaoSec(aoTacografo) { Text(stringResource(R.string.tac_ir)) }
            // The error shows at the end of the scrolling column, below all fields.
            erro.value?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        }
    }
}
