package com.welvoto.app.ui.folha

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Um camião na folha. `inicio` e `fim` são texto e, tal como a `matricula`,
// vivem em estado do Compose para o ecrã se redesenhar quando mudam.
// `conhecida` não muda depois de criado.
internal class Camiao(matricula: String, inicio: String, fim: String, val conhecida: String) {
    /**
     * Constructor arguments only seed the state; later assignments replace the state value,
     * redrawing readers.
     */
    var matricula by mutableStateOf(matricula)
    var inicio by mutableStateOf(inicio)
    var fim by mutableStateOf(fim)
}
