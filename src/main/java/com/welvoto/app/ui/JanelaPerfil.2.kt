package com.welvoto.app.ui

import android.content.Context
import android.widget.Toast
import com.welvoto.app.R
import com.welvoto.app.dados.Dados
import com.welvoto.app.dados.Perfil

/**
 * Cada item só é gravado se a pessoa lhe alterou o valor enquanto a janela esteve aberta;
 * caso contrário fica o valor atual, mesmo que outra janela o tenha mexido entretanto.
 */
private fun <T> campoAGuardar(escrito: T, deAbertura: T, deAgora: T): T =
    if (escrito != deAbertura) escrito else deAgora

private fun guardar(
    dados: Dados, inicial: Perfil, contexto: Context, textoGuardado: String, aoFechar: () -> Unit,
    ordenadoDelegate: androidx.compose.runtime.MutableState<String>,
    precoKmDelegate: androidx.compose.runtime.MutableState<String>,
    precoViagemDelegate: androidx.compose.runtime.MutableState<String>,
    precoFimSemanaDelegate: androidx.compose.runtime.MutableState<String>,
    precoFeriadoDelegate: androidx.compose.runtime.MutableState<String>,
    erroDelegate: androidx.compose.runtime.MutableState<Int?>,
    transporteDelegate: androidx.compose.runtime.MutableState<String>,
    linhaCurtaDelegate: androidx.compose.runtime.MutableState<Boolean>,
    nomeDelegate: androidx.compose.runtime.MutableState<String>,
    residenciaDelegate: androidx.compose.runtime.MutableState<String>,
    contratoDelegate: androidx.compose.runtime.MutableState<String>,
    modeloDelegate: androidx.compose.runtime.MutableState<String>,
    modoKmDelegate: androidx.compose.runtime.MutableState<String>,
    diaFechoDelegate: androidx.compose.runtime.MutableState<Int>,
    linguaDelegate: androidx.compose.runtime.MutableState<String>,
    temaDelegate: androidx.compose.runtime.MutableState<String?>,
    guardarLocalDelegate: androidx.compose.runtime.MutableState<Boolean>,
    autonomoDelegate: androidx.compose.runtime.MutableState<Boolean>,
    viagemCompletaDelegate: androidx.compose.runtime.MutableState<Boolean>
) {
    // Um valor NaN em qualquer campo numérico impede a gravação.
    val ordenado = numeroDe(ordenadoDelegate.value)
    val precoKm = numeroDe(precoKmDelegate.value)
    val precoViagem = numeroDe(precoViagemDelegate.value)
    val precoFimSemana = numeroDe(precoFimSemanaDelegate.value)
    val precoFeriado = numeroDe(precoFeriadoDelegate.value)
    // Only NaN blocks saving; a null from numeroDe passes and is stored as null. On failure the
    // error is set and the window stays open with nothing saved.
    if (listOf(ordenado, precoKm, precoViagem, precoFimSemana, precoFeriado).any { it?.isNaN() == true }) {
        erroDelegate.value = R.string.erro_obrigatorio
        return
    }
    // Só faz sentido à frente de passageiros; nos outros transportes não especifica tarifário.
    val atual = dados.perfil.value
    // For passageiros, the current stored tariff is kept, or passageiros_regular if there is none.
    // Any other transport clears it to null.
    val tipoTransporteNovo = when {
        transporteDelegate.value != "passageiros" -> null
        else -> atual.tipoTransporte ?: "passageiros_regular"
    }
    // Forced to false outside passageiros, even if the box is still ticked.
    val linhaCurtaNova = transporteDelegate.value == "passageiros" && linhaCurtaDelegate.value

    // Grava só as regras em que houve uma alteração feita nesta janela; as restantes ficam
    // com o valor guardado no momento, por uma alteração feita entre o abrir e o guardar.
    val novo = atual.copy(
        nome = campoAGuardar(nomeDelegate.value.trim(), inicial.nome.trim(), atual.nome),
        lingua = campoAGuardar(linguaDelegate.value, inicial.lingua, atual.lingua),
        tema = campoAGuardar(temaDelegate.value, inicial.tema, atual.tema),
        paisResidencia = campoAGuardar(residenciaDelegate.value, inicial.paisResidencia, atual.paisResidencia),
        paisContrato = campoAGuardar(contratoDelegate.value, inicial.paisContrato, atual.paisContrato),
        modeloPagamento = campoAGuardar(modeloDelegate.value, inicial.modeloPagamento, atual.modeloPagamento),
        ordenado = campoAGuardar(ordenado, inicial.ordenado, atual.ordenado),
        precoKm = campoAGuardar(precoKm, inicial.precoKm, atual.precoKm),
        modoKm = campoAGuardar(modoKmDelegate.value, inicial.modoKm, atual.modoKm),
        diaFecho = campoAGuardar(diaFechoDelegate.value, inicial.diaFecho, atual.diaFecho),
        guardarLocal = campoAGuardar(guardarLocalDelegate.value, inicial.guardarLocal, atual.guardarLocal),
        autonomo = campoAGuardar(autonomoDelegate.value, inicial.autonomo, atual.autonomo),
        precoViagem = campoAGuardar(precoViagem, inicial.precoViagem, atual.precoViagem),
        precoFimSemana = campoAGuardar(precoFimSemana, inicial.precoFimSemana, atual.precoFimSemana),
        precoFeriado = campoAGuardar(precoFeriado, inicial.precoFeriado, atual.precoFeriado),
        tipoTransporte = campoAGuardar(tipoTransporteNovo, inicial.tipoTransporte, atual.tipoTransporte),
        linhaCurta = campoAGuardar(linhaCurtaNova, inicial.linhaCurta, atual.linhaCurta),
        viagemCompleta = campoAGuardar(viagemCompletaDelegate.value, inicial.viagemCompleta, atual.viagemCompleta))
    // The profile is saved before the toast and before the window closes, so a blocked save never
    // shows the confirmation.
    dados.guardarPerfil(novo)
    Toast.makeText(contexto, textoGuardado, Toast.LENGTH_SHORT).show()
    aoFechar()
    // Aplica a língua à aplicação se foi mudada; sem língua, segue a do sistema.
    if (novo.lingua != atual.lingua) {
        // Runs after the save and close because changing the application locales can recreate the
        // activity. The language is compared with the current stored value, not with the one at
        // opening.
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(
            if (novo.lingua == null) androidx.core.os.LocaleListCompat.getEmptyLocaleList()
            else androidx.core.os.LocaleListCompat.forLanguageTags(novo.lingua))
    }
}
