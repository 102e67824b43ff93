/*
 * Lists the three account modes, ENTRAR, CRIAR and ESQUECI, whose ordinals follow this order.
 */
package com.welvoto.app.conta

enum class ModoConta { ENTRAR, CRIAR, ESQUECI }
