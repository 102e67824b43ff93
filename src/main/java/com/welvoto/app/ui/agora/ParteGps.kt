package com.welvoto.app.ui.agora

// As partes da secção do GPS: as perguntas ou os controlos.
enum class ParteGps { Perguntas, Controlos }
