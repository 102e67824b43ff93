/*
 * Serves as the Android Auto entry point. Debug builds accept any host, while other builds accept
 * only the hosts in the library's sample allowlist array. Each session it creates is a new
 * `CarroSessao`.
 */
package com.welvoto.app.carro

import androidx.car.app.CarAppService
import androidx.car.app.R
import androidx.car.app.Session
import androidx.car.app.SessionInfo
import androidx.car.app.validation.HostValidator
import com.welvoto.app.BuildConfig

/** O serviço do Android Auto: cria a sessão do carro. */
class CarroServico : CarAppService() {

    override fun createHostValidator(): HostValidator =
        if (BuildConfig.DEBUG) HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        else HostValidator.Builder(applicationContext)
            .addAllowedHosts(R.array.hosts_allowlist_sample)
            .build()

    override fun onCreateSession(sessionInfo: SessionInfo): Session = CarroSessao()
}
