package com.welvoto.app.carro

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welvoto.app.WelvotoApp

class CarroSessao : Session() {

    override fun onCreateScreen(intent: Intent): Screen {
        // Assumes the application class is WelvotoApp. Otherwise the cast throws.
        val app = carContext.applicationContext as WelvotoApp

        /*
         * A rota fica ligada, e a saber que está no carro, enquanto a sessão
         * está iniciada.
         */
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                app.rota.ligar()
                // The car flag is set only after the route is switched on.
                app.rota.noCarro(true)
            }
            override fun onStop(owner: LifecycleOwner) {
                // The stop order mirrors the start order: the car flag is cleared before the route
                // is switched off.
                app.rota.noCarro(false)
                app.rota.desligar()
            }
        })

        return PararEcra(carContext, app)
    }
}
