package com.welvoto.app.ui.folha

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

// --- CRIAR -------------------------------------------------------------------
// Abre o seletor do sistema (ACTION_CREATE_DOCUMENT) para o utilizador escolher
// onde guardar o ficheiro, já com o tipo e o nome sugeridos. Devolve o Uri
// escolhido, ou null se o utilizador cancelar.

internal class CriarFicheiro : ActivityResultContract<Ficheiro, Uri?>() {
    /**
     * Openable category limits choices to documents the returned Uri can stream into; the title
     * only suggests a name the user may change.
     */
    override fun createIntent(context: Context, input: Ficheiro) = Intent(Intent.ACTION_CREATE_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType(input.mime)
        .putExtra(Intent.EXTRA_TITLE, input.f.name)
    /**
     * Any other result code, cancel included, or a missing intent yields null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}
