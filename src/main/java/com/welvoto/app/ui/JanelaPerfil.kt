/*
 * Implements the profile editing screen and the account, plan, notice and speed blocks shown
 * inside it. JanelaPerfil takes a snapshot of the stored profile when it opens and copies each
 * field into saveable state, with numbers held as text. It then draws janelaPerfilConteudo in a
 * full-screen dialog. Tapping Guardar runs a GuardarPerfil, which calls guardar: that parses the
 * numbers, writes onto the current profile only the fields edited in this window, saves, closes
 * and switches the app language if it changed. The account, plan, notice and speed blocks read
 * their own models' flows, so they update while the window is open, independently of the profile
 * draft.
 */
package com.welvoto.app.ui

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.DateUtils
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvoto.app.BuildConfig
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.avisos.AvisosTempos
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.ModoConta
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.dados.Perfil
import com.welvoto.app.dados.TIPOS_PASSAGEIROS
import com.welvoto.app.gps.AvisoVelocidade
import java.text.DateFormat
import org.json.JSONObject

/**
 * Entry point of the profile window. It must stay in composition for as long as the window is
 * open, because the edit states and the opening snapshot it remembers are the only draft of the
 * profile. Closing through aoFechar discards the draft.
 */
@Composable
fun JanelaPerfil(
    conta: ContaModelo,
    dados: Dados,
    avisos: AvisosTempos,
    velocidade: AvisoVelocidade,
    aoFechar: () -> Unit,
    aoTacografo: () -> Unit = {},   // ir ler o tacógrafo
) {
    val contexto = LocalContext.current
    // Collected so that the initialisers below see the current profile, but each rememberSaveable
    // initialiser runs only once. Later changes to the stored profile do not refill fields that
    // are already on screen.
    val perfil by dados.perfil.collectAsState()
    // Snapshot taken once, when the window opens. guardar compares each field against this
    // baseline to decide whether the user touched it, so it must not be refreshed while the window
    // is open.
    val inicial = remember { dados.perfil.value }

    // Every field is kept with rememberSaveable, so a rotation or recreated activity keeps the
    // unsaved edits instead of reloading from the profile.
    val nome = rememberSaveable { mutableStateOf(perfil.nome) }
    val residencia = rememberSaveable { mutableStateOf(perfil.paisResidencia) }
    val contrato = rememberSaveable { mutableStateOf(perfil.paisContrato) }
    val modelo = rememberSaveable { mutableStateOf(perfil.modeloPagamento) }
    // Numeric fields are held as text so that a half-typed value such as "1," can stay on screen.
    // A missing value becomes "". A value of 500.0 shows as "500" via numeroParaTexto.
    val ordenado = rememberSaveable { mutableStateOf(perfil.ordenado?.let { numeroParaTexto(it) } ?: "") }
    val precoKm = rememberSaveable { mutableStateOf(perfil.precoKm?.let { numeroParaTexto(it) } ?: "") }
    val precoViagem = rememberSaveable { mutableStateOf(perfil.precoViagem?.let { numeroParaTexto(it) } ?: "") }
    val precoFimSemana = rememberSaveable { mutableStateOf(perfil.precoFimSemana?.let { numeroParaTexto(it) } ?: "") }
    val precoFeriado = rememberSaveable { mutableStateOf(perfil.precoFeriado?.let { numeroParaTexto(it) } ?: "") }
    val modoKm = rememberSaveable { mutableStateOf(perfil.modoKm) }
    val diaFecho = rememberSaveable { mutableStateOf(perfil.diaFecho) }
    val lingua = rememberSaveable { mutableStateOf(perfil.lingua) }
    val tema = rememberSaveable { mutableStateOf(perfil.tema) }
    val guardarLocal = rememberSaveable { mutableStateOf(perfil.guardarLocal) }
    val autonomo = rememberSaveable { mutableStateOf(perfil.autonomo) }
    val transporte = rememberSaveable {
        // The profile stores a specific transport type, but the screen only offers two keys. Any
        // type in TIPOS_PASSAGEIROS shows as "passageiros", and everything else, including null,
        // shows as "mercadorias".
        mutableStateOf(if (perfil.tipoTransporte in TIPOS_PASSAGEIROS) "passageiros" else "mercadorias")
    }
    // trabalha sobretudo em linha curta?
    val linhaCurta = rememberSaveable { mutableStateOf(perfil.linhaCurta) }
    // Only meaningful for the combined salary-plus-trips model. The window shows it as a choice
    // between "cada" (false) and "completa" (true).
    val viagemCompleta = rememberSaveable { mutableStateOf(perfil.viagemCompleta) }
    // Holds a string resource id for the error line at the bottom of the form. It is not saveable,
    // so it clears on recreation.
    val erro = remember { mutableStateOf<Int?>(null) }

    // The pay model decides which fields appear. "ordenado" shows salary only, "km" shows price
    // per km only, "ordenado_km" shows both, and "ordenado_viagens" shows salary plus the trip
    // prices. null, from the choose option, shows none of them.
    val combinado = modelo.value == "ordenado_viagens"
    val comOrdenado = modelo.value == "ordenado" ||
        modelo.value == "ordenado_km" || combinado
    val comKm = modelo.value == "km" || modelo.value == "ordenado_km"

    // Texto sobre os km proibidos no país de contrato, pedido ao motor de regras.
    val app = contexto.applicationContext as WelvotoApp
    // Starts empty, and the km notice at the pay section is hidden while it is empty.
    val fonteKmProibido = remember { mutableStateOf("") }
    val paisContrato = contrato.value
    // Keyed on the contract country, so the text is fetched again each time that choice changes. A
    // null country clears it, and any exception from the rules engine also leaves it empty.
    LaunchedEffect(paisContrato) {
        fonteKmProibido.value = if (paisContrato != null) {
            // The language passed is the stored profile language, or the device language when the
            // profile has none. The current time is passed with the country, so the engine answers
            // for the present moment.
            runCatching { app.regras.tc(perfil.lingua ?: linguaDoAparelho(), "kmProibido", arrayOf<Any?>(paisContrato, System.currentTimeMillis())) }.getOrNull().orEmpty()
        } else ""
    }

    // Resolved here during composition, because the save path runs in a click callback, where
    // stringResource cannot be called.
    val textoGuardado = stringResource(R.string.aviso_guardado)
    // Dismissing the dialog with back or an outside tap calls aoFechar, the same as Cancelar, so
    // nothing is saved.
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Passes the MutableState holders themselves, not their values. The content can then
            // edit them, and the save action reads whatever they hold at the moment of the tap.
            janelaPerfilConteudo(aoFechar, ordenado, precoKm, precoViagem, precoFimSemana, precoFeriado, dados, transporte, linhaCurta, nome, residencia, contrato, modelo, modoKm, diaFecho, lingua, tema, guardarLocal, autonomo, viagemCompleta, contexto, textoGuardado, inicial, erro, conta, comKm, comOrdenado, combinado, avisos, velocidade, aoTacografo, fonteKmProibido)
        }
    }
}

