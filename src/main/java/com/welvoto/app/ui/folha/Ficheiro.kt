package com.welvoto.app.ui.folha

import java.io.File

// Um ficheiro pronto a guardar. O `mime` é o tipo pedido ao seletor do CRIAR;
// o nome do `f` é o nome sugerido.
data class Ficheiro(val f: File, val mime: String, val titulo: String, val pronto: String)
