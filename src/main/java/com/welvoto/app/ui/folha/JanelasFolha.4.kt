package com.welvoto.app.ui.folha

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.welvoto.app.anexos.CaixaAnexos
import com.welvoto.app.anexos.Leitura
import com.welvoto.app.anexos.TextosAnexos
import com.welvoto.app.ui.BlocoAnexos
import com.welvoto.app.ui.Escolha
import com.welvoto.app.ui.despesas.Fraco
import com.welvoto.app.ui.despesas.pares
import org.json.JSONObject

/**
 * Conteúdo da janela de fecho: cabeçalho, escolha do modo, km (por camião ou um só total),
 * prévia, bloco de fotos, erro e o botão de apagar com confirmação.
 */
@Composable
private fun ColumnScope.ConteudoJanelaFecho(
    labels: JSONObject,
    campo: JSONObject,
    modo: MutableState<String>,
    camioes: List<Camiao>,
    traduzir: (String) -> String,
    totalKm: MutableState<String>,
    textos: TextosAnexos,
    caixa: CaixaAnexos,
    modelo: FolhaModelo,
    leitura: Leitura,
    confirmarApagar: MutableState<Boolean>,
    janela: JanelaFolha,
    aoFechar: () -> Unit,
    fimTocado: MutableState<Boolean>,
    fimLido: MutableState<Boolean>,
    previa: MutableState<String>,
    erro: MutableState<String?>,
) {
    Text(labels.getString("periodo"), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Fraco(labels.getString("nota"))
    // A null selection keeps the current mode instead of clearing it.
    Escolha(campo.getString("rotulo"), pares(campo.getJSONArray("opcoes")), modo.value) { modo.value = it ?: modo.value }
    // Only "conta_km" asks for each truck's plate and its start and end km; any other mode takes a
    // single total.
    if (modo.value == "conta_km") {
        camioes.forEachIndexed { i, c ->
            val oUltimo = i == camioes.lastIndex // só o último camião mostra o fim lido e marca o toque
            OutlinedTextField(c.matricula, { c.matricula = it }, label = { Text(traduzir("camiao")) },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
            CampoKm(traduzir("inicio"), c.inicio) { c.inicio = it }
            // Mexer no fim do último camião marca-o como tocado e deixa de o mostrar como lido.
            CampoKm(traduzir("fim"), c.fim, c.conhecida, lido = oUltimo && fimLido.value) {
                c.fim = it
                // Editing an earlier truck changes only its own end value; the touched and read
                // flags belong to the last truck alone.
                if (oUltimo) { fimTocado.value = true; fimLido.value = false }
            }
        }
    } else CampoKm(traduzir("total"), totalKm.value) { totalKm.value = it }
    if (previa.value.isNotEmpty()) Fraco(previa.value)
    BlocoAnexos(traduzir("foto"), textos, caixa, modelo.anexos, leitura)
    erro.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // The button is hidden when the "apagar" label is empty. The first tap only arms the
    // confirmation. The second tap deletes the closing for janela.fim, which must be non-null at
    // that point, cancels the attachment box and closes the window.
    if (labels.getString("apagar").isNotEmpty()) OutlinedButton(
        onClick = {
            if (!confirmarApagar.value) confirmarApagar.value = true
            else { modelo.apagarFecho(janela.fim!!); caixa.cancelar(); aoFechar() }
        },
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        modifier = Modifier.padding(top = 8.dp),
    ) {
        // The label follows the armed state, so after the first tap it shows the confirmation
        // text.
        Text(labels.getString(if (confirmarApagar.value) "apagarConfirmar" else "apagar"))
    }
}
