package com.welvoto.app.carro

import androidx.car.app.CarContext
import androidx.car.app.constraints.ConstraintManager
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.versioning.CarAppApiLevels
import androidx.core.graphics.drawable.IconCompat
import com.welvoto.app.R
import com.welvoto.app.WelvotoApp
import com.welvoto.app.conta.linguaDoAparelho
import org.json.JSONObject

/** O ícone de cada tipo de atividade. */
val ICONE_DO_TIPO: Map<String, Int> = mapOf(
    "conducao" to R.drawable.ic_volante,
    "outro_trabalho" to R.drawable.ic_martelos,
    "disponibilidade" to R.drawable.ic_disponivel,
    "pausa" to R.drawable.ic_chavena,
    "repouso" to R.drawable.ic_cama,
)

/** A língua do perfil ou, sem ela, a do aparelho. */
fun WelvotoApp.lingua(): String =
    dados.perfil.value.lingua ?: linguaDoAparelho()

/**
 * Marca o tipo e aplica o novo estado. Devolve o aviso, ou null se não houve
 * marcação.
 */
suspend fun WelvotoApp.marcar(tipo: String): String? {
    // Any exception from the rules counts as no marking.
    val r = runCatching {
        regras.marcar(dados.documento(), lingua(), tipo, System.currentTimeMillis())
    }.getOrNull() ?: return null
    // The rules return the literal text "null" when there is nothing to mark.
    if (r == "null") return null
    val j = JSONObject(r)
    // The data is replaced before the new entry's location is registered under its id.
    dados.substituir(j.getJSONObject("dados"))
    locais.registarLocal(j.getString("id"))
    return j.getString("aviso")
}

/**
 * The default tint lets the host choose a colour that suits its theme.
 */
fun icone(contexto: CarContext, res: Int): CarIcon = CarIcon.Builder(
    IconCompat.createWithResource(contexto, res),
).setTint(CarColor.DEFAULT).build()

/** O limite de conteúdo do anfitrião, ou [omissao] se não o disser. */
fun limite(contexto: CarContext, tipo: Int, omissao: Int): Int =
    if (contexto.carAppApiLevel >= CarAppApiLevels.LEVEL_2) {
        // ConstraintManager needs API level 2. Any error from the host also falls back to
        // [omissao].
        runCatching {
            contexto.getCarService(ConstraintManager::class.java).getContentLimit(tipo)
        }.getOrDefault(omissao)
    } else {
        omissao
    }
