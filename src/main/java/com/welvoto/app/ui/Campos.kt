/*
 * Two read-only Material 3 form fields whose value lives with the caller, which must pass each
 * reported change back in. Escolha shows a dropdown of code/label pairs and reports the chosen
 * code, which may be null. CampoDataHora shows an epoch-millisecond instant in the device's zone
 * and locale. Tapping it opens a date dialog, then a time dialog, and reports the combined
 * instant.
 */
package com.welvoto.app.ui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Escolha(rotulo: String, opcoes: List<Pair<String?, String>>, valor: String?, aoEscolher: (String?) -> Unit) {
    var aberto by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(aberto, { aberto = it }) {
        // The field shows the label of the first pair whose code equals valor, so a null valor
        // matches a pair with a null code. If nothing matches, the field is empty.
        OutlinedTextField(
            value = opcoes.firstOrNull { it.first == valor }?.second ?: "",
            onValueChange = {}, readOnly = true, label = { Text(rotulo) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(aberto) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable))
        ExposedDropdownMenu(aberto, { aberto = false }) {
            // Each item reports its own code and then closes the menu.
            opcoes.forEach { (cod, nome) ->
                DropdownMenuItem(text = { Text(nome) }, onClick = { aoEscolher(cod); aberto = false })
            }
        }
    }
}

/** Campo que abre dialogo nativo de data e depois de hora (toque).
 *  [ativo]=false desabilita. [textoFixo] sobrepoe o valor exibido. */
@SuppressLint("NewApi")
@Composable
fun CampoDataHora(rotulo: String, valor: Long?, aoMudar: (Long) -> Unit, ativo: Boolean = true, textoFixo: String? = null) {
    val contexto = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    val zona = ZoneId.systemDefault()
    // The formatter is rebuilt only when the locale changes. It yields an abbreviated weekday,
    // day/month, two spaces, then 24-hour time.
    val formato = remember(locale) { DateTimeFormatter.ofPattern("EEE dd/MM  HH:mm", locale) }
    val fonte = remember { MutableInteractionSource() }
    // The dialogs always answer to the latest aoMudar, even when valor and ativo stay the same.
    val aoMudarAgora by rememberUpdatedState(aoMudar)
    // Keying on valor and ativo restarts the collector, so a tap reads the current value and
    // enabled flag. Only Release opens the dialogs, so one tap opens them once.
    LaunchedEffect(fonte, valor, ativo) {
        fonte.interactions.collect { interacao ->
            if (interacao is PressInteraction.Release && ativo) {
                // With no value yet, both dialogs start at the current date and time.
                val atual = Instant.ofEpochMilli(valor ?: System.currentTimeMillis()).atZone(zona)
                // DatePickerDialog months count from zero, so March goes in as 2 and comes back as
                // 2, which is stored as 3. Seconds and nanoseconds are cleared, and the time
                // dialog uses 24-hour mode.
                DatePickerDialog(contexto, { _, ano, mes, dia ->
                    TimePickerDialog(contexto, { _, hora, minuto ->
                        aoMudarAgora(atual.withYear(ano).withMonth(mes + 1).withDayOfMonth(dia)
                            .withHour(hora).withMinute(minuto).withSecond(0).withNano(0).toInstant().toEpochMilli())
                    }, atual.hour, atual.minute, true).show()
                }, atual.year, atual.monthValue - 1, atual.dayOfMonth).show()
            }
        }
    }
    // textoFixo, when set, replaces the formatted value. A null valor with no textoFixo shows an
    // empty field.
    OutlinedTextField(
        value = textoFixo ?: valor?.let { Instant.ofEpochMilli(it).atZone(zona).format(formato) }.orEmpty(),
        onValueChange = {}, readOnly = true, enabled = ativo, label = { Text(rotulo) },
        interactionSource = fonte, modifier = Modifier.fillMaxWidth())
}
