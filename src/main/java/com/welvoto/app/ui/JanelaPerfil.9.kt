package com.welvoto.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvoto.app.R

private val PAISES_COM_PACOTE = listOf("PT", "ES")

private val PAISES_UE = listOf(
    "PT", "ES",
    "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "FI", "FR", "GR", "HR", "HU",
    "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "RO", "SE", "SI", "SK",
)

/** Abre o endereço no navegador; falhas (ex. sem aplicação que o abra) são ignoradas. */
private fun abrirNoNavegador(contexto: Context, url: String) {
    runCatching { contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
private fun Seccao(texto: Int) {
    Text(
        stringResource(texto),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun Nota(texto: Int) {
    Text(
        stringResource(texto),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun CampoNumero(rotulo: Int, valor: String, aoMudar: (String) -> Unit) {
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
    val loc = LocalConfiguration.current.locales[0]
    // Keyed on the locale, so names are rebuilt when the system language changes. A country-only
    // locale yields just the country's display name.
    val nome = remember(loc) { { c: String -> java.util.Locale("", c).getDisplayCountry(loc) } }
    // Collator order follows the locale's rules for accents, not raw character codes.
    val colador = java.text.Collator.getInstance(loc)
    val outros = PAISES_UE
        .filter { it !in PAISES_COM_PACOTE }
        .sortedWith(remember(colador, nome) { Comparator { a, b -> colador.compare(nome(a), nome(b)) } })
    // The null code is the "choose" entry, meaning no country is selected yet.
    return listOf<Pair<String?, String>>(null to stringResource(R.string.perfil_escolhe)) +
        (PAISES_COM_PACOTE + outros).map { c -> c to nome(c) }
}

/** "500"/"1.5" → 500.0 / 1.5; vazio → null; inválido ou negativo → NaN (rejeitado). */
private fun numeroDe(texto: String): Double? {
    if (texto.isBlank()) return null
    // A comma is accepted as decimal separator, so "1,5" gives 1.5. Unparsable text returns NaN
    // instead of null, so the caller can tell an empty field from an invalid one.
    val n = texto.trim().replace(",", ".").toDoubleOrNull() ?: return Double.NaN
    // NaN also fails this test, so it stays NaN.
    return if (n >= 0.0) n else Double.NaN
}

/** Número inteiro sem casas decimais; caso contrário, o texto completo do número. */
private fun numeroParaTexto(n: Double): String = if (n % 1.0 == 0.0) n.toLong().toString() else n.toString()