/**
 * Full-screen profile editor. comKm, comOrdenado and combinado decide which pay fields are shown.
 * Every edit stays in the states held by JanelaPerfil until Guardar writes them.
 */
@Composable
internal fun janelaPerfilConteudo(
    aoFechar: () -> Unit,
    ordenado: MutableState<String>,
    precoKm: MutableState<String>,
    precoViagem: MutableState<String>,
    precoFimSemana: MutableState<String>,
    precoFeriado: MutableState<String>,
    dados: Dados,
    transporte: MutableState<String>,
    linhaCurta: MutableState<Boolean>,
    nome: MutableState<String>,
    residencia: MutableState<String?>,
    contrato: MutableState<String?>,
    modelo: MutableState<String?>,
    modoKm: MutableState<String>,
    diaFecho: MutableState<Int>,
    lingua: MutableState<String?>,
    tema: MutableState<String>,
    guardarLocal: MutableState<Boolean>,
    autonomo: MutableState<Boolean>,
    viagemCompleta: MutableState<Boolean>,
    contexto: Context,
    textoGuardado: String,
    inicial: Perfil,
    erro: MutableState<Int?>,
    conta: ContaModelo,
    comKm: Boolean,
    comOrdenado: Boolean,
    combinado: Boolean,
    avisos: AvisosTempos,
    velocidade: AvisoVelocidade,
    aoTacografo: () -> Unit,
    fonteKmProibido: MutableState<String>,
) {
    // Guardar lê os campos no momento do toque.
    val guardar = GuardarPerfil(dados, inicial, contexto, textoGuardado, aoFechar, ordenado, precoKm, precoViagem, precoFimSemana, precoFeriado, erro, transporte, linhaCurta, nome, residencia, contrato, modelo, modoKm, diaFecho, lingua, tema, guardarLocal, autonomo, viagemCompleta)

    // systemBarsPadding keeps the header clear of the status and navigation bars that the dialog
    // draws under. imePadding shrinks the form when the keyboard opens, so the field being typed
    // into can scroll into view.
    Column(Modifier.fillMaxSize().systemBarsPadding().imePadding(), verticalArrangement = Arrangement.Top) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) pushes the Cancelar and Guardar buttons to the right edge of the header
            // row.
            Text(stringResource(R.string.perfil_titulo), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Cancel only closes the window. The draft states are discarded with it.
            TextButton(onClick = aoFechar) {
                Text(stringResource(R.string.janela_cancelar))
            }
            // guardar is a GuardarPerfil object used as the click lambda. If any number is
            // invalid, the window stays open with an error line.
            Botao(onClick = guardar) {
                Text(stringResource(R.string.janela_guardar))
            }
        }
        // Separates the fixed header from the scrolling form below it.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        // weight(1f) gives the scrolling form all the height left under the header, so the header
        // stays fixed while the form scrolls.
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
            // Built once and shared by both country pickers, so residence and contract offer the
            // same ordered list.
            val paises = opcoesDePaises()
            Escolha(stringResource(R.string.perfil_pais_residencia), paises, residencia.value) { residencia.value = it }
            Escolha(stringResource(R.string.perfil_pais_contrato), paises, contrato.value) { contrato.value = it }
            Nota(R.string.perfil_pais_contrato_nota)
            // The list has no null entry, but a null selection still falls back to "mercadorias".
            Escolha(stringResource(R.string.perfil_tipo_transporte), listOf("mercadorias" to stringResource(R.string.transporte_mercadorias), "passageiros" to stringResource(R.string.transporte_passageiros)), transporte.value) { transporte.value = it ?: "mercadorias" }
            Nota(R.string.perfil_tipo_transporte_nota)
            // The short-line switch appears only for passenger transport. Its value stays in the
            // draft when hidden, and guardar then saves false.
            if (transporte.value == "passageiros") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.perfil_linha_curta), modifier = Modifier.weight(1f))
                    Comutador(linhaCurta.value, { linhaCurta.value = it })
                }
                Nota(R.string.perfil_linha_curta_nota)
            }
            // autónomo: texto e nota próprios fora de mercadorias
            val autonomoTexto = stringResource(if (transporte.value != "mercadorias") R.string.perfil_autonomo_passageiros else R.string.perfil_autonomo)
            // Both the label and the note change with the transport type. Any value other than
            // "mercadorias" uses the passenger wording.
            val autonomoNota = if (transporte.value != "mercadorias") R.string.perfil_autonomo_nota_passageiros else R.string.perfil_autonomo_nota
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(autonomoTexto, modifier = Modifier.weight(1f))
                Comutador(autonomo.value, { autonomo.value = it })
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
            // Choosing the first option stores null, which hides every pay field below.
            Escolha(stringResource(R.string.perfil_pagamento), opcoesModelo, modelo.value) { modelo.value = it }
            // The engine's notice about forbidden km appears only when it returned text, the model
            // pays per km, and the driver is not self-employed.
            if (fonteKmProibido.value.isNotEmpty() && comKm && !autonomo.value) {
                Text(stringResource(R.string.perfil_km_proibido, fonteKmProibido.value), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (comOrdenado) {
                // The same salary field gets a different label when it is combined with trip
                // prices.
                CampoNumero(if (combinado) R.string.perfil_ordenado_combinado else R.string.perfil_ordenado, ordenado.value) { ordenado.value = it }
            }
            // The trip, weekend and holiday prices exist only for "ordenado_viagens". Values typed
            // in them are still parsed and checked on save even after switching to another model.
            if (combinado) {
                CampoNumero(R.string.perfil_preco_viagem, precoViagem.value) { precoViagem.value = it }
                CampoNumero(R.string.perfil_preco_fim_semana, precoFimSemana.value) { precoFimSemana.value = it }
                CampoNumero(R.string.perfil_preco_feriado, precoFeriado.value) { precoFeriado.value = it }
                Nota(R.string.perfil_combinado_nota)
                val viagensConta = listOf("cada" to stringResource(R.string.perfil_viagem_conta_cada), "completa" to stringResource(R.string.perfil_viagem_conta_completa))
                // Turns the boolean into the option key, so that Escolha can mark the current
                // choice. This local value hides the conta parameter inside this block.
                val conta = if (viagemCompleta.value) "completa" else "cada"
                Escolha(stringResource(R.string.perfil_viagem_conta), viagensConta, conta) {
                    // Any choice other than "completa", including null, is saved as false
                    // ("cada").
                    viagemCompleta.value = it == "completa"
                }
                Nota(R.string.perfil_viagem_conta_nota)
            }
            if (comKm) {
                // Shown for "km" and "ordenado_km", the two models that have comKm.
                CampoNumero(R.string.perfil_preco_km, precoKm.value) { precoKm.value = it }
                val opcoesKm = listOf(
                    "conta_km" to stringResource(if (transporte.value != "mercadorias") R.string.modo_km_conta_km_passageiros else R.string.modo_km_conta_km),
                    "viagens" to stringResource(R.string.modo_km_viagens),
                )
                // A null choice falls back to "conta_km". The "conta_km" label uses passenger
                // wording for any transport other than "mercadorias".
                Escolha(stringResource(R.string.perfil_modo_km), opcoesKm, modoKm.value) { modoKm.value = it ?: "conta_km" }
                Nota(R.string.perfil_modo_km_nota)
            }
            // DIA DE FECHO — a que dia o mês fecha (31 = sempre o último).
            val dias = ((1..30).map { "$it" to "$it" } + ("31" to stringResource(R.string.perfil_ultimo_dia)))
            // Days 1 to 30 appear as plain numbers, and 31 is labelled as the last day of the
            // month. The key is parsed back with toInt, and a null pick becomes 31.
            Escolha(stringResource(R.string.perfil_dia_fecho), dias, diaFecho.value.toString()) { diaFecho.value = it?.toInt() ?: 31 }
            Nota(R.string.perfil_dia_fecho_nota)
            Nota(R.string.perfil_validades_no_menu)
            // 5. A APP
            Seccao(R.string.perfil_sec_app)
            // Idioma: null = automático.
            val idiomas = listOf(null to stringResource(R.string.lingua_auto), "pt" to "Português", "es" to "Español", "nl" to "Nederlands", "fr" to "Français", "pl" to "Polski")
            // The language is only stored here. guardar applies it to the app after saving, and
            // null means follow the system.
            Escolha(stringResource(R.string.perfil_lingua), idiomas, lingua.value) { lingua.value = it }
            // Picking nothing falls back to "auto".
            Escolha(stringResource(R.string.perfil_tema), listOf("auto" to stringResource(R.string.tema_auto), "escuro" to stringResource(R.string.tema_escuro), "claro" to stringResource(R.string.tema_claro)), tema.value) { tema.value = it ?: "auto" }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.perfil_guardar_local), modifier = Modifier.weight(1f))
                Comutador(guardarLocal.value, { guardarLocal.value = it })
            }
            Nota(R.string.perfil_guardar_local_nota)
            // The notice block renders nothing until its texts are available.
            BlocoAvisos(avisos)
            // The speed block saves straight away through its own model. It is not part of the
            // Guardar draft.
            BlocoVelocidade(velocidade)
            // Só em builds DEBUG.
            if (BuildConfig.DEBUG) BotaoSec(aoTacografo) { Text(stringResource(R.string.tac_ir)) }
            // Shows the message set by guardar when a number is invalid. It sits at the end of the
            // form, below the other blocks.
            erro.value?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * Cada item só é gravado se a pessoa lhe alterou o valor enquanto a janela esteve aberta;
 * caso contrário fica o valor atual, mesmo que outra janela o tenha mexido entretanto.
 */
