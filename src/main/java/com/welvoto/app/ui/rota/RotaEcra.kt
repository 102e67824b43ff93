/*
 * Draws the route screen from a JSON view that the model holds in `vista`; each card reads
 * ready-made texts and flags from that view instead of working anything out. `RotaEcra` waits
 * until the view exists, then stacks the route card and the optional stop and ahead cards in one
 * scrolling column. It passes the shared maps label down so that every area row can open driving
 * directions. The route card switches on the "estado" field, and its buttons either call back to
 * the host or ask the model to recalculate. `FaixaDaEstrada` reads the same view on its own for
 * the "avisos" array and draws one coloured banner per alert.
 */
package com.welvoto.app.ui.rota

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvoto.app.R
import com.welvoto.app.ui.ACarregar
import com.welvoto.app.ui.Botao
import com.welvoto.app.ui.BotaoSec
import com.welvoto.app.ui.Cartao
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.Linha
import com.welvoto.app.ui.despesas.Tabela
import com.welvoto.app.ui.despesas.lista
import com.welvoto.app.ui.tema.Painel
import com.welvoto.app.ui.tema.coresDasAtividades

import org.json.JSONObject

/** Ligação de navegação de carro até ao ponto dado. */
private fun linkMaps(lat: Double, lng: Double): String =
    "https://www.google.com/maps/dir/?api=1&destination=$lat,$lng&travelmode=driving"

@Composable
fun RotaEcra(
    modelo: RotaModelo,
    aoNovaViagem: () -> Unit,
    aoEditarViagem: () -> Unit,
    aoConta: () -> Unit,
) {
    // While the model has no view yet, the loading indicator is shown and the function returns
    // early, so none of the keys below is read from a null object.
    val v = modelo.vista ?: run {
        ACarregar()
        return
    }
    val rolagem = rememberScrollState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rolagem).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CartaoRota(v, modelo, aoNovaViagem, aoEditarViagem, aoConta)
        // The "parar" and "frente" objects are optional and their cards are skipped when they are
        // absent. "mapsTexto" is read with `getString`, which throws when the key is missing, so
        // the view must carry it whenever either card is present.
        v.optJSONObject("parar")?.let { p -> CartaoParar(p, v.getString("mapsTexto")) }
        v.optJSONObject("frente")?.let { f -> CartaoFrente(f, v.getString("mapsTexto")) }
    }
}

/**
 * Shows either an empty state with one button or the full route. "sem_viagem" and "sem_conta"
 * share the "vazio" and "botao" keys but send the button to the new-trip callback or the account
 * callback. Any other "estado" value, including one not listed, falls through to the full route
 * view.
 */
@Composable
private fun CartaoRota(
    v: JSONObject, modelo: RotaModelo,
    aoNovaViagem: () -> Unit, aoEditarViagem: () -> Unit, aoConta: () -> Unit,
) {
    val abrir = LocalUriHandler.current
    Cartao(v.getString("titulo"), v.getString("pedida")) {
        when (v.getString("estado")) {
            "sem_viagem" -> { Fraco(v.getString("vazio")); Botao(aoNovaViagem) { Text(v.getString("botao")) } }
            "sem_conta" -> { Fraco(v.getString("vazio")); Botao(aoConta) { Text(v.getString("botao")) } }
            else -> {
                Text(v.getString("rota"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                val aPedir = v.getString("aPedir")
                // An empty "aPedir" means nothing is in progress. A non-empty one shows a 16dp
                // spinner beside the text.
                if (aPedir.isNotEmpty()) {
                    // A polite live region lets screen readers announce the progress text when it
                    // changes, without cutting off what they are already reading.
                    Row(Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Fraco(aPedir)
                    }
                }
                val erro = v.getString("erro")
                if (erro.isNotEmpty()) Aviso(erro, grave = false)
                // Unlike "erro", "semMapa" is read with `optString`, so the view may leave this
                // key out altogether.
                v.optString("semMapa").takeIf { it.isNotEmpty() }?.let { Aviso(it, grave = false) }
                // Every element of "linhas" must have "rotulo", "detalhe" and "valor", because
                // each one is read with `getString` and becomes a `Linha`.
                Tabela(v.getJSONArray("linhas").lista { Linha(it.getString("rotulo"), it.getString("detalhe"), it.getString("valor")) })
                v.getString("noMapa").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
                // `FlowRow` moves buttons to a new line when the card is too narrow. "editar" and
                // "entrar" appear only when their text is non-empty, while the recalculate button
                // is always shown and calls the model directly, not through a host callback.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    v.getString("editar").takeIf { it.isNotEmpty() }?.let {
                        Botao(aoEditarViagem) { Text(it) }
                    }
                    v.getString("entrar").takeIf { it.isNotEmpty() }?.let {
                        Botao(aoConta) { Text(it) }
                    }
                    BotaoSec({ modelo.recalcular() }) { Text(v.getString("recalcular")) }
                }
                // The top-level directions link appears only when the view carries a "maps"
                // object; that object must then hold both "lat" and "lng".
                v.optJSONObject("maps")?.let { m ->
                    Ligacao(v.getString("mapsTexto")) {
                        abrir.openUri(linkMaps(m.getDouble("lat"), m.getDouble("lng")))
                    }
                }
            }
        }
    }
}

/**
 * Each block shows its title and subtitle, then its areas as rows, then its own empty message.
 * After all blocks come the optional card-level "vazio", "equipa" and "nota" texts, and the source
 * line always comes last.
 */
