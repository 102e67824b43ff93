/*
 * Shows one area, read from a JSON object, as a car pane. The pane has a row with the distance and
 * the optional detail, plus two actions: navigate and start. Navigate builds a geo URI from the
 * area's coordinates and passes it to the host. Start calls `app.marcar` with `marcar` inside the
 * screen's lifecycle scope, shows the returned notice as a toast and then pops back to the
 * previous screen.
 */
package com.welvoto.app.carro

import android.content.Intent
import android.net.Uri
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.lifecycleScope
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Detalhe de uma área no carro: navegar até ela ou começar a pausa ou o
 * repouso, conforme [marcar].
 */
class AreaEcra(
    carContext: CarContext,
    private val app: WelvotoApp,
    private val a: JSONObject,
    private val marcar: String,
) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        // When "dist" is empty, the title falls back to a single space, so the row always gets a
        // non-empty title.
        val linha = Row.Builder()
            .setTitle(a.optString("dist").ifEmpty { " " })
        // The detail line is added only when "detalhe" is present and not empty.
        a.optString("detalhe").takeIf(String::isNotEmpty)?.let(linha::addText)

        // Only the exact value "repouso" gives the rest label; "pausa" or any other value gives
        // the pause label.
        val comecar = if (marcar == "repouso") R.string.carro_comecar_repouso
            else R.string.carro_comecar_pausa

        // Navigate responds while driving, but start goes through `ParkedOnlyOnClickListener`, so
        // it runs only when the car is parked.
        val pane = Pane.Builder()
            .addRow(linha.build())
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(R.string.carro_navegar))
                    .setOnClickListener { navegar() }.build(),
            )
            .addAction(
                Action.Builder()
                    .setTitle(carContext.getString(comecar))
                    .setOnClickListener(ParkedOnlyOnClickListener.create { comecar() })
                    .build(),
            )

        // Unlike the `optString` reads above, `getString("nome")` throws a `JSONException` when
        // the key is missing.
        return PaneTemplate.Builder(pane.build())
            .setTitle(a.getString("nome"))
            .setHeaderAction(Action.BACK)
            .build()
    }

    /** Abre a navegação até à área; se não houver quem navegue, avisa. */
    private fun navegar() {
        // For example, lat 38.7 and lng -9.1 give "geo:38.7,-9.1"; if either key is missing,
        // `getDouble` throws.
        val destino = Uri.parse(
            "geo:${a.getDouble("lat")},${a.getDouble("lng")}",
        )
        try {
            // Any `Throwable` from the host, such as having no app that handles navigation,
            // becomes a long toast instead of a crash.
            carContext.startCarApp(Intent(CarContext.ACTION_NAVIGATE, destino))
        } catch (_: Throwable) {
            CarToast.makeText(carContext, R.string.carro_sem_navegacao, CarToast.LENGTH_LONG).show()
        }
    }

    private fun comecar() {
        lifecycleScope.launch {
            // A null from `app.marcar` (a failed call or no marking) is shown as the
            // already-marked message.
            val aviso = app.marcar(marcar) ?: carContext.getString(R.string.carro_ja_marcado)
            CarToast.makeText(carContext, aviso, CarToast.LENGTH_LONG).show()
            screenManager.pop()
        }
    }
}
