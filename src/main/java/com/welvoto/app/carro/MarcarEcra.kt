/*
 * Builds a grid with one item per button, in list order. Each item's icon is chosen from its type,
 * and the button for the current state gets an extra "now" line. Tapping an item while parked
 * marks that type through `app.marcar`, shows the returned notice as a toast and pops the screen.
 */
package com.welvoto.app.carro

import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.ParkedOnlyOnClickListener
import androidx.car.app.model.Template
import androidx.lifecycle.lifecycleScope
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.ui.agora.VistaAgora
import kotlinx.coroutines.launch

/**
 * Grelha com os botões de marcar; o botão do estado atual traz a indicação
 * de agora.
 */
class MarcarEcra(
    carContext: CarContext,
    private val app: WelvotoApp,
    private val botoes: List<VistaAgora.Botao>,
) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        val l = ItemList.Builder()

        for (botao in botoes) {
            val item = GridItem.Builder()
                .setTitle(botao.texto)
                .setImage(icone(carContext, ICONE_DO_TIPO[botao.tipo] ?: R.drawable.ic_agora))
                .setOnClickListener(ParkedOnlyOnClickListener.create { marcar(botao.tipo) })

            if (botao.ativo) {
                item.setText(carContext.getString(R.string.menu_agora))
            }
            l.addItem(item.build())
        }

        return GridTemplate.Builder()
            .setTitle(carContext.getString(R.string.carro_marcar))
            .setHeaderAction(Action.BACK)
            .setSingleList(l.build())
            .build()
    }

    private fun marcar(tipo: String) {
        lifecycleScope.launch {
            // When `app.marcar` returns null, the already-marked message is shown instead of a
            // notice.
            val aviso = app.marcar(tipo) ?: carContext.getString(R.string.carro_ja_marcado)
            CarToast.makeText(carContext, aviso, CarToast.LENGTH_LONG).show()
            // The screen is popped after every tap, whether or not a marking happened.
            screenManager.pop()
        }
    }
}
