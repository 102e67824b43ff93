package com.welvoto.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.welvoto.app.MainActivity
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import com.welvoto.app.ui.ICONE_ATIVIDADE
import com.welvoto.app.ui.agora.VistaAgora
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * O widget dos tempos: segue a vista do Agora enquanto houver widgets no ecrã inicial.
 */
class WidgetTempos(private val app: WelvotoApp) {

    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var seguindo: Job? = null
    private val gestor get() = AppWidgetManager.getInstance(app)
    private val ids get() = gestor.getAppWidgetIds(ComponentName(app, WidgetFornecedor::class.java))

    fun haWidgets(): Boolean = ids.isNotEmpty()

    /** Desenha já e volta a desenhar a cada mudança dos dados ou, sem ela, a cada minuto;
     *  pára quando já não há widgets. */
    fun seguir() {
        seguindo?.cancel()
        seguindo = ambito.launch {
            while (haWidgets()) {
                desenhar()
                withTimeoutOrNull(60_000L) { app.dados.versao.drop(1).first() }
            }
        }
    }

    /** Calcula o Agora como o AgoraModelo e preenche o widget; numa falha fica o que estava. */
    private suspend fun desenhar() {
        val lingua = app.dados.perfil.value.lingua ?: linguaDoAparelho()
        val v = runCatching {
            VistaAgora.de(JSONObject(app.regras.agora(app.dados.documento(), lingua, System.currentTimeMillis(), app.doCamiaoSeHouver())))
        }.getOrNull() ?: return
        val r = RemoteViews(app.packageName, R.layout.widget_tempos)
        r.setTextViewText(R.id.widget_estado, v.estado.texto)
        r.setTextViewText(R.id.widget_hora, v.estado.desde)
        val icone = ICONE_ATIVIDADE[v.estado.tipo]
        r.setViewVisibility(R.id.widget_icone, if (icone == null) View.GONE else View.VISIBLE)
        icone?.let { r.setImageViewResource(R.id.widget_icone, it) }
        // No camião: o colega e os instrumentos de quem vai ao volante, como no carro.
        val colega = v.camiao?.tripulantes?.firstOrNull { !it.aoVolante }
        r.setTextViewText(R.id.widget_colega, colega?.let { "${it.nome} · ${it.lugar}" } ?: "")
        r.setViewVisibility(R.id.widget_colega, if (colega == null) View.GONE else View.VISIBLE)
        val linhas = v.camiao?.tripulantes?.firstOrNull { it.aoVolante }?.instrumentos ?: v.instrumentos
        listOf(
            listOf(R.id.widget_linha1, R.id.widget_rotulo1, R.id.widget_valor1, R.id.widget_nota1),
            listOf(R.id.widget_linha2, R.id.widget_rotulo2, R.id.widget_valor2, R.id.widget_nota2),
            listOf(R.id.widget_linha3, R.id.widget_rotulo3, R.id.widget_valor3, R.id.widget_nota3),
        ).forEachIndexed { i, (linha, rotulo, valor, nota) ->
            val ins = linhas.getOrNull(i)
            r.setViewVisibility(linha, if (ins == null) View.GONE else View.VISIBLE)
            r.setTextViewText(rotulo, ins?.rotulo ?: "")
            r.setTextViewText(valor, ins?.valor ?: "")
            r.setTextViewText(nota, ins?.notas?.joinToString(" · ") { it.texto } ?: "")
        }
        // Tocar no widget abre a app.
        r.setOnClickPendingIntent(R.id.widget_raiz, PendingIntent.getActivity(app, 0,
            Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        gestor.updateAppWidget(ids, r)
    }
}

/** O fornecedor declarado no manifesto: cada pedido do sistema retoma o seguimento. */
class WidgetFornecedor : AppWidgetProvider() {
    override fun onUpdate(contexto: Context, gestor: AppWidgetManager, ids: IntArray) {
        (contexto.applicationContext as WelvotoApp).widget.seguir()
    }
}
