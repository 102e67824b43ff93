package com.welvoto.app.ui.folha

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CancellationException

// Mostra um aviso, fechando antes o que estiver à vista. Com `desfazerIsto` o aviso
// ganha o botão `desfazer` e dura mais; se o utilizador carregar nele, corre-se
// `desfazerIsto`. `aoFim(true)` só quando o utilizador carregou em desfazer.
internal suspend inline fun mostrarAviso(
    avisos: SnackbarHostState,
    aviso: String,
    noinline desfazerIsto: (() -> Unit)?,
    aoFim: (Boolean) -> Unit,
    desfazer: String,
) {
    // showSnackbar queues behind a visible snackbar, so dismissing it shows this notice at once.
    avisos.currentSnackbarData?.dismiss()
    // If the screen leaves while it shows, the deletion stands: aoFim(false).
    val r = try {
        avisos.showSnackbar(
            aviso,
            if (desfazerIsto != null) desfazer else null,
            false,
            if (desfazerIsto != null) SnackbarDuration.Long else SnackbarDuration.Short,
        )
    } catch (e: CancellationException) { aoFim(false); throw e }
    val desfeito = r == SnackbarResult.ActionPerformed
    // The undo runs before aoFim, which receives true only after it.
    if (desfeito) desfazerIsto?.invoke()
    aoFim(desfeito)
}
