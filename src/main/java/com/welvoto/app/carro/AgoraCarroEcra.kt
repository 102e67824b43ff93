package com.welvoto.app.carro

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.ui.agora.Instrumento
import com.welvoto.app.ui.agora.VistaAgora
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * O Agora no ecrã do carro em leitura pura: o estado, os tripulantes
 * do camião partilhado quando for o caso, os números que interessam e
 * o primeiro alerta. A marcação vai para o ecrã [MarcarEcra].
 *
 * Relê quando os dados mudam e a cada meio minuto. Os laços morrem
 * com o ciclo de vida do ecrã.
 */
class AgoraCarroEcra(
    carContext: CarContext,
    private val app: WelvotoApp,
) : Screen(carContext) {

    private var vista: VistaAgora? = null
    private var falhou = false

    // As linhas desenhadas no último template: só se pede ecrã novo
    // quando mudam.
    private var desenhado: List<Pair<String, String>>? = null

    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The collector runs in its own child coroutine so the half-minute loop below runs
                // beside it; both stop when the screen drops below STARTED and restart on return.
                launch { app.dados.versao.collect { reler() } }
                // Além das mudanças nos dados, relê a cada meio minuto.
                while (true) {
                    delay(30_000)
                    reler()
                }
            }
        }
    }

    private suspend fun reler() {
        // Any exception, including unparseable JSON from the rules, becomes null here rather than
        // escaping the lifecycle loop.
        val nova = runCatching {
            val doc = app.dados.documento()
            val res = app.regras.agora(
                doc, app.lingua(), System.currentTimeMillis(),
                app.sincronizacao.papel.value?.doCamiao,
            )
            VistaAgora.de(JSONObject(res))
        }.getOrNull()
        falhou = nova == null
        // Numa falha mantém-se a última vista que houve.
        if (nova != null) vista = nova
        // Se as linhas não mudaram, o ecrã em cima é o mesmo que está
        // no ar: não se repinta, e a lista não perde o sítio onde ia.
        val atual = vista
        // With no vista it always invalidates, so the screen can move from loading to the error
        // message.
        if (atual == null || linhas(atual) != desenhado) invalidate()
    }

    /** O tripulante ao volante recebe os instrumentos, inline. */
    private fun linhas(v: VistaAgora): List<Pair<String, String>> {
        val linhas = mutableListOf<Pair<String, String>>()
        v.camiao?.let { camiao ->
            camiao.tripulantes.forEach { t ->
                linhas += "${t.nome} · ${t.lugar}" to
                    listOf("${t.valor} ${t.rotulo}".trim(), t.desde, t.aSeguir)
                        .filter { it.isNotEmpty() }.joinToString(" · ")
            }
            // Only the first crew member at the wheel supplies instruments; if nobody is, none are
            // listed.
            camiao.tripulantes.firstOrNull { it.aoVolante }?.instrumentos?.forEach {
                linhas += it.rotulo to it.textoDe()
            }
            camiao.alertas.firstOrNull()?.let { linhas += it.titulo to it.texto }
        } ?: run {
            linhas += v.estado.texto to v.estado.desde
            // The hero row is skipped whenever the state has a tipo.
            if (v.estado.tipo == null && v.heroi.rotulo != v.alerta?.titulo) {
                // O herói só entra quando não repete o título do alerta.
                linhas += v.heroi.rotulo to listOf(v.heroi.valor, v.heroi.detalhe)
                    .filter { it.isNotEmpty() }.joinToString(" · ")
            }
            v.instrumentos.forEach { linhas += it.rotulo to it.textoDe() }
            v.alerta?.let { linhas += it.titulo to it.texto }
        }
        // Rows with a blank title are dropped, and this filtered list is what gets compared with
        // desenhado.
        return linhas.filter { it.first.isNotBlank() }
    }

    /**
     * For example, valor "3h" with notes "a" and "" gives "3h · a".
     */
    private fun Instrumento.textoDe(): String =
        (listOf(valor) + notas.map { it.texto }).filter { it.isNotEmpty() }.joinToString(" · ")

    override fun onGetTemplate(): Template = montar(vista)

    internal fun montar(v: VistaAgora?): Template {
        val modelo = ListTemplate.Builder()
            .setTitle(carContext.getString(R.string.menu_agora))
            .setHeaderAction(Action.BACK)

        if (v == null) {
            return if (falhou) {
                // Sem vista e com falha: mostra a mensagem de erro.
                modelo.setSingleList(
                    ItemList.Builder()
                        .setNoItemsMessage(carContext.getString(R.string.carro_erro))
                        .build(),
                ).build()
            } else {
                modelo.setLoading(true).build()
            }
        }

        // Só se mostram as linhas que o sistema deixa caber numa lista.
        val linhas = linhas(v)
        // What is stored is every line, not just those that fit, so a change in a row past the
        // limit still causes a repaint.
        desenhado = linhas
        val couberam = limite(
            carContext, ConstraintManager.CONTENT_LIMIT_TYPE_LIST, 6,
        )
        val tudo = ItemList.Builder()
        linhas.take(couberam).forEach { (titulo, texto) ->
            val l = Row.Builder().setTitle(titulo)
            if (texto.isNotEmpty()) l.addText(texto)
            tudo.addItem(l.build())
        }

        // Um único botão, o de marcar, que abre o [MarcarEcra].
        modelo.setActionStrip(
            ActionStrip.Builder()
                .addAction(
                    Action.Builder()
                        .setTitle(carContext.getString(R.string.carro_marcar))
                        .setOnClickListener {
                            // The buttons are the ones from the vista this template was built
                            // with, not any newer one read since.
                            screenManager.push(MarcarEcra(carContext, app, v.botoes))
                        }
                        .build(),
                )
                .build(),
        )
        return modelo.setSingleList(tudo.build()).build()
    }
}
