package com.welvoto.app

import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import com.welvoto.app.ui.Estrutura
import com.welvoto.app.ui.Visivel
import com.welvoto.app.ui.tema.TemaWelvoto

/**
 * Atividade da aplicação. Indica à sincronização e a [Visivel] se está no ecrã (à frente).
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as WelvotoApp
        setContent {
            val perfil = app.dados.perfil.collectAsState().value
            // Any value other than "escuro" or "claro", including an empty one, follows the system
            // dark-mode setting.
            val escuro = when (perfil.tema) {
                "escuro" -> true
                "claro" -> false
                else -> isSystemInDarkTheme()
            }
            // As barras de estado e de navegação acompanham a escolha de tema: no tema escuro os
            // ícones ficam claros (fundo escuro). Reaplica-se o estilo quando o tema muda.
            DisposableEffect(escuro) {
                // Both bar styles use transparent colours so content draws behind the bars; the
                // light style also takes a dark-mode scrim, kept transparent.
                val barras = if (escuro) SystemBarStyle.dark(
                    android.graphics.Color.TRANSPARENT,
                ) else SystemBarStyle.light(
                    android.graphics.Color.TRANSPARENT,
                    android.graphics.Color.TRANSPARENT,
                )
                enableEdgeToEdge(
                    statusBarStyle = barras,
                    navigationBarStyle = barras,
                )
                // Nothing to undo on dispose: the next change of escuro simply applies the new
                // style.
                onDispose {}
            }
            TemaWelvoto(escuro) {
                Estrutura()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val app = application as WelvotoApp
        // À frente: agenda uma sincronização imediata.
        app.sincronizacao.setAFrente(true)
        Visivel.aFrente.value = true
        // The foreground flags are set first, so the immediate sync is requested with the app
        // already marked in front.
        app.sincronizacao.agendar(0L)
    }

    override fun onPause() {
        super.onPause()
        val app = application as WelvotoApp
        // Mirrors onResume, so both flags stay false whenever the activity is not in front.
        app.sincronizacao.setAFrente(false)
        Visivel.aFrente.value = false
    }
}
