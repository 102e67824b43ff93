package com.welvoto.app.ui.empresa

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

// Abre o seletor de datas quando o toque no campo é solto; sem data, parte do dia de hoje
private class SeletorDataInteracao(
    private val dia: LocalDate?,
    private val contexto: Context,
    private val aoMudar: (String) -> Unit,
) : FlowCollector<Interaction> {

    override suspend fun emit(value: Interaction) {
        // Only a release opens the dialog, so a cancelled press opens nothing.
        if (value !is PressInteraction.Release) return
        val atual = dia ?: LocalDate.now()
        // DatePickerDialog months run 0 to 11: mes 2 becomes March via +1, and toString gives ISO
        // yyyy-MM-dd.
        DatePickerDialog(
            contexto,
            { _, ano, mes, diaDoMes -> aoMudar(LocalDate.of(ano, mes + 1, diaDoMes).toString()) },
            atual.year,
            atual.monthValue - 1,
            atual.dayOfMonth,
        ).show()
    }
}