private fun <T> campoAGuardar(escrito: T, deAbertura: T, deAgora: T): T =
    if (escrito != deAbertura) escrito else deAgora

/**
 * Builds the profile to save from the draft states as they are at the moment of the tap. It first
 * parses and checks every numeric field. If all are valid, it merges the draft onto the latest
 * stored profile field by field, writes it, shows the saved toast, closes the window and applies a
 * changed language.
 */
private fun guardar(
    dados: Dados, inicial: Perfil, contexto: Context, textoGuardado: String, aoFechar: () -> Unit,
    ordenadoTexto: MutableState<String>,
    precoKmTexto: MutableState<String>,
    precoViagemTexto: MutableState<String>,
    precoFimSemanaTexto: MutableState<String>,
    precoFeriadoTexto: MutableState<String>,
    erro: MutableState<Int?>,
    transporte: MutableState<String>,
    linhaCurta: MutableState<Boolean>,
    nome: MutableState<String>,
    residencia: MutableState<String?>,
    contrato: MutableState<String?>,
    modelo: MutableState<String?>,
    modoKm: MutableState<String>,
    diaFecho: MutableState<Int>,
    lingua: MutableState<String?>,
    tema: MutableState<String>,
    guardarLocal: MutableState<Boolean>,
    autonomo: MutableState<Boolean>,
    viagemCompleta: MutableState<Boolean>
) {
    // Um valor NaN em qualquer campo numérico impede a gravação.
    val ordenado = numeroDe(ordenadoTexto.value)
    // A blank field parses to null, so saving with it blank clears that value, provided it
    // differed from the opening value.
    val precoKm = numeroDe(precoKmTexto.value)
    val precoViagem = numeroDe(precoViagemTexto.value)
    val precoFimSemana = numeroDe(precoFimSemanaTexto.value)
    val precoFeriado = numeroDe(precoFeriadoTexto.value)
    // The check covers all five numeric fields, including ones hidden by the chosen pay model. For
    // example, "abc" left in the trip price after switching to "km" still blocks saving.
    if (listOf(ordenado, precoKm, precoViagem, precoFimSemana, precoFeriado).any { it?.isNaN() == true }) {
        // The return leaves the window open with every field intact, so the user can correct the
        // value.
        erro.value = R.string.erro_obrigatorio
        return
    }
    // Só faz sentido à frente de passageiros; nos outros transportes não especifica tarifário.
    val atual = dados.perfil.value
    // Freight saves null. Passenger transport keeps the stored specific type, or
    // "passageiros_regular" when there is none.
    val tipoTransporteNovo = when {
        transporte.value != "passageiros" -> null
        else -> atual.tipoTransporte ?: "passageiros_regular"
    }
    // Forced to false for freight, whatever the hidden switch holds.
    val linhaCurtaNova = transporte.value == "passageiros" && linhaCurta.value

    // Grava só as regras em que houve uma alteração feita nesta janela; as restantes ficam
    // com o valor guardado no momento, por uma alteração feita entre o abrir e o guardar.
    val novo = atual.copy(
        nome = campoAGuardar(nome.value.trim(), inicial.nome.trim(), atual.nome),
        lingua = campoAGuardar(lingua.value, inicial.lingua, atual.lingua),
        tema = campoAGuardar(tema.value, inicial.tema, atual.tema),
        paisResidencia = campoAGuardar(residencia.value, inicial.paisResidencia, atual.paisResidencia),
        paisContrato = campoAGuardar(contrato.value, inicial.paisContrato, atual.paisContrato),
        modeloPagamento = campoAGuardar(modelo.value, inicial.modeloPagamento, atual.modeloPagamento),
        ordenado = campoAGuardar(ordenado, inicial.ordenado, atual.ordenado),
        precoKm = campoAGuardar(precoKm, inicial.precoKm, atual.precoKm),
        modoKm = campoAGuardar(modoKm.value, inicial.modoKm, atual.modoKm),
        diaFecho = campoAGuardar(diaFecho.value, inicial.diaFecho, atual.diaFecho),
        guardarLocal = campoAGuardar(guardarLocal.value, inicial.guardarLocal, atual.guardarLocal),
        autonomo = campoAGuardar(autonomo.value, inicial.autonomo, atual.autonomo),
        precoViagem = campoAGuardar(precoViagem, inicial.precoViagem, atual.precoViagem),
        precoFimSemana = campoAGuardar(precoFimSemana, inicial.precoFimSemana, atual.precoFimSemana),
        precoFeriado = campoAGuardar(precoFeriado, inicial.precoFeriado, atual.precoFeriado),
        tipoTransporte = campoAGuardar(tipoTransporteNovo, inicial.tipoTransporte, atual.tipoTransporte),
        linhaCurta = campoAGuardar(linhaCurtaNova, inicial.linhaCurta, atual.linhaCurta),
        viagemCompleta = campoAGuardar(viagemCompleta.value, inicial.viagemCompleta, atual.viagemCompleta))
    // The profile is written before the window closes, so anything that collects the profile sees
    // the new value.
    dados.guardarPerfil(novo)
    Toast.makeText(contexto, textoGuardado, Toast.LENGTH_SHORT).show()
    aoFechar()
    // Aplica a língua à aplicação se foi mudada; sem língua, segue a do sistema.
    if (novo.lingua != atual.lingua) {
        // An empty locale list makes the app follow the system language, and forLanguageTags
        // applies the chosen tag. This runs after the window has already been asked to close.
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(
            if (novo.lingua == null) androidx.core.os.LocaleListCompat.getEmptyLocaleList()
            else androidx.core.os.LocaleListCompat.forLanguageTags(novo.lingua))
    }
}

