package com.welvoto.app.conta

import java.util.Locale

/**
 * Accepts exactly one @, no whitespace anywhere, and at least one dot after the @.
 */
internal val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/** O idioma do aparelho, reduzido às línguas suportadas; por omissão, português. */
fun linguaDoAparelho(): String = when (Locale.getDefault().language) {
    "es", "ca", "gl", "eu" -> "es"
    "fr" -> "fr"
    "nl" -> "nl"
    "pl" -> "pl"
    else -> "pt"
}
