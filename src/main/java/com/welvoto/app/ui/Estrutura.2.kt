package com.welvoto.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.navigation.NavBackStackEntry

import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.ContaModelo
import com.welvoto.app.conta.PapelNaDupla
import com.welvoto.app.dados.Perfil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reading value during composition subscribes the caller, so a back stack change recomposes it.
 */
private fun entradaAtual(entrada: State<NavBackStackEntry?>): NavBackStackEntry? = entrada.value

private fun perfilAtual(perfil: State<Perfil?>): Perfil? = perfil.value

private fun papelAtual(papel: State<PapelNaDupla?>): PapelNaDupla? = papel.value

private fun lerPerfilAberto(perfilAberto: MutableState<Boolean>): Boolean = perfilAberto.value

/**
 * Writing value recomposes every reader of this state. The other setters behave the same way.
 */
private fun definirPerfilAberto(perfilAberto: MutableState<Boolean>, z: Boolean) {
    perfilAberto.value = z
}

private fun lerGavetaAberta(gavetaAberta: MutableState<Boolean>): Boolean = gavetaAberta.value

private fun definirGavetaAberta(gavetaAberta: MutableState<Boolean>, z: Boolean) {
    gavetaAberta.value = z
}

/* Ao retomar, lança a tarefa da app no âmbito da Estrutura; cancela-a ao pausar ou descartar */
private fun pausarOuDescartar(
    ambitoEstrutura: CoroutineScope,
    app: WelvotoApp,
    lifecycleResumeEffect: LifecycleResumePauseEffectScope,
): LifecyclePauseOrDisposeEffectResult {
    // The Job is kept so that the matching pause or dispose cancels exactly this run. Every resume
    // starts a new one.
    val j = ambitoEstrutura.launch { app.ajustarEstrutura() }
    // Cancellation is requested on pause as well as dispose, so ajustarEstrutura is not left
    // running after the screen pauses.
    return lifecycleResumeEffect.onPauseOrDispose { j.cancel() }
}

private fun lerTacografoAberto(tacografoAberto: MutableState<Boolean>): Boolean =
    tacografoAberto.value

private fun definirTacografoAberto(tacografoAberto: MutableState<Boolean>, z: Boolean) {
    tacografoAberto.value = z
}

private fun lerContaAberta(contaAberta: MutableState<Boolean>): Boolean = contaAberta.value

private fun definirContaAberta(contaAberta: MutableState<Boolean>, z: Boolean) {
    contaAberta.value = z
}

/* Fecha o painel da conta e recomeça a conta */
private fun recomecarConta(conta: ContaModelo, contaAberta: MutableState<Boolean>) {
    // The flag is cleared before recomecar runs, so the panel stays closed even if recomecar
    // throws.
    contaAberta.value = false
    conta.recomecar()
}
