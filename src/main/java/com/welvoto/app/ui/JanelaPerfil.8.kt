package com.welvoto.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.linguaDoAparelho
import org.json.JSONObject

@Composable
private fun BlocoPlano(conta: ContaModelo) {
    val sessao by conta.sessao.collectAsState()
    // Without a session nothing is drawn, not even the section title.
    val s = sessao ?: return
    val contexto = LocalContext.current
    val app = contexto.applicationContext as WelvotoApp
    val lido by app.plano.lido.collectAsState()
    val lingua = app.dados.perfil.value.lingua ?: linguaDoAparelho()
    // Keyed by s.id, so a new session starts loading again.
    var aLer by remember(s.id) { mutableStateOf(true) }

    // Confirma o estado na primeira abertura.
    LaunchedEffect(s.id) {
        app.plano.ler()
        aLer = false
    }

    // Lê sempre do tocador, atualizando quando a leitura de cima chega.
    var plano by remember(s.id) { mutableStateOf<JSONObject?>(null) }
    // Reruns when lido changes, so each finished read rebuilds the plan from current data.
    LaunchedEffect(s.id, lido) {
        // Any failure in tc or in parsing yields null, which shows as loading until ler returns,
        // then as an error.
        plano = runCatching {
            JSONObject(app.regras.tc(lingua, "plano", arrayOf("", System.currentTimeMillis(), app.plano.conta(lingua))))
        }.getOrNull()
    }

    Seccao(R.string.planos_titulo)
    val r = plano
    val texto = r?.optString("texto").orEmpty()
    // An empty text counts the same as a failed read.
    if (r == null || texto.isEmpty()) {
        Nota(if (aLer) R.string.plano_a_ler else R.string.plano_erro)
        return
    }
    Text(texto, style = MaterialTheme.typography.bodyMedium)
    // Na loja esta app não mostra nota nem botões de pagamento.
    if (app.plano.loja) return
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
    when {
        // A paid plan shows the manage button only when "ate" is present and not JSON null.
        pago && !r.isNull("ate") ->
            BotaoSec({ abrirNoNavegador(contexto, "https://app-site.example/gerir") }) {
                Text(stringResource(R.string.plano_gerir))
            }
        // Any origin other than subscricao, including a missing one, offers subscribing.
        !pago ->
            Botao({ acaoPlano(contexto, r) }) { Text(stringResource(R.string.subscrever)) }
    }
}
