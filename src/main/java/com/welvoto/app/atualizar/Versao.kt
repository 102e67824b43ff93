package com.welvoto.app.atualizar

import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Leaving loja out gives null, so a version can be built without Play info.
 */
data class Versao(
    val codigo: Int,
    val nome: String,
    val notas: String,
    val apk: String,
    /**
     * A mesma atualização, como a Google Play a conhece, quando existe.
     */
    val loja: AppUpdateInfo? = null,
)
