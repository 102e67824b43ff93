package com.welvoto.app

import android.app.Application
import com.welvoto.app.anexos.Anexos
import com.welvoto.app.atualizar.Atualizacoes
import com.welvoto.app.avisos.AvisosTempos
import com.welvoto.app.conta.Nuvem
import com.welvoto.app.conta.Plano
import com.welvoto.app.conta.Sincronizacao
import com.welvoto.app.dados.Dados
import com.welvoto.app.gps.AvisoVelocidade
import com.welvoto.app.gps.Gps
import com.welvoto.app.gps.Locais
import com.welvoto.app.gps.Velocimetro
import com.welvoto.app.regras.Regras
import com.welvoto.app.ui.rota.RotaModelo
import com.welvoto.app.widget.WidgetTempos

/**
 * Classe de aplicação. Cria e guarda as instâncias únicas das "pedras" da aplicação.
 */
class WelvotoApp : Application() {

    // Cada serviço é criado na PRIMEIRA utilização (preguiçoso), não no arranque.
    val nuvem: Nuvem by lazy { Nuvem(this) }
    /**
     * Creating plano forces nuvem to be created first.
     */
    val plano: Plano by lazy { Plano(this, nuvem) }
    val dados: Dados by lazy { Dados(this) }
    val regras: Regras by lazy { Regras(this) }
    val gps: Gps by lazy { Gps(this) }
    val velocidade: AvisoVelocidade by lazy { AvisoVelocidade(this) }
    val velocimetro: Velocimetro by lazy { Velocimetro(this) }
    val locais: Locais by lazy { Locais(this) }
    val avisos: AvisosTempos by lazy { AvisosTempos(this) }
    val anexos: Anexos by lazy { Anexos(this) }
    val atualizacoes: Atualizacoes by lazy { Atualizacoes(this) }
    /**
     * The Lazy is kept separately so isInitialized() can be checked without constructing
     * Sincronizacao.
     */
    private val sincronizacaoPreguicosa = lazy { Sincronizacao(this) }
    val sincronizacao: Sincronizacao by sincronizacaoPreguicosa
    /**
     * First access to rota also creates dados, regras, nuvem, locais and gps.
     */
    val rota: RotaModelo by lazy { RotaModelo(this, dados, regras, nuvem, locais, gps) }

    /** Do camião desta dupla — ou null, se a sincronização ainda não foi criada ou não há
     *  dupla. Não cria a sincronização. */
    fun doCamiaoSeHouver(): String? =
        if (sincronizacaoPreguicosa.isInitialized()) sincronizacao.papel.value?.doCamiao else null

    val widget: WidgetTempos by lazy { WidgetTempos(this) }

    /** Recebe o que veio do par: revê o papel na dupla a partir da dupla guardada. */
    suspend fun receberDoPar() = sincronizacao.reverDaqui()

    /** Ao sair do ecrã, agenda já uma sincronização, para o que mudou não ficar por enviar. */
    fun emPausa() = sincronizacao.agendar(0L)

    /** A tarefa da Estrutura enquanto está retomada: receber o que veio do par. */
    suspend fun ajustarEstrutura() = receberDoPar()

    /**
     * Unlike the other services, widget is built on every process start by the haWidgets() check.
     */
    override fun onCreate() {
        super.onCreate()
        // Se já houver widgets, não esperamos pelo primeiro: retomamos as actualizações agora.
        if (widget.haWidgets()) widget.seguir()
    }
}
