package com.welvoto.app.ui.folha

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.welvoto.app.ui.Janela
import com.welvoto.app.ui.coresDoCampo
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.rotulo
import org.json.JSONObject

/*
 * Janela de início: pede a matrícula e a leitura de km, grava-as no modelo e fecha
 * quando a gravação corre bem; caso contrário mostra o erro devolvido.
 */
@Composable
private fun JanelaInicio(
    j: JSONObject,
    modelo: FolhaModelo,
    aoFechar: () -> Unit
) {
    val t = remember(j) { { chave: String -> rotulo(j, chave) } }
    // Keyed on j, so a new JSONObject resets the typed values and any error. getString throws if a
    // key is absent.
    var matricula by remember(j) { mutableStateOf(j.getString("matricula")) }
    var leitura by remember(j) { mutableStateOf(j.getString("leitura")) }
    var erro by remember(j) { mutableStateOf<String?>(null) }

    // guardarInicio reports null on success, which closes the window. Any other reply is shown as
    // the error and the window stays open with the values kept.
    Janela(
        titulo = j.getString("titulo"),
        labelCancelar = j.getString("cancelar"),
        labelConfirmar = j.getString("botao"),
        aoCancelar = aoFechar,
        aoConfirmar = {
            val campos = JSONObject().put("matricula", matricula).put("leitura", leitura)
            modelo.guardarInicio(campos) { resposta ->
                if (resposta == null) aoFechar() else erro = resposta
            }
        }
    ) {
        Fraco(j.getString("nota"))
        OutlinedTextField(
            value = matricula,
            onValueChange = { matricula = it },
            label = { Text(t("matricula")) },
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // Only editing the km reading clears the error; editing the plate leaves it showing.
        CampoKm(
            rotulo = t("leitura"), valor = leitura, nota = j.getString("sugestao"),
            aoMudar = { leitura = it; erro = null }
        )
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * An empty nota drops the supporting text. The number keyboard is only a hint, so typed text is
 * not filtered.
 */
@Composable
private fun CampoKm(rotulo: String, valor: String, nota: String = "", lido: Boolean = false, aoMudar: (String) -> Unit) =
    OutlinedTextField(
        value = valor, onValueChange = aoMudar, label = { Text(rotulo) },
        supportingText = if (nota.isEmpty()) null else ({ Text(nota) }),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        colors = coresDoCampo(lido)
    )
