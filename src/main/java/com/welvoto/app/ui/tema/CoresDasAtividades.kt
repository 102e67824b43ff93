package com.welvoto.app.ui.tema

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Tons para o fundo escuro. */
private val Escuro = CoresAtividades(
    conducao = Color(0xFFFFB547),    // âmbar
    trabalho = Color(0xFF7C8591),    // cinzento
    disponivel = Color(0xFF5B8CFF),  // azul
    descanso = Color(0xFF3DBE8B),    // verde
    vermelho = Color(0xFFFF6B6B),    // vermelho
)

/** Mesmos papéis em tons mais profundos para o fundo claro. */
private val Claro = CoresAtividades(
    conducao = Color(0xFFC27A0A),    // âmbar escurecido
    trabalho = Color(0xFF8A929C),    // cinzento
    disponivel = Color(0xFF3B6FD8),  // azul
    descanso = Color(0xFF23976A),    // verde
    vermelho = Color(0xFFC93434),    // vermelho
)

/**
 * Devolve o conjunto de cores de atividade adequado ao tema em uso: o "Escuro"
 * para fundos escuros, o "Claro" para claros. Detetado pela luminosidade da
 * cor de fundo do [MaterialTheme.colorScheme].
 */
@Composable
fun coresDasAtividades(): CoresAtividades {
    val fundo = MaterialTheme.colorScheme.background
    // Rec. 709 luma weights on the stored channels sum to 1, so the result stays within 0..1:
    // white gives 1.0, black gives 0.
    val luminancia = 0.2126f * fundo.red + 0.7152f * fundo.green + 0.0722f * fundo.blue
    // The comparison is strict, so a background of exactly 0.5 gets the Claro tones.
    return if (luminancia < 0.5f) Escuro else Claro
}
