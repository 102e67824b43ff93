package com.welvoto.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * Repete [atualizar] enquanto o ecrã corresponde a [menus] (um menu, ou vários):
 *  - uma vez ao aparecer; e depois a cada [cada] ms (30 s por omissão) se continuar
 *    visível e ainda nos mesmos menus;
 *  - de cada vez que o relógio dos dados ([versao]) muda, com um pequeno debounce
 *    para absorver rajadas de escrita.
 * As atualizações são colapsadas ([conflate]) — em execução mais uma pendente.
 * Só deixa de correr quando o menu deixa de estar visível ou muda de menu.
 */
fun ViewModel.refrescarNoMenu(versao: StateFlow<Int>, vararg menus: Menu, cada: Long = 30_000, atualizar: suspend () -> Unit) {
    // collectLatest cancels an in-progress refresh and the tick loop as soon as visibility turns
    // false. viewModelScope stops everything when the ViewModel is cleared.
    viewModelScope.launch {
        Visivel.menu
            .combine(Visivel.aFrente) { menu, frente -> frente && menu in menus }
            .distinctUntilChanged()
            .collectLatest { visivel ->
                if (!visivel) return@collectLatest
                // The timer restarts on each reappearance, so the first tick comes a full cada
                // after the immediate refresh.
                val ticks = flow { while (true) { delay(cada); emit(Unit) } }
                // drop(1) skips the StateFlow's current value, which would duplicate flowOf(Unit).
                // With versao at 5, only a change to 6 triggers.
                merge(flowOf(Unit), versao.drop(1).debounce(300).map { Unit }, ticks)
                    .conflate()
                    .collect { atualizar() }
            }
    }
}