@Composable
private fun CartaoParar(c: JSONObject, mapsTexto: String) {
    Cartao(c.getString("titulo")) {
        c.getJSONArray("blocos").lista { it }.forEach { bloco ->
            Column(Modifier.padding(top = 4.dp)) {
                Text(bloco.getString("titulo"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text(bloco.getString("sub"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            bloco.getJSONArray("areas").lista { it }.forEach { LinhaDaArea(it, mapsTexto) }
            bloco.getString("vazio").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        }
        c.getString("vazio").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        c.getString("equipa").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        c.getString("nota").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        Fonte(c.getString("fonte"))
    }
}

@Composable
private fun CartaoFrente(c: JSONObject, mapsTexto: String) {
    val abrir = LocalUriHandler.current
    Cartao(c.getString("titulo"), c.getString("sub")) {
        // "icone" is read with `optString`, so an alert without it falls to the `else` branch of
        // `iconeDoAviso` and gets the generic alert drawable.
        c.getJSONArray("avisos").lista { it }.forEach { Aviso(it.getString("texto"), it.getBoolean("grave"), it.optString("icone")) }
        c.getJSONArray("areas").lista { it }.forEach { LinhaDaArea(it, mapsTexto) }
        c.getString("vazio").takeIf { it.isNotEmpty() }?.let { Fraco(it) }
        Fraco(c.getString("nota"))
        // Crédito da fonte, com ligação à página de direitos do OpenStreetMap.
        val credito = c.getString("credito")
        Ligacao(credito, pequena = true) { abrir.openUri("https://www.openstreetmap.org/copyright") }
    }
}

/**
 * A tinted 36dp icon tile, a text column with weight 1 and the distance on the far right. The
 * weight lets the column take the space left over, which pushes the distance to the edge even when
 * the name is short.
 */
@Composable
private fun LinhaDaArea(a: JSONObject, mapsTexto: String) {
    val abrir = LocalUriHandler.current
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Box(
            Modifier.size(36.dp).clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // Only the exact value "bomba" picks `ic_bomba`; any other icon name shows
            // `ic_parque`. The null description marks the icon as decorative for accessibility
            // services.
            Icon(
                painterResource(if (a.getString("icone") == "bomba") R.drawable.ic_bomba else R.drawable.ic_parque),
                null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(a.getString("nome"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            a.getString("detalhe").takeIf { it.isNotEmpty() }?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // Every row has its own directions link, built from that area's "lat" and "lng", all
            // under the same shared label.
            Ligacao(mapsTexto, pequena = true) { abrir.openUri(linkMaps(a.getDouble("lat"), a.getDouble("lng"))) }
        }
        Spacer(Modifier.width(8.dp))
        Text(a.getString("dist"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Ícone do aviso conforme o nome recebido; alerta genérico por omissão. */
fun iconeDoAviso(nome: String?): Int = when (nome) {
    "subida" -> R.drawable.ic_subida
    "descida" -> R.drawable.ic_descida
    else -> R.drawable.ic_alerta
}

/**
 * A grave alert uses the `vermelho` colour and semibold text; any other uses the `conducao` colour
 * with normal weight. The empty default icon name falls through to `ic_alerta`.
 */
@Composable
private fun Aviso(texto: String, grave: Boolean, icone: String = "") {
    val cor = if (grave) coresDasAtividades().vermelho else coresDasAtividades().conducao
    Row(verticalAlignment = Alignment.Top) {
        Icon(
            painterResource(iconeDoAviso(icone)),
            null, modifier = Modifier.size(20.dp), tint = cor,
        )
        Spacer(Modifier.width(8.dp))
        Text(texto, fontWeight = if (grave) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium)
    }
}

/** Ligação de texto clicável, com margem vertical para o toque. */
@Composable
private fun Ligacao(texto: String, pequena: Boolean = false, aoTocar: () -> Unit) {
    // `clickable` comes before `padding`, so the 4dp vertical padding counts as part of the tap
    // area; swapping the two would shrink the target to the bare text.
    Text(
        texto,
        Modifier.clickable(onClick = aoTocar).padding(vertical = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        style = if (pequena) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Muted source line drawn at 80% of the `onSurfaceVariant` alpha with the smallest label style.
 */
@Composable
private fun Fonte(texto: String) {
    Text(
        texto,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Faixa de alertas da estrada, lida de [RotaModelo.vista]; não mostra nada quando não
 * há avisos.
 */
@Composable
fun FaixaDaEstrada(modelo: RotaModelo) {
    // A missing view or a missing "avisos" array both give an empty list through `orEmpty`, so no
    // banner is drawn while the screen is still loading.
    val avisos = modelo.vista?.optJSONArray("avisos")?.lista { it }.orEmpty()
    if (avisos.isEmpty()) return
    val cores = coresDasAtividades()
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            // Anunciado logo quando aparece, sem pedir ao leitor de ecrã que a procure.
            .semantics { liveRegion = LiveRegionMode.Assertive },
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Text colour follows the background's luminance. A light background above 0.2, such as
        // white at 1.0, gets `Painel.cores.tinta`, while one at 0.1 gets white text.
        avisos.forEach { a ->
            val corDeFundo = if (a.getBoolean("grave")) cores.vermelho else cores.conducao
            // Branco só sobre cor escura.
            val corDoTexto = if (corDeFundo.luminance() > 0.2f) Painel.cores.tinta else Color.White
            Row(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(corDeFundo)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The banner always uses `ic_alerta`, whatever the alert's "grave" flag or any
                // icon name it carries.
                Icon(painterResource(R.drawable.ic_alerta), null,
                    modifier = Modifier.size(22.dp), tint = corDoTexto)
                Spacer(Modifier.width(10.dp))
                Text(a.getString("texto"), color = corDoTexto, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall)
            }
        }
    }
}
