package com.welvoto.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.welvoto.app.R

// Password field whose trailing icon toggles between hidden and visible text.
@Composable
private fun CampoPalavraPasse(valor: String, aoMudar: (String) -> Unit, rotulo: String) {
    // Starts hidden. Plain remember keeps the toggle across recompositions, but it falls back to
    // hidden when the field leaves composition or the activity is recreated.
    var mostraPalavra by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = valor, onValueChange = aoMudar, modifier = Modifier.fillMaxWidth(), label = { Text(rotulo) }, singleLine = true,
        visualTransformation = if (mostraPalavra) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        trailingIcon = {
            IconButton(onClick = { mostraPalavra = !mostraPalavra }) {
                // The icon swaps with the state, but the content description is the same string in
                // both states, so accessibility services announce one label whether the text is
                // shown or hidden.
                Icon(painterResource(if (mostraPalavra) R.drawable.olho_fechado else R.drawable.olho), contentDescription = stringResource(R.string.conta_mostrar_palavra))
            }
        })
}
