package com.welvoto.app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.avisos.AvisosTempos
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.dados.Dados
import com.welvoto.app.dados.TIPOS_PASSAGEIROS
import com.welvoto.app.gps.AvisoVelocidade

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
    val perfil by dados.perfil.collectAsState()
    // Snapshot taken once when the dialog first composes; later emissions of dados.perfil never
    // change it.
    val inicial = remember { dados.perfil.value }

    // Fields are seeded from the profile only on first composition and survive recreation, so
    // later profile updates never overwrite what the user is typing.
    val nome = rememberSaveable { mutableStateOf(perfil.nome) }
    val residencia = rememberSaveable { mutableStateOf(perfil.paisResidencia) }
    val contrato = rememberSaveable { mutableStateOf(perfil.paisContrato) }
    val modelo = rememberSaveable { mutableStateOf(perfil.modeloPagamento) }
    // A null amount shows as an empty field.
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
        // Any type outside TIPOS_PASSAGEIROS, null included, is treated as "mercadorias".
        mutableStateOf(if (perfil.tipoTransporte in TIPOS_PASSAGEIROS) "passageiros" else "mercadorias")
    }
    // trabalha sobretudo em linha curta?
    val linhaCurta = rememberSaveable { mutableStateOf(perfil.linhaCurta) }
    val viagemCompleta = rememberSaveable { mutableStateOf(perfil.viagemCompleta) }
    // Plain remember, so an error message is dropped on recreation.
    val erro = remember { mutableStateOf<String?>(null) }

    // "ordenado_viagens" counts as a salary model, and "ordenado_km" enables both salary and km.
    val combinado = modelo.value == "ordenado_viagens"
    val comOrdenado = modelo.value == "ordenado" ||
        modelo.value == "ordenado_km" || combinado
    val comKm = modelo.value == "km" || modelo.value == "ordenado_km"

    // Texto sobre os km proibidos no país de contrato, pedido ao motor de regras.
    val app = contexto.applicationContext as WelvotoApp
    val fonteKmProibido = remember { mutableStateOf("") }
    val paisCafel = contrato.value
    // Keyed on the contract country, so changing it cancels the pending lookup and starts a new
    // one.
    LaunchedEffect(paisCafel) {
        fonteKmProibido.value = if (paisCafel != null) {
            // The language comes from the stored profile or the device, not the field being
            // edited. Any failure or null result leaves the text empty.
            runCatching { app.regras.tc(perfil.lingua ?: linguaDoAparelho(), "kmProibido", arrayOf<Any?>(paisCafel, System.currentTimeMillis())) }.getOrNull().orEmpty()
        } else ""
    }

    // Resolved during composition so non-composable handlers inside can use the text.
    val textoGuardado = stringResource(R.string.aviso_guardado)
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // With the platform width disabled, this makes the dialog full-screen.
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            janelaPerfilConteudo(aoFechar, ordenado, precoKm, precoViagem, precoFimSemana, precoFeriado, dados, transporte, linhaCurta, nome, residencia, contrato, modelo, modoKm, diaFecho, lingua, tema, guardarLocal, autonomo, viagemCompleta, contexto, textoGuardado, inicial, erro, conta, comKm, comOrdenado, combinado, avisos, velocidade, aoTacografo, fonteKmProibido)
        }
    }
}

/** Países com pacote de regras próprio. */
private val PAISES_COM_PACOTE = listOf("PT", "ES")
// os países da UE
private val PAISES_UE = listOf("PT", "ES", "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "FI", "FR", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "RO", "SE", "SI", "SK")

/**
 * 12.0 gives "12" and 12.5 gives "12.5".
 */
private fun numeroParaTexto(n: Double): String =
    if (n == n.toLong().toDouble()) n.toLong().toString() else n.toString()