/**
 * A function object that holds the draft states and the save context. Using it as onClick means
 * each tap calls guardar with the states' current values, not values copied when the object was
 * built.
 */
internal class GuardarPerfil(
    private val dados: Dados,
    private val inicial: Perfil,
    private val contexto: Context,
    private val textoGuardado: String,
    private val aoFechar: () -> Unit,
    private val ordenado: MutableState<String>,
    private val precoKm: MutableState<String>,
    private val precoViagem: MutableState<String>,
    private val precoFimSemana: MutableState<String>,
    private val precoFeriado: MutableState<String>,
    private val erro: MutableState<Int?>,
    private val transporte: MutableState<String>,
    private val linhaCurta: MutableState<Boolean>,
    private val nome: MutableState<String>,
    private val residencia: MutableState<String?>,
    private val contrato: MutableState<String?>,
    private val modelo: MutableState<String?>,
    private val modoKm: MutableState<String>,
    private val diaFecho: MutableState<Int>,
    private val lingua: MutableState<String?>,
    private val tema: MutableState<String>,
    private val guardarLocal: MutableState<Boolean>,
    private val autonomo: MutableState<Boolean>,
    private val viagemCompleta: MutableState<Boolean>,
    ) : () -> Unit{
    /**
     * Forwards every held reference to guardar, in the order its parameters are declared.
     */
    override fun invoke() { guardar(
            dados,
            inicial,
            contexto,
            textoGuardado,
            aoFechar,
            ordenado,
            precoKm,
            precoViagem,
            precoFimSemana,
            precoFeriado,
            erro,
            transporte,
            linhaCurta,
            nome,
            residencia,
            contrato,
            modelo,
            modoKm,
            diaFecho,
            lingua,
            tema,
            guardarLocal,
            autonomo,
            viagemCompleta
        ) }
}

