package com.welvoto.app.ui

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tracks which menu is on screen and whether the app is in the foreground.
 * Read by ViewModels.
 */
object Visivel {
    /**
     * With these defaults, Agora refreshers start running at launch.
     */
    val menu = MutableStateFlow(Menu.Agora)
    val aFrente = MutableStateFlow(true)
}
