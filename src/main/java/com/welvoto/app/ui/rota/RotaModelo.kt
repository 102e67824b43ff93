package com.welvoto.app.ui.rota

import android.media.ToneGenerator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welvoto.app.dados.Dados
import com.welvoto.app.regras.Regras

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RotaModelo(private val dados: Dados, private val regras: Regras) : ViewModel() {

    private var aVer = 0

    var noMenu = false

    init {
        viewModelScope.launch {
            // Each new data version reaches this check, and collection lasts as long as the
            // model's scope.
            dados.versao.collect {
                // Só redesenha enquanto alguém está a ver a rota.
                if (aVer > 0) {
                    desenhar()
                    if (noMenu) atualizar()
                }
            }
        }
    }

    suspend fun desenhar() {
    }

    suspend fun atualizar(eventos: Boolean = false) {
    }

    fun avisar(tom: ToneGenerator) {
        viewModelScope.launch {
            // Liberta o gerador depois de o tom tocar.
            launch {
                // avisar returns at once, and the 800 ms wait keeps the generator alive while the
                // tone sounds.
                delay(800)
                tom.release()
            }
        }
    }
}