/** Fica em silêncio até haver textos para mostrar. */
@Composable
private fun BlocoAvisos(avisos: AvisosTempos) {
    // Both values are collected, so the switch and the extra lines redraw when the notice model
    // changes.
    val textos by avisos.textos.collectAsState()
    val ligados by avisos.ligados.collectAsState()
    // Returns before any other state is created. Until the texts exist, the block draws nothing.
    val t = textos ?: return

    // fica ligado quando o pedido de autorização foi recusado; null até à resposta, que assim redesenha o
    // interruptor também quando autorizou
    var semAutorizacao by remember { mutableStateOf<Boolean?>(null) }
    // Receives the system's answer to the notification permission request. Only a grant turns the
    // notices on.
    val pedir = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { deu ->
        semAutorizacao = !deu
        if (deu) {
            avisos.ligar(true)
        }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(t.titulo, modifier = Modifier.weight(1f))
        // o interruptor só liga quando o sistema também autorizou — não há aviso que chegue ao ecrã sem isso
        Comutador(ligados && avisos.podeNotificar(), { sim ->
            // sem permissão não há aviso que chegue ao ecrã — por isso só se liga depois de autorizar
            val permitir = sim && !avisos.podeNotificar() && Build.VERSION.SDK_INT >= 33
            // The runtime request is used only when turning on, without permission, on API 33 or
            // newer, where POST_NOTIFICATIONS is a runtime permission. Turning off, or any case
            // where permission already holds or the API is older, goes straight to ligar.
            if (permitir) {
                pedir.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                avisos.ligar(sim)
            }
        })
    }
    // The explanatory note is shown whether the switch is on or off.
    Text(t.nota, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

    // Appears only after an explicit refusal. It stays hidden while no answer has arrived (null).
    if (semAutorizacao == true) {
        Text(t.permissao, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
    }
    // Appears only when notices are on and permitted but exact alarms are not allowed, on API 31
    // or newer, where that separate permission exists.
    if (ligados && avisos.podeNotificar() && !avisos.podeExatos() && Build.VERSION.SDK_INT >= 31) {
        val contexto = LocalContext.current
        Text(t.exatos, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        // Opens the system screen for exact alarms, pointed at this package through a "package:"
        // URI.
        BotaoSec(onClick = {
            contexto.startActivity(
                Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${contexto.packageName}"),
                ),
            )
        }) {
            Text(t.autorizar)
        }
    }
}

@Composable
private fun BlocoVelocidade(v: AvisoVelocidade) {
    // Both come from the speed model, so a value saved through definirAutorizada flows back in as
    // autorizada.
    val ligado by v.ligado.collectAsState()
    // Keys the text state below, so the field restarts from the saved speed each time that speed
    // changes.
    val autorizada by v.autorizada.collectAsState()
    // O texto recomeça a partir da velocidade autorizada sempre que esta muda.
    var texto by remember(autorizada) { mutableStateOf(autorizada.toString()) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.velocidade_perfil), Modifier.weight(1f))
        // The switch writes directly through the model's ligar. It does not wait for the Guardar
        // button.
        Comutador(ligado, v::ligar)
    }
    Nota(R.string.velocidade_nota)
    // The speed field is hidden while the speed notice is off.
    if (ligado) {
        OutlinedTextField(
            value = texto,
            onValueChange = { novo ->
                // Só algarismos, e no máximo três.
                val s = novo.filter(Char::isDigit).take(3)
                texto = s
                // Valores abaixo de 30 ficam só no campo e não se gravam.
                s.toIntOrNull()?.let { n -> if (n >= 30) v.definirAutorizada(n) }
            },
            label = { Text(stringResource(R.string.velocidade_autorizada)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun BlocoConta(conta: ContaModelo) {
    // Drives the choice between the signed-in and signed-out layouts. A null session shows the
    // sign-in prompt.
    val sessao by conta.sessao.collectAsState()
    var aEntrar by remember { mutableStateOf(false) }
    var confirmarSaida by remember { mutableStateOf(false) }
    var mudarPalavra by remember { mutableStateOf(false) }
    // Holds the email shown in the delete confirmation. A non-null value opens that dialog.
    var apagarDe by remember { mutableStateOf<String?>(null) }
    // Set to true only after the account deletion succeeds. It opens the final dialog that wipes
    // local data.
    var apagada by remember { mutableStateOf(false) }
    val contexto = LocalContext.current

    Seccao(R.string.conta_titulo)
    val sessaoAtual = sessao
    // A local copy is needed to smart-cast the delegated state.
    if (sessaoAtual != null) {
        val app = LocalContext.current.applicationContext as WelvotoApp
        val sincronizacao = app.sincronizacao
        val estado by sincronizacao.estado.collectAsState()
        // formatSameDayTime shows only the time for a sync made earlier today, and the date
        // otherwise. With no sync yet, the "not yet" text is used instead.
        val ultima = estado.ultima?.let {
            stringResource(
                R.string.conta_ultima,
                DateUtils.formatSameDayTime(it, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT),
            )
        } ?: stringResource(R.string.conta_ainda_nao)
        // One line joins the signed-in email with either the syncing text or the last-sync text.
        Text(
            stringResource(R.string.conta_ligado, sessaoAtual.email) + " · " +
                if (estado.aSincronizar) stringResource(R.string.conta_a_sincronizar)
                else ultima,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The sync error note is hidden while a sync is running, so a retry in progress does not
        // show the previous error.
        if (estado.erro != null && !estado.aSincronizar) {
            Nota(R.string.conta_erro_sincronizar)
        }
        // Shown only when the sync state reports at least one refused item, with that count in the
        // text.
        if (estado.recusadas > 0) {
            Text(
                stringResource(R.string.conta_recusadas, estado.recusadas),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // remember keyed on the sync object keeps the same lambda across recompositions. The
            // button is disabled while a sync runs.
            BotaoSec(
                onClick = remember(sincronizacao) { { sincronizacao.agendar(0L) } },
                enabled = !estado.aSincronizar,
            ) {
                Text(stringResource(R.string.conta_sincronizar))
            }
            // Sign-out only opens a confirmation. It is disabled while the account model is
            // working.
            BotaoSec(
                onClick = { confirmarSaida = true },
                enabled = !conta.aTrabalhar,
            ) {
                Text(stringResource(R.string.conta_sair))
            }
        }
        // The shared account error is cleared before opening, so a message left by another dialog
        // does not show in the password dialog.
        TextButton(onClick = remember(conta) { { conta.limparErro(); mudarPalavra = true } }) {
            Text(stringResource(R.string.conta_mudar_palavra_passe))
        }
        // The email is captured when the button is tapped. The delete dialog then keeps showing
        // that address even if the session later changes.
        TextButton(onClick = remember(conta, sessaoAtual) {
            {
                conta.limparErro()
                apagarDe = sessaoAtual.email
            }
        }) {
            Text(stringResource(R.string.conta_apagar), color = MaterialTheme.colorScheme.error)
        }
    } else {
        // The signed-out layout shows only the reason for having an account and the sign-in
        // button.
        Nota(R.string.conta_porque)
        Botao(onClick = { aEntrar = true }) {
            Text(stringResource(R.string.conta_entrar))
        }
    }

    // Closing the window starts the account over, as the shell's recomecarConta does.
    if (aEntrar) JanelaConta(conta) { aEntrar = false; conta.recomecar() }
    // The password dialog closes itself through aoFechar after a successful change, or on cancel.
    if (mudarPalavra) JanelaPalavraPasse(conta) { mudarPalavra = false }
    // conta.sair runs only from the confirm button. Dismissing or cancelling just hides the
    // dialog.
    if (confirmarSaida) {
        AlertDialog(
            onDismissRequest = { confirmarSaida = false },
            title = { Text(stringResource(R.string.conta_sair)) },
            text = { Text(stringResource(R.string.conta_sair_texto)) },
            confirmButton = {
                Botao(
                    onClick = remember(conta) {
                        {
                            // The dialog is hidden right after calling sair. The session flow then
                            // switches the block to the signed-out layout.
                            conta.sair()
                            confirmarSaida = false
                        }
                    },
                ) {
                    Text(stringResource(R.string.conta_sair))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmarSaida = false }) {
                    Text(stringResource(R.string.janela_cancelar))
                }
            },
        )
    }
    // A local copy is needed so the nullable delegated state can be smart-cast inside the dialog.
    val email = apagarDe
    if (email != null) {
        // Enquanto a conta está a trabalhar, a janela não se fecha.
        AlertDialog(
            onDismissRequest = remember(conta) { { if (!conta.aTrabalhar) apagarDe = null } },
            title = { Text(stringResource(R.string.conta_apagar)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The email in the text is the one captured when Apagar was tapped.
                    Text(stringResource(R.string.conta_apagar_texto, email))
                    // Errors from the delete attempt appear inside the dialog. Each one is
                    // formatted with the minimum password length, as in the other account dialogs.
                    conta.erro?.let {
                        Text(
                            stringResource(it, Nuvem.MINIMO_PALAVRA_PASSE),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = remember(conta) {
                        {
                            // apagarDe and apagada change only inside the callback given to
                            // apagarConta, so the dialog stays open until that callback runs.
                            conta.apagarConta {
                                // Closing the delete dialog and opening the final one happen
                                // together, only after a successful deletion.
                                apagarDe = null
                                apagada = true
                            }
                        }
                    },
                    enabled = !conta.aTrabalhar,
                ) {
                    Text(
                        stringResource(R.string.conta_apagar_confirmar),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { apagarDe = null },
                    enabled = !conta.aTrabalhar,
                ) {
                    Text(stringResource(R.string.janela_cancelar))
                }
            },
        )
    }
    // Both the confirm button and dismissal run the same wipe, so this dialog cannot be left
    // without clearing the app's data.
    if (apagada) {
        // Limpa todos os dados locais da app, o que também a fecha.
        val apagar: () -> Unit = remember(contexto) {
            { contexto.getSystemService(ActivityManager::class.java).clearApplicationUserData() }
        }
        // This dialog has no dismiss button, only the confirm button that wipes.
        AlertDialog(
            onDismissRequest = apagar,
            title = { Text(stringResource(R.string.conta_apagada_titulo)) },
            text = { Text(stringResource(R.string.conta_apagada_texto)) },
            confirmButton = {
                Botao(onClick = apagar) {
                    Text(stringResource(R.string.conta_apagar_rasto))
                }
            },
        )
    }
}

@Composable
private fun BlocoPlano(conta: ContaModelo) {
    // The plan is shown only to a signed-in user. Without a session the block is empty.
    val sessao by conta.sessao.collectAsState()
    val s = sessao ?: return
    val contexto = LocalContext.current
    val app = contexto.applicationContext as WelvotoApp
    val lido by app.plano.lido.collectAsState()
    // Read once from the current profile value, not collected. A language change saved elsewhere
    // is picked up only on a later recomposition.
    val lingua = app.dados.perfil.value.lingua ?: linguaDoAparelho()
    // Keyed on the session id, so a different account starts again in the reading state.
    var aLer by remember(s.id) { mutableStateOf(true) }

    // Confirma o estado na primeira abertura.
    LaunchedEffect(s.id) {
        // Runs once per session id. The loading note switches to the error note only after this
        // call returns.
        app.plano.ler()
        aLer = false
    }

    // Lê sempre do tocador, atualizando quando a leitura de cima chega.
    var plano by remember(s.id) { mutableStateOf<JSONObject?>(null) }
    // Rerun whenever the session changes or the plan model publishes a new value.
    LaunchedEffect(s.id, lido) {
        // If the rules engine throws or returns text that is not JSON, plano becomes null and the
        // block shows a note instead.
        plano = runCatching {
            // The call passes an empty string, the current time and the plan model's value for
            // this language.
            JSONObject(app.regras.tc(lingua, "plano", arrayOf("", System.currentTimeMillis(), app.plano.conta(lingua))))
        }.getOrNull()
    }

    Seccao(R.string.planos_titulo)
    val r = plano
    // A missing "texto" or an empty one is treated the same as no plan at all.
    val texto = r?.optString("texto").orEmpty()
    if (r == null || texto.isEmpty()) {
        // Before the first read finishes the note says it is loading. After that, the same empty
        // result shows as an error.
        Nota(if (aLer) R.string.plano_a_ler else R.string.plano_erro)
        return
    }
    // The plan text is shown before the store check, so it appears even when payment actions are
    // hidden.
    Text(texto, style = MaterialTheme.typography.bodyMedium)
    // Na loja esta app não mostra nota nem botões de pagamento.
    if (app.plano.loja) return
    // An empty "nota" is treated as absent.
    val nota = r.optString("nota").takeIf(String::isNotEmpty)
    if (nota != null) {
        Text(
            r.getString("nota"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // Subscrição ativa sem data: não se mostra botão nenhum.
    val pago = r.optString("origem") == "subscricao"
    // A subscription with an "ate" value gets the manage button. Anything other than a
    // subscription gets the subscribe button. A subscription whose "ate" is null matches neither
    // branch and shows no button.
    when {
        pago && !r.isNull("ate") ->
            BotaoSec({ abrirNoNavegador(contexto, "https://app-site.example/gerir") }) {
                Text(stringResource(R.string.planos_gerir))
            }
        // The subscribe button takes its address from the plan's "url" field.
        !pago ->
            Botao({ acaoPlano(contexto, r) }) { Text(stringResource(R.string.subscrever)) }
    }
}

/** Subscrever: abre no navegador a página de subscrição que o motor indica em `url`. */
private fun acaoPlano(contexto: Context, r: JSONObject) = abrirNoNavegador(contexto, r.optString("url"))

/**
 * Countries placed at the top of the country list, in this order, ahead of the sorted rest.
 */
private val PAISES_COM_PACOTE = listOf("PT", "ES")

/**
 * Every country offered by the pickers. Those also in PAISES_COM_PACOTE are removed from the
 * sorted part, so none appears twice.
 */
private val PAISES_UE = listOf(
    "PT", "ES",
    "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "FI", "FR", "GR", "HR", "HU",
    "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "RO", "SE", "SI", "SK",
)

/** Abre o endereço no navegador; falhas (ex. sem aplicação que o abra) são ignoradas. */
private fun abrirNoNavegador(contexto: Context, url: String) {
    // A failure to start the activity is caught by runCatching, so the caller gets no result and
    // no crash.
    runCatching { contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
private fun Seccao(texto: Int) {
    // Section heading in the primary colour, with extra space above to separate it from the
    // previous group.
    Text(
        stringResource(texto),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun Nota(texto: Int) {
    // Small secondary-colour text placed under a field or switch.
    Text(
        stringResource(texto),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun CampoNumero(rotulo: Int, valor: String, aoMudar: (String) -> Unit) {
    // The decimal keyboard only suggests digits, so any text can still arrive. numeroDe checks it
    // on save.
    OutlinedTextField(
        value = valor, onValueChange = aoMudar, singleLine = true,
        label = { Text(stringResource(rotulo)) },
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
    )
}

/** Opções de país da UE, já ordenadas (países com pacote primeiro, depois
 *  o resto por nome local) e prontas a mostrar — o nome em cada idioma vem do próprio sistema. */
@Composable
private fun opcoesDePaises(): List<Pair<String?, String>> {
    // Uses the first configured locale for both the country names and their sort order.
    val loc = LocalConfiguration.current.locales[0]
    // Locale with an empty language and only a country code, so getDisplayCountry returns just the
    // country name in loc.
    val nome = remember(loc) { { c: String -> java.util.Locale("", c).getDisplayCountry(loc) } }
    // Collator gives a language-aware alphabetical order, so accented names sort where readers of
    // that language expect.
    val colador = java.text.Collator.getInstance(loc)
    val outros = PAISES_UE
        .filter { it !in PAISES_COM_PACOTE }
        .sortedWith(remember(colador, nome) { Comparator { a, b -> colador.compare(nome(a), nome(b)) } })
    // The result is the "choose" entry with a null key, then PT and ES, then the other EU codes
    // sorted by their localised names.
    return listOf<Pair<String?, String>>(null to stringResource(R.string.perfil_escolhe)) +
        (PAISES_COM_PACOTE + outros).map { c -> c to nome(c) }
}

/** "500"/"1.5" → 500.0 / 1.5; vazio → null; inválido ou negativo → NaN (rejeitado). */
private fun numeroDe(texto: String): Double? {
    // Blank input, including spaces only, means "no value", not an error.
    if (texto.isBlank()) return null
    // A comma becomes a decimal point, so "1,5" gives 1.5. Text that still does not parse, such as
    // "1.2.3", gives NaN.
    val n = texto.trim().replace(",", ".").toDoubleOrNull() ?: return Double.NaN
    // Negative numbers are rejected the same way as text that does not parse. For example, "-2"
    // gives NaN.
    return if (n >= 0.0) n else Double.NaN
}

/** Número inteiro sem casas decimais; caso contrário, o texto completo do número. */
private fun numeroParaTexto(n: Double): String = if (n % 1.0 == 0.0) n.toLong().toString() else n.toString()

/** A janela da conta: entrar, criar conta, mudar de modo ou repor a palavra-passe por código.
 *  O estado vive em [ContaModelo]; aqui só se desenha. */
@Composable
fun JanelaConta(conta: ContaModelo, aoFechar: () -> Unit) {
    // The mode, the address the code was sent to, and the error all live in the account model.
    // This dialog only reads them and writes the typed fields back.
    val modo = conta.modo
    val enviado = conta.enviadoPara
    val minimo = Nuvem.MINIMO_PALAVRA_PASSE
    AlertDialog(
        onDismissRequest = aoFechar,
        // À largura do ecrã (com margem), como a janela de exportar: os campos de texto dentro da
        // largura da plataforma não assentam.
        modifier = Modifier.padding(horizontal = 16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        confirmButton = {
            Row(
                Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // continuar receives aoFechar, so the model itself decides when the dialog closes.
                // The button is disabled while the model is working.
                Botao({ conta.continuar(aoFechar) }, enabled = !conta.aTrabalhar) {
                    Text(
                        stringResource(
                            when {
                                // The label follows the step: create account, send code (forgot
                                // mode before a code was sent), or enter for every other case.
                                modo == ModoConta.CRIAR -> R.string.conta_criar
                                modo == ModoConta.ESQUECI && enviado == null ->
                                    R.string.conta_enviar_codigo
                                else -> R.string.conta_entrar
                            }
                        )
                    )
                }
            }
        },
        dismissButton = { TextButton(onClick = aoFechar) { Text(stringResource(R.string.conta_fechar)) } },
        title = { Text(stringResource(R.string.conta_titulo)) },
        text = {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    stringResource(R.string.conta_porque),
                    style = MaterialTheme.typography.bodySmall,
                )
                // No modo «esqueci», enquanto o código não foi enviado, pede-se só o e-mail.
                if (modo == ModoConta.ESQUECI && enviado == null) {
                    // Extra explanation shown only in the first step of the forgot-password flow.
                    Text(
                        stringResource(R.string.conta_esqueci_texto),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The email field appears in every mode and step.
                OutlinedTextField(
                    value = conta.email,
                    onValueChange = {
                        conta.email = it
                        // Com o código já enviado, mudar o e-mail volta a pedir o código.
                        if (enviado != null) conta.reenviar()
                    },
                    label = { Text(stringResource(R.string.conta_email)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The code field and resend button appear only after a code was sent in the
                // forgot-password flow.
                if (modo == ModoConta.ESQUECI && enviado != null) {
                    Text(
                        stringResource(R.string.conta_codigo_enviado, enviado),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Keeps only digits and at most six. For example, "12a3456789" becomes
                    // "123456".
                    OutlinedTextField(
                        value = conta.codigo,
                        onValueChange = { novo ->
                            conta.codigo = novo.filter(Char::isDigit).take(6)
                        },
                        label = { Text(stringResource(R.string.conta_codigo)) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.NumberPassword,
                            imeAction = ImeAction.Next,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Lets the user ask for another code while the code field is shown.
                    TextButton(conta::reenviar) { Text(stringResource(R.string.conta_reenviar)) }
                }
                // The password field is hidden only during the forgot-password step before a code
                // is sent. Sign-in asks for the current password, and the other cases ask for a
                // new one of at least minimo characters.
                if (modo != ModoConta.ESQUECI || enviado != null) {
                    CampoPalavraPasse(
                        valor = conta.palavraPasse,
                        aoMudar = { conta.palavraPasse = it },
                        rotulo = if (modo == ModoConta.ENTRAR) stringResource(R.string.conta_palavra_passe)
                        else stringResource(R.string.conta_palavra_escolher, minimo),
                    )
                }
                // Error resources are formatted with the minimum length, so a message about
                // password length can show the number.
                conta.erro?.let {
                    Text(
                        stringResource(it, minimo),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Each mode offers links to the other modes. Sign-in links to both create and
                // forgot, and the other two modes link back to sign-in.
                when (modo) {
                    ModoConta.ENTRAR -> {
                        TextButton({ conta.mudarModo(ModoConta.CRIAR) }) {
                            Text(stringResource(R.string.conta_criar_pergunta))
                        }
                        TextButton({ conta.mudarModo(ModoConta.ESQUECI) }) {
                            Text(stringResource(R.string.conta_esqueci))
                        }
                    }
                    ModoConta.CRIAR ->
                        TextButton({ conta.mudarModo(ModoConta.ENTRAR) }) {
                            Text(stringResource(R.string.conta_ja_tenho_conta))
                        }
                    ModoConta.ESQUECI ->
                        TextButton({ conta.mudarModo(ModoConta.ENTRAR) }) {
                            Text(stringResource(R.string.conta_voltar_entrar))
                        }
                }
            }
        },
    )
}

// Dialog for choosing a new password; shows a toast and closes once the change succeeds.
@Composable
private fun JanelaPalavraPasse(conta: ContaModelo, aoFechar: () -> Unit) {
    // The new password lives only in this dialog's state, not in the account model.
    var nova by remember { mutableStateOf("") }
    val minimo = Nuvem.MINIMO_PALAVRA_PASSE
    // Resolved during composition, because the success callback that shows the toast cannot call
    // stringResource.
    val mudada = stringResource(R.string.conta_palavra_mudada)
    val contexto = LocalContext.current
    // Dismissing the dialog or pressing cancel closes it without changing the password.
    AlertDialog(
        onDismissRequest = aoFechar,
        // À largura do ecrã, como a janela da conta: o campo dentro da largura da plataforma não assenta.
        modifier = Modifier.padding(horizontal = 16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        confirmButton = {
            Botao(
                onClick = { conta.mudarPalavraPasse(nova) { Toast.makeText(contexto, mudada, Toast.LENGTH_SHORT).show(); aoFechar() } },
                enabled = !conta.aTrabalhar,
            ) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = { TextButton(onClick = aoFechar) { Text(stringResource(android.R.string.cancel)) } },
        title = { Text(stringResource(R.string.conta_mudar_palavra_passe)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                // Uses the same label as choosing a password at account creation, including the
                // minimum length.
                CampoPalavraPasse(valor = nova, aoMudar = { nova = it }, rotulo = stringResource(R.string.conta_palavra_escolher, minimo))
                // The account model's error is shown under the field, formatted with the minimum
                // length.
                conta.erro?.let { Text(stringResource(it, minimo), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}

// Password field whose trailing icon toggles between hidden and visible text.
@Composable
private fun CampoPalavraPasse(valor: String, aoMudar: (String) -> Unit, rotulo: String) {
    // Starts hidden each time the field enters composition. It is not saved across recreation.
    var mostraPalavra by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = valor, onValueChange = aoMudar, modifier = Modifier.fillMaxWidth(), label = { Text(rotulo) }, singleLine = true,
        visualTransformation = if (mostraPalavra) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        trailingIcon = {
            IconButton(onClick = { mostraPalavra = !mostraPalavra }) {
                // The icon shows the opposite state: a closed eye while the text is visible and an
                // open eye while it is hidden.
                Icon(painterResource(if (mostraPalavra) R.drawable.olho_fechado else R.drawable.olho), contentDescription = stringResource(R.string.conta_mostrar_palavra))
            }
        })
}
