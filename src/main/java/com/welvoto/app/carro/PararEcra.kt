package com.welvoto.app.carro

import android.content.pm.PackageManager
import android.text.SpannableString
import android.text.Spanned
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarLocation
import androidx.car.app.model.Distance
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.ItemList
import androidx.car.app.model.Metadata
import androidx.car.app.model.Place
import androidx.car.app.model.PlaceListMapTemplate
import androidx.car.app.model.PlaceMarker
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.versioning.CarAppApiLevels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welvoto.app.BuildConfig
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * Um mapa com marcadores e, ao lado, a lista das paragens — o mesmo conteúdo em duas vistas.
 */
class PararEcra(carContext: CarContext, private val app: WelvotoApp) : Screen(carContext) {

    private var vista: JSONObject? = app.rota.vistas.value
    /** Onde está o camião neste momento (para o mapa começar centrado nele). */
    private var aqui: CarLocation? = null
    // Conteúdo do último template desenhado: o ecrã só é invalidado quando ele muda,
    // para o mapa não «piscar» a cada atualização igual.
    private var desenhado: String? = null

    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The position is fetched only while no anchor exists. invalidate() redraws so
                    // that montar() can set it.
                    if (aqui == null) {
                        app.locais.posicaoAtual()?.let {
                            aqui = CarLocation.create(it.latitude, it.longitude)
                            invalidate()
                        }
                    }
                }
                // This collects alongside the location lookup. Both stop below STARTED and restart
                // on the next start.
                app.rota.vistas.collect {
                    vista = it
                    // Só refrescar o template se o conteúdo mudou de facto: refrescá-lo igual fazia o mapa «piscar».
                    if (conteudo(vista) != desenhado) invalidate()
                }
            }
        }
    }

    /** Identifica o conteúdo que se vê no ecrã — para o template só se atualizar quando ele muda. */
    private fun conteudo(v: JSONObject?): String? = v?.run {
        // A null view gives a null key, so repeated nulls never trigger a redraw.
        listOf(optString("estado"), optString("aPedir"), optString("erro"), optString("vazio"),
            optJSONObject("parar")?.toString()).joinToString("|")
    }

    override fun onGetTemplate(): Template {
        // This records what is now on screen, so the collector only invalidates when later content
        // differs from it.
        desenhado = conteudo(vista)
        return montar(vista)
    }

    internal fun montar(v: JSONObject?): Template {
        val pt = PlaceListMapTemplate.Builder()
            .setTitle(carContext.getString(R.string.rota_parar_titulo))
            .setHeaderAction(Action.APP_ICON)
            .setCurrentLocationEnabled(ContextCompat.checkSelfPermission(carContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        aqui?.let { pt.setAnchor(Place.Builder(it).build()) }
        // "Refrescar" pede de novo as paragens; só é registado a partir do nível 5 da API do carro.
        if (carContext.carAppApiLevel >= CarAppApiLevels.LEVEL_5) {
            pt.setOnContentRefreshListener { app.rota.recalcular() }
        }
        // Ação auxiliar "Agora" só em builds de debug: um atalho para o ecrã Agora.
        if (BuildConfig.DEBUG) pt.setActionStrip(ActionStrip.Builder().addAction(
            Action.Builder().setTitle(carContext.getString(R.string.menu_agora)).setOnClickListener {
                screenManager.push(AgoraCarroEcra(carContext, app))
            }.build()
        ).build())

        // With no view yet, the template shows only the loading state.
        if (v == null) return pt.setLoading(true).build()
        return pt.setItemList(lista(v)).build()
    }

    private fun lista(v: JSONObject): ItemList {
        val b = ItemList.Builder()
        val p = v.optJSONObject("parar")
        // A non-"ok" state or a missing "parar" replaces the list with a single message.
        val vazio = when {
            v.optString("estado") != "ok" -> v.optString("vazio")
            p == null -> v.optString("aPedir").ifEmpty { v.optString("erro") }
                .ifEmpty { carContext.getString(R.string.carro_sem_rota) }
            else -> null
        }
        if (vazio != null) return b.setNoItemsMessage(vazio).build()

        // Sem blocos: junta `vazio` e `equipa` (as que existirem) numa mensagem; sem nenhuma, a mensagem genérica.
        val blocos = p!!.getJSONArray("blocos")
        if (blocos.length() == 0)
            return b.setNoItemsMessage(
                listOf(p.optString("vazio"), p.optString("equipa"))
                    .filter { it.isNotEmpty() }.joinToString("\n")
                    .ifEmpty { carContext.getString(R.string.carro_sem_rota) },
            ).build()

        // Número máximo de linhas a mostrar no carro.
        val maxItens = limite(carContext, ConstraintManager.CONTENT_LIMIT_TYPE_PLACE_LIST, 6)
        var linhas = 0
        // Reparte as linhas que sobram pelos blocos, com pelo menos uma área por bloco.
        val porBloco = max(1, (maxItens - blocos.length()) / blocos.length())
        for (i in 0 until blocos.length()) {
            val bl = blocos.getJSONObject(i)
            // The block title also counts towards maxItens, so a block can be dropped whole.
            if (linhas >= maxItens) break
            val row = Row.Builder().setTitle(bl.getString("titulo"))
                .addText(comDistancia(bl.getString("sub"), bl.optString("dist"), bl.optDouble("km", 0.0)))
            bl.optString("vazio").takeIf { it.isNotEmpty() }?.let { row.addText(it) }
            b.addItem(row.build()); linhas++
            val areas = bl.getJSONArray("areas")
            // Areas stop at whichever comes first, the per-block share or the overall limit.
            for (j in 0 until min(areas.length(), porBloco)) { if (linhas >= maxItens) break
                // Blocks without "marcar" pass "pausa" on to the area screen.
                b.addItem(linhaDaArea(areas.getJSONObject(j), bl.optString("marcar", "pausa")))
                linhas++
            }
        }
        return b.build()
    }

    /** Tira `dist` do texto e põe no lugar dele a distância em km (ou à frente do texto, se não estiver lá). */
    private fun comDistancia(destino: String, dist: String, km: Double): CharSequence {
        // The DistanceSpan needs one character to sit on. When `dist` is found at i, it is
        // replaced by a single space at i. Otherwise the text starts with a space and the span
        // covers index 0.
        val i = if (dist.isEmpty()) -1 else destino.indexOf(dist)
        val s = SpannableString(
            if (i >= 0) destino.substring(0, i) + " " + destino.substring(i + dist.length)
            else if (destino.isNotEmpty()) " · $destino" else " ",
        )
        // A NaN km is drawn as 0 km.
        val k = if (km.isNaN()) 0.0 else km
        // Distances under 10 km are shown with one decimal place, and whole kilometres from 10 up.
        s.setSpan(DistanceSpan.create(Distance.create(k, if (k < 10) Distance.UNIT_KILOMETERS_P1 else Distance.UNIT_KILOMETERS)),
            maxOf(i, 0), maxOf(i, 0) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return s
    }

    /** Uma área: o seu marcador no mapa e, ao tocar, o ecrã da área. */
    private fun linhaDaArea(a: JSONObject, marcar: String): Row {
        val destino = comDistancia(a.optString("detalhe"), "", a.optDouble("km", 0.0))
        // Any icon other than "bomba" gets the parking pictogram.
        val pictograma = if (a.optString("icone") == "bomba") R.drawable.ic_bomba else R.drawable.ic_parque
        return Row.Builder()
            .setTitle(a.getString("nome"))
            .addText(destino)
            .setMetadata(Metadata.Builder().setPlace(
                Place.Builder(CarLocation.create(a.getDouble("lat"), a.getDouble("lng")))
                    .setMarker(PlaceMarker.Builder().setIcon(icone(carContext, pictograma), PlaceMarker.TYPE_ICON).build())
                    .build(),
            ).build())
            .setOnClickListener { screenManager.push(AreaEcra(carContext, app, a, marcar)) }
            .build()
    }
}
