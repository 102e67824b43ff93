package com.welvoto.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.welvoto.app.R
import com.welvoto.app.gps.AvisoVelocidade

/**
 * Speed section of the profile: a switch and, only while it is on, a field for the authorised
 * speed. The field keeps its own text, so a partial entry such as "3" on the way to "35" can be
 * shown without being saved.
 */
@Composable
private fun BlocoVelocidade(v: AvisoVelocidade) {
    val ligado by v.ligado.collectAsState()
    val autorizada by v.autorizada.collectAsState()
    // O texto recomeça a partir da velocidade autorizada sempre que esta muda.
    var texto by remember(autorizada) { mutableStateOf(autorizada.toString()) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.velocidade_perfil), Modifier.weight(1f))
        Comutador(ligado, v::ligar)
    }
    Nota(R.string.velocidade_nota)
    // While the switch is off the field is hidden, and this block leaves the authorised speed
    // untouched.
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
