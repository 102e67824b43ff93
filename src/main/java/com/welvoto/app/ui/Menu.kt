/*
 * Defines the app's top-level sections, each pairing a route string with a string resource for its
 * label and a drawable for its icon; refrescarNoMenu matches these entries against the one held in
 * Visivel.menu.
 */
package com.welvoto.app.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.welvoto.app.R

/**
 * The 10 top-level sections of the app.
 */
enum class Menu(val rota: String, @StringRes val nome: Int, @DrawableRes val icone: Int) {
    /**
     * Agora is the starting value of Visivel.menu, so it counts as the visible section until
     * another entry is set.
     */
    Agora("agora", R.string.menu_agora, R.drawable.ic_agora),
    Semana("semana", R.string.menu_semana, R.drawable.ic_semana),
    Tempos("tempos", R.string.menu_tempos, R.drawable.ic_tempos),
    Viagem("viagem", R.string.menu_viagem, R.drawable.ic_viagem),
    Rota("rota", R.string.menu_rota, R.drawable.ic_rota),
    Despesas("despesas", R.string.menu_despesas, R.drawable.ic_despesas),
    Empresa("empresa", R.string.menu_empresa, R.drawable.ic_empresa),
    Compras("compras", R.string.menu_compras, R.drawable.ic_compras),
    Folha("folha", R.string.menu_folha, R.drawable.ic_folha),
    Documentos("documentos", R.string.menu_documentos, R.drawable.ic_documentos)
}
