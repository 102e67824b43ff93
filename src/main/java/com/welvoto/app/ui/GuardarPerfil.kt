package com.welvoto.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.welvoto.app.dados.Dados
import com.welvoto.app.dados.Perfil

/**
 * Packs the save action into a plain () -> Unit so it can be handed to a button. It keeps the
 * MutableState holders, not their values, so edits made after construction still reach guardar.
 */
internal class GuardarPerfil(
    private val dados: Dados,
    private val inicial: Perfil,
    private val contexto: Context,
    private val textoGuardado: String,
    private val aoFechar: () -> Unit,
    private val ordenado: MutableState<String>,
    private val precoKm: MutableState<String>,
    private val precoViagem: MutableState<String>,
    private val precoFimSemana: MutableState<String>,
    private val precoFeriado: MutableState<String>,
    private val erro: MutableState<Int>,
    private val transporte: MutableState<String>,
    private val linhaCurta: MutableState<Boolean>,
    private val nome: MutableState<String>,
    private val residencia: MutableState<String>,
    private val contrato: MutableState<String>,
    private val modelo: MutableState<String>,
    private val modoKm: MutableState<String>,
    private val diaFecho: MutableState<Int>,
    private val lingua: MutableState<String>,
    private val tema: MutableState<String>,
    private val guardarLocal: MutableState<Boolean>,
    private val autonomo: MutableState<Boolean>,
    private val viagemCompleta: MutableState<Boolean>,
    ) : () -> Unit{
    /**
     * The order must match guardar's parameters. Many are MutableState<String>, so a swap still
     * compiles.
     */
    override fun invoke() { guardar(
            dados,
            inicial,
            contexto,
            textoGuardado,
            aoFechar,
            ordenado,
            precoKm,
            precoViagem,
            precoFimSemana,
            precoFeriado,
            erro,
            transporte,
            linhaCurta,
            nome,
            residencia,
            contrato,
            modelo,
            modoKm,
            diaFecho,
            lingua,
            tema,
            guardarLocal,
            autonomo,
            viagemCompleta
        ) }
}
