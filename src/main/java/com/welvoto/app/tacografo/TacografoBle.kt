/*
 * Scans for Bluetooth LE tachographs, connects over GATT, and talks to the device through two
 * credit-controlled channels: diagnostics, which carries loose UDS requests, and download, which
 * carries the KWP2000 card download. Every GATT operation goes through esperar. A mutex lets only
 * one run at a time, and the matching callback completes the shared pendente deferred with its
 * status. Incoming indications pass through recebido and then juntar, which assembles them into
 * messages. Diagnostic replies are parsed into the log by ler; download replies are queued for
 * kwpPedir. ligar must succeed before pedir, passo or descarregarCartao, and those open their
 * channel on first use through abrir.
 */
package com.welvoto.app.tacografo

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.ParcelUuid
import android.provider.MediaStore
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Tacógrafo por Bluetooth LE.
 *
 * Dois canais, cada um com FIFO + créditos:
 *  • Diagnostics (UDS): pedidos soltos, as respostas vão para o registo.
 *  • Download (KWP2000): StartCommunication, StartDiagnosticSession
 *    (0x10 0x81), RequestUpload (0x35), TransferData (0x36 6 <ranhura>),
 *    RequestTransferExit (0x37).
 */
class TacografoBle(private val contexto: Context) {

    /**
     * One entry per device address in the scan list. rssi is refreshed on every new result for
     * that address. comServico is true when the advertisement lists the download or diagnostics
     * service UUID.
     */
    data class Encontrado(val nome: String, val endereco: String, val rssi: Int, val comServico: Boolean)

    /**
     * State of one channel. Each channel has a FIFO characteristic for data and a credits
     * characteristic for flow control. partes and totalPartes hold a message that juntar is still
     * assembling, and mensagens queues complete download replies for kwpPedir.
     */
    private class Canal(val nome: String, val servico: UUID, val fifo: UUID, val creditos: UUID) {
        var aberto = false
        /**
         * Awaited by abrir. recebido completes it with true on any credits indication other than
         * FF, and with false on FF; a disconnection also completes it with false.
         */
        var aceitou: CompletableDeferred<Boolean>? = null
        /**
         * Lowered by one for each FIFO packet received, and topped up by CREDITOS in recebido once
         * it drops below 8.
         */
        var deiLhe = 0           // créditos que dei ao tacógrafo
        /**
         * Raised by each credits indication and lowered by one for each successful FIFO write in
         * enviar; enviar refuses to send at zero.
         */
        var podeMandar = 0       // créditos que o tacógrafo me deu
        val partes = mutableListOf<ByteArray>()  // pedaços de uma mensagem
        var totalPartes = 0
        /**
         * Unlimited capacity, so trySend in juntar is never refused for lack of room; kwpPedir
         * drains stale entries before each request.
         */
        val mensagens = Channel<ByteArray>(Channel.UNLIMITED)
    }

    /**
     * Compose state for the UI. procurar clears it, and onScanResult adds each new address or
     * replaces its entry in place.
     */
    val encontrados = mutableStateListOf<Encontrado>()
    /**
     * Newest line first, because log inserts at index 0; textoRegisto reverses it.
     */
    val registo = mutableStateListOf<String>()
    var aProcurar by mutableStateOf(false); private set
    var aDescarregar by mutableStateOf(false); private set
    /**
     * Set by guardar to the cache copy of the last downloaded card.
     */
    var ficheiro by mutableStateOf<File?>(null); private set

    /**
     * Current connection; ligar closes and replaces it, and desligar closes it and sets it to
     * null.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Created by ligar just before connectGatt and completed by onConnectionStateChange: true on
     * connect, false on disconnect.
     */
    private var ligado: CompletableDeferred<Boolean>? = null
    /**
     * The single GATT operation in flight. esperar sets it under the fila lock, and the callbacks
     * complete it with the GATT status, or with -1 when the link drops.
     */
    private var pendente: CompletableDeferred<Int>? = null
    /**
     * Runs on the main dispatcher, so the state lists and the Canal fields are only changed there.
     * The SupervisorJob keeps one failing launch from cancelling the others.
     */
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Held for a whole esperar call, so a second GATT operation waits until the first has
     * completed or timed out.
     */
    private val fila = Mutex()
    private var fimDaProcura: Job? = null
    private val download = Canal("Download", DOWNLOAD, DOWN_FIFO, DOWN_CREDITOS)
    private val diagnostico = Canal("Diagnostics", DIAGNOSTICO, DIAG_FIFO, DIAG_CREDITOS)
    private val canais = listOf(download, diagnostico)

    private fun getAdaptador(): BluetoothAdapter? =
        contexto.getSystemService(BluetoothManager::class.java)?.adapter

    private val hora = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
    /**
     * Writes to logcat at once and posts the timestamped line to registo on the main scope, so it
     * can be called from the binder threads that run the Bluetooth callbacks.
     */
    private fun log(t: String) {
        Log.d("WelvotoTaco", t)
        ambito.launch { registo.add(0, "${hora.format(Date())} $t") }
    }
    /**
     * Oldest line first, one line per entry, for copying or sharing the log.
     */
    fun textoRegisto(): String = registo.reversed().joinToString("\n")

    // ---- procura ----
    private val aoProcurar = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, r: ScanResult) {
            // Results with no name, either in the scan record or on the device, are ignored
            // entirely.
            val nome = r.scanRecord?.deviceName ?: r.device.name ?: return
            val uuids = r.scanRecord?.serviceUuids.orEmpty()
            val comServico = uuids.any { it == ParcelUuid(DIAGNOSTICO) || it == ParcelUuid(DOWNLOAD) }
            // An address already listed is replaced in place, which updates its rssi; only the
            // first sighting of an address is logged.
            val i = encontrados.indexOfFirst { it.endereco == r.device.address }
            val e = Encontrado(nome, r.device.address, r.rssi, comServico)
            if (i >= 0) encontrados[i] = e
            else { encontrados.add(e); log("encontrado: $nome ${r.device.address} rssi=${r.rssi} uuids=$uuids") }
        }
        override fun onScanFailed(errorCode: Int) { log("procura falhou: $errorCode") }
    }

    fun procurar() {
        // Without an adapter or LE scanner it only logs and returns, leaving the list and
        // aProcurar unchanged.
        val s = getAdaptador()?.bluetoothLeScanner ?: run { log("sem Bluetooth"); return }
        encontrados.clear()
        aProcurar = true
        s.startScan(aoProcurar)
        log("a procurar 20 s…")
        // The scan stops itself after 20 s. If it was already stopped, pararProcura does nothing;
        // a new scan cancels the previous one's timer.
        fimDaProcura?.cancel()
        fimDaProcura = ambito.launch { delay(20_000); pararProcura() }
    }

    private fun pararProcura() {
        // The flag makes repeated calls harmless; ligar and desligar call this unconditionally.
        if (!aProcurar) return
        // stopScan is wrapped in runCatching, so a failure there still resets the flag and logs
        // the stop.
        runCatching { getAdaptador()?.bluetoothLeScanner?.stopScan(aoProcurar) }
        aProcurar = false
        log("procura parada")
    }

    // ---- ligação ----
    private val callback = object : BluetoothGattCallback() {
        // Runs on a Bluetooth binder thread. It only completes deferreds and sets flags; the
        // waiting coroutines resume on the main scope.
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, novo: Int) {
            log("ligação: estado=$novo status=$status")
            if (novo == BluetoothProfile.STATE_CONNECTED) ligado?.complete(true)
            if (novo == BluetoothProfile.STATE_DISCONNECTED) {
                // When the link drops, whoever is waiting for the connection, for a GATT operation
                // or for a channel to be accepted is released at once with a failure, instead of
                // waiting out its timeout.
                ligado?.complete(false); pendente?.complete(-1)
                canais.forEach { it.aberto = false; it.aceitou?.complete(false) }
            }
        }
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            // The status is forwarded to whoever is waiting for the MTU request; ligar does not
            // check it.
            log("MTU=$mtu status=$status"); pendente?.complete(status)
        }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) { pendente?.complete(status) }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            pendente?.complete(status)
        }
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            pendente?.complete(status)
        }
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, valor: ByteArray) {
            // The array is copied before it is handed on, because the work runs later in another
            // coroutine.
            recebido(c, valor.copyOf())
        }
        @Deprecated("Android < 13")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            // Below API 33 the value has to be read from the characteristic itself; on 33 and
            // above only the three-argument overload acts, so a packet is not handled twice.
            if (Build.VERSION.SDK_INT < 33) recebido(c, c.value?.copyOf() ?: ByteArray(0))
        }
    }

    /**
     * Classifies an indication by its characteristic UUID. Credits indications update podeMandar,
     * or close the channel on FF. FIFO packets go to juntar and may trigger a credit top-up.
     * Everything runs in a main-scope coroutine, so the Canal fields are only touched on the main
     * thread.
     */
    private fun recebido(c: BluetoothGattCharacteristic, v: ByteArray) {
        ambito.launch {
            val canal = canais.firstOrNull { it.creditos == c.uuid || it.fifo == c.uuid }
            // Indications from characteristics that belong to neither channel are only logged as
            // hex.
            if (canal == null) { log("← ${c.uuid}: ${hex(v)}"); return@launch }
            if (c.uuid == canal.creditos) {
                // Uses only the first byte, read unsigned; an empty indication counts as zero
                // credits.
                val creditos = v.firstOrNull()?.toInt()?.and(0xFF) ?: 0
                if (creditos == 0xFF) {                                  // fecho/recusa
                    log("← ${canal.nome} créditos: FF, o tacógrafo recusou ou fechou a ligação")
                    canal.aberto = false; canal.aceitou?.complete(false); return@launch
                }
                // Credits add up. For example, 16 granted at open and another 16 later give
                // podeMandar 32, less any packets already sent.
                canal.podeMandar += creditos
                // While a download is running, per-packet logging is suppressed here and for the
                // FIFO below, to keep the log readable.
                if (!aDescarregar) log("← ${canal.nome} créditos +$creditos (posso mandar ${canal.podeMandar})")
                canal.aceitou?.complete(true)
                return@launch
            }
            if (!aDescarregar) log("← ${canal.nome} FIFO: ${hex(v)}")
            // Each FIFO packet uses up one of the credits granted to the tachograph. When fewer
            // than 8 are left, another CREDITOS are granted. For example, starting from 16, after
            // 9 packets deiLhe is 7, and the grant raises it to 23 before the write, so packets
            // arriving while it is pending grant nothing more; a failed write takes them back.
            canal.deiLhe -= 1
            // Assembly comes before the top-up, so a message completed by this packet is delivered
            // even if the credits write below fails or waits on the fila lock.
            juntar(canal, v)
            // repor-lhe créditos quando ficam menos de 8
            if (canal.deiLhe < 8) {
                // Without a connection or the credits characteristic, no top-up is made, and
                // deiLhe stays below 8 until the next packet tries again.
                val g = gatt ?: return@launch
                val creditos = g.getService(canal.servico)?.getCharacteristic(canal.creditos) ?: return@launch
                canal.deiLhe += CREDITOS
                val e = escrever(g, creditos, byteArrayOf(CREDITOS.toByte()))
                if (e != BluetoothGatt.GATT_SUCCESS) {
                    canal.deiLhe -= CREDITOS
                    log("→ ${canal.nome} créditos: status=$e")
                }
            }
        }
    }

    // Monta mensagens completas a partir de pacotes [total][n.º da parte] + dados:
    // a primeira parte traz o total, as seguintes trazem 0.
    private fun juntar(canal: Canal, v: ByteArray) {
        // A packet shorter than the two header bytes is dropped, but it has already used up a
        // credit in recebido.
        if (v.size < 2) { log("  pacote curto demais"); return }
        val n = v[0].toInt() and 0xFF
        val curr = v[1].toInt() and 0xFF
        // Part 1 with a nonzero total starts a new message and discards any parts left from an
        // earlier one. Any other mismatch is only logged, and the packet is appended anyway.
        if (curr == 1 && n >= 1) { canal.partes.clear(); canal.totalPartes = n }
        else if (n != 0 || curr != canal.partes.size + 1)
            log("  pacote fora de ordem: ${hex(v.copyOfRange(0, 2))} (tinha ${canal.partes.size}/${canal.totalPartes})")
        canal.partes.add(v.copyOfRange(2, v.size))
        // For example, [03 01 AA], [00 02 BB] and [00 03 CC] set totalPartes to 3 and deliver AA
        // BB CC on the third packet. A single [01 01 …] packet is delivered at once. If
        // totalPartes is 0 or stale, every packet is delivered on its own.
        if (canal.partes.size >= canal.totalPartes) {
            val mensagem = canal.partes.fold(ByteArray(0)) { acc, b -> acc + b }
            canal.partes.clear()
            // as respostas do diagnóstico vão para o registo; as do download para o canal de mensagens
            if (canal == diagnostico) ler(mensagem) else canal.mensagens.trySend(mensagem)
        }
    }

    /**
     * Turns a complete diagnostics reply into a log line, keyed on its first byte, the service ID.
     * Each positive case shows the fields that service carries; 7F is a negative reply.
     * Unrecognised or too-short replies are logged as plain hex.
     */
    private fun ler(m: ByteArray) {
        if (m.isEmpty()) { log("  mensagem vazia"); return }
        val sid = m[0].toInt() and 0xFF
        val corpo = m.copyOfRange(1, m.size)
        when {
            // For example, the reply to VIN, 62 F1 90 followed by text, logs "dados F190", then
            // the bytes after the identifier in hex and as printable ASCII.
            sid == 0x62 && m.size >= 3 -> log(
                "  ✓ dados ${"%02X".format(m[1])}${"%02X".format(m[2])}: ${hex(corpo.copyOfRange(2, corpo.size))}" +
                    " «${ascii(corpo.copyOfRange(2, corpo.size))}»")
            sid == 0x71 && m.size >= 4 -> {
                // resposta de rotina: [71][tipo][rotina hi][rotina lo][dados]
                val rotina = ((m[2].toInt() and 0xFF) shl 8) or (m[3].toInt() and 0xFF)
                val dados = m.copyOfRange(4, m.size)
                // Only routine F211 gets its first data byte looked up in SESSAO; an unknown value
                // shows "?".
                val sessao = if (rotina == 0xF211 && dados.isNotEmpty())
                    " → ${SESSAO[dados[0].toInt() and 0xFF] ?: "?"}" else ""
                log("  ✓ rotina ${"%04X".format(rotina)} (tipo ${"%02X".format(m[1])}): ${hex(dados)}$sessao")
            }
            sid == 0x7F && m.size >= 3 -> {
                // m[1] is the refused service and m[2] the reason code, looked up in NRC; an
                // unknown code leaves the text empty.
                val motivo = NRC[m[2].toInt() and 0xFF] ?: ""
                log("  ✗ RECUSADO: serviço ${"%02X".format(m[1])}, motivo ${"%02X".format(m[2])} $motivo")
            }
            sid == 0x50 -> log("  ✓ sessão de diagnóstico: ${hex(corpo)}")
            sid == 0x7E -> log("  ✓ TesterPresent respondeu")
            else -> log("  mensagem: ${hex(m)}")
        }
    }

    /**
     * Runs one GATT operation and waits for its callback status under the fila lock. It returns -2
     * if the operation could not be started, -3 after 15 s without a callback, -1 if the link
     * dropped, and otherwise the GATT status.
     */
    private suspend fun esperar(acao: () -> Boolean): Int {
        fila.withLock {
            val d = CompletableDeferred<Int>()
            // pendente is set before the action is started, so a callback that fires at once still
            // finds the right deferred.
            pendente = d
            if (!acao()) return -2
            return withTimeoutOrNull(15_000) { d.await() } ?: -3
        }
    }

    /**
     * Connects in a fixed order: stop the scan, drop the old connection, connect, request the MTU,
     * discover services, bond if needed, then open the download channel. Any failed step logs and
     * ends the coroutine, leaving later steps undone.
     */
    fun ligar(endereco: String) = ambito.launch {
        pararProcura()
        val disp = getAdaptador()?.getRemoteDevice(endereco) ?: run { log("sem Bluetooth"); return@launch }
        log("a ligar a ${disp.name} (emparelhado: ${disp.bondState == BluetoothDevice.BOND_BONDED})")
        // The old connection is closed and every channel is reset before reconnecting, so no open
        // flag, credit count or partial message carries over to the new device.
        gatt?.close()
        canais.forEach { it.aberto = false; it.podeMandar = 0; it.deiLhe = 0; it.partes.clear() }
        // ligado is assigned before connectGatt, so the state callback can complete it even if it
        // fires immediately.
        val l = CompletableDeferred<Boolean>().also { ligado = it }
        gatt = disp.connectGatt(contexto, false, callback, BluetoothDevice.TRANSPORT_LE)
        if (withTimeoutOrNull(20_000) { l.await() } != true) { log("não ligou"); return@launch }
        val g = gatt ?: return@launch
        // 247 is requested, but the resulting status is not checked; the connection goes on
        // whatever MTU is agreed.
        esperar { g.requestMtu(247) }
        if (esperar { g.discoverServices() } != BluetoothGatt.GATT_SUCCESS) { log("não encontrou os serviços"); return@launch }
        // Logs each service with the first eight characters of each characteristic UUID and its
        // properties bit mask.
        g.services.forEach { log("serviço ${it.uuid}: ${it.characteristics.joinToString { c -> "${c.uuid.toString().take(8)}(p=${c.properties})" }}") }
        // Bonding happens after service discovery and before any indications are enabled; the log
        // tells the user to confirm the number on both screens.
        if (disp.bondState != BluetoothDevice.BOND_BONDED) {
            log("a emparelhar… no tacógrafo: Bluetooth → Pair new device; confirma o número nos dois ecrãs")
            if (!emparelhar(disp)) { log("emparelhamento falhou ou não foi confirmado"); return@launch }
            log("emparelhado")
        }
        // abrir já o canal de download
        if (abrir(g, download)) log("pronto: «Cartão ranhura 1» ou «2» (em dupla, o 2 é o de quem não conduz)")
    }

    // Abre um canal: indicações no FIFO e nos créditos, depois dá-lhe 16 créditos
    // e espera pelos créditos do tacógrafo.
    private suspend fun abrir(g: BluetoothGatt, canal: Canal): Boolean {
        // Returns at once if the channel is already open. The channel is marked open only after
        // the tachograph sends its first credits.
        if (canal.aberto) return true
        val (fifo, creditos) = g.getService(canal.servico)
            ?.let { Pair(it.getCharacteristic(canal.fifo), it.getCharacteristic(canal.creditos)) }
            ?: run { log("sem o serviço ${canal.nome}"); return false }
        if (fifo == null || creditos == null) { log("${canal.nome}: faltam o FIFO ou os créditos"); return false }
        // Indications are enabled on the FIFO before the credits characteristic, and both before
        // any credits are written, so the tachograph's first credits indication can be received.
        if (!indicacoes(g, fifo, g.device)) return false
        if (!indicacoes(g, creditos, g.device)) return false
        // aceitou is installed before the credits write, because the tachograph's answering
        // indication can arrive before the write completes.
        val a = CompletableDeferred<Boolean>()
        canal.aceitou = a
        val e = escrever(g, creditos, byteArrayOf(CREDITOS.toByte()))
        log("→ ${canal.nome} créditos $CREDITOS: status=$e")
        if (e != BluetoothGatt.GATT_SUCCESS) { log("${canal.nome}: o tacógrafo não aceitou os créditos"); return false }
        canal.deiLhe = CREDITOS
        // Waits up to 10 s for the tachograph's credits. true means credits arrived, false means
        // FF or a disconnection, and null means timeout. Only true opens the channel.
        val ok = when (withTimeoutOrNull(10_000) { a.await() }) {
            true -> { log("${canal.nome}: ligação aceite"); true }
            false -> { log("${canal.nome}: o tacógrafo recusou a ligação"); false }
            null -> { log("${canal.nome}: sem créditos do tacógrafo em 10 s"); false }
        }
        canal.aberto = ok
        return canal.aberto
    }

    // Liga as indicações; se a primeira tentativa falhar, emparelha e tenta outra vez.
    private suspend fun indicacoes(g: BluetoothGatt, c: BluetoothGattCharacteristic, disp: BluetoothDevice): Boolean {
        // Enables indications locally before the descriptor write that asks the device to send
        // them.
        g.setCharacteristicNotification(c, true)
        // A characteristic without a CCCD is not treated as an error; abrir carries on.
        val d = c.getDescriptor(CCCD) ?: run { log("sem CCCD em ${c.uuid}"); return true }
        // At most two attempts. A failed first attempt triggers bonding, a bonding failure ends at
        // once, and a second failed write returns false.
        repeat(2) { tentativa ->
            val s = esperar {
                if (Build.VERSION.SDK_INT >= 33)
                    g.writeDescriptor(d, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == BluetoothGatt.GATT_SUCCESS
                else { @Suppress("DEPRECATION") d.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                       @Suppress("DEPRECATION") g.writeDescriptor(d) }
            }
            log("indicações ${c.uuid.toString().take(8)}: status=$s")
            if (s == BluetoothGatt.GATT_SUCCESS) return true
            if (tentativa == 0) {
                log("a emparelhar… confirma o número no tacógrafo e no telemóvel")
                if (!emparelhar(disp)) { log("emparelhamento falhou"); return false }
            }
        }
        return false
    }

    /**
     * Waits for the bond to finish through the bond-state broadcast. It returns true on
     * BOND_BONDED, false on BOND_NONE or after 90 s, and true at once if the device is already
     * bonded.
     */
    private suspend fun emparelhar(disp: BluetoothDevice): Boolean {
        if (disp.bondState == BluetoothDevice.BOND_BONDED) return true
        val feito = CompletableDeferred<Boolean>()
        // Reacts to bond-state broadcasts for any device, because the intent's device is not
        // checked.
        val recetor = object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                val estado = i.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
                log("emparelhamento: $estado")
                if (estado == BluetoothDevice.BOND_BONDED) feito.complete(true)
                if (estado == BluetoothDevice.BOND_NONE) feito.complete(false)
            }
        }
        // The receiver is registered before createBond is called, so no bond-state change is
        // missed.
        ContextCompat.registerReceiver(contexto, recetor,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED)
        // If bonding is already in progress, no new bond is requested; the code only waits for the
        // result.
        if (disp.bondState != BluetoothDevice.BOND_BONDING) disp.createBond()
        val r = withTimeoutOrNull(90_000) { feito.await() } ?: false
        contexto.unregisterReceiver(recetor)
        return r
    }

    /**
     * Writes a characteristic through esperar and returns its status. On API 33 and above the
     * value goes straight into the write call; below that it is first set on the characteristic.
     */
    private suspend fun escrever(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray): Int =
        esperar {
            if (Build.VERSION.SDK_INT >= 33)
                g.writeCharacteristic(c, v, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS
            else { @Suppress("DEPRECATION") c.value = v
                   @Suppress("DEPRECATION") c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                   @Suppress("DEPRECATION") g.writeCharacteristic(c) }
        }

    /**
     * Sends one whole message as a single FIFO packet with header [1][1], the one-part form that
     * juntar expects. It needs at least one credit from the tachograph, and uses one only when the
     * write succeeds.
     */
    private suspend fun enviar(g: BluetoothGatt, canal: Canal, dados: ByteArray, nome: String,
                               mostrar: Boolean = true): Boolean {
        val fifo = g.getService(canal.servico)?.getCharacteristic(canal.fifo)
            ?: run { log("sem FIFO em ${canal.nome}"); return false }
        // With no credits left, nothing is written and the caller sees false; credits only come
        // back through a credits indication.
        if (canal.podeMandar <= 0) {
            log("→ $nome: sem créditos do tacógrafo (${canal.nome})"); return false
        }
        // pacote único: [total=1][parte=1] + dados
        val pacote = byteArrayOf(1, 1) + dados
        if (mostrar) log("→ $nome: ${hex(pacote)}")
        val s = escrever(g, fifo, pacote)
        if (s == BluetoothGatt.GATT_SUCCESS) canal.podeMandar--
        else log("escrito: status=$s")
        return s == BluetoothGatt.GATT_SUCCESS
    }

    /**
     * Fire-and-forget UDS request. The diagnostics channel is opened on first use, and the reply
     * is logged by ler when it arrives.
     */
    fun pedir(uds: ByteArray, nome: String) = ambito.launch {
        val g = gatt ?: run { log("não está ligado"); return@launch }
        if (!abrir(g, diagnostico)) return@launch
        enviar(g, diagnostico, uds, nome)   // a resposta chega pelo FIFO e vai para o registo
    }

    // ---- KWP2000 / descarga do cartão ----

    // Manda uma mensagem KWP2000 pelo canal de download e espera pela resposta;
    // devolve o corpo (ID + dados).
    private suspend fun kwpPedir(g: BluetoothGatt, m: ByteArray, nome: String, mostrar: Boolean = true): ByteArray? {
        // Drains every queued reply first, so a late answer to an earlier request is not taken as
        // the answer to this one.
        while (download.mensagens.tryReceive().isSuccess) {}   // deitar fora respostas atrasadas
        if (!enviar(g, download, m, nome, mostrar)) return null
        while (true) {
            // Each pass waits up to 20 s for a new reply; a "response pending" reply loops back
            // here and starts a fresh wait.
            val r = withTimeoutOrNull(20_000) { download.mensagens.receive() } ?: run {
                log("  sem resposta a $nome em 20 s"); return null
            }
            // cada aviso pendente (7F 78) recomeça o tempo de espera
            val corpo = corpoKwp(r) ?: run { log("  resposta mal formada: ${hex(r)}"); return null }
            // A body of at least 3 bytes shaped 7F xx 78 is "response pending" and is not
            // returned; every other body, positive or negative, is returned to the caller.
            if (corpo.size < 3 || corpo[0] != 0x7F.toByte() || corpo[2] != 0x78.toByte()) {
                if (mostrar) log("← ${hex(r.copyOfRange(0, minOf(r.size, 24)))}" +
                    if (r.size > 24) " … (${r.size} bytes)" else "")
                // Negative replies are logged even when mostrar is false, with the reason looked
                // up in NRC_KWP.
                if (corpo[0] == 0x7F.toByte() && corpo.size >= 3) {
                    val motivo = NRC_KWP[corpo[2].toInt() and 0xFF] ?: ""
                    log("  ✗ RECUSADO: serviço ${"%02X".format(corpo[1])}, motivo ${"%02X".format(corpo[2])} $motivo")
                }
                return corpo
            }
        }
    }

    /**
     * Runs the whole card download in order: StartCommunication, diagnostic session,
     * RequestUpload, an optional summary, the card data for the slot, RequestTransferExit, then
     * saving. Any missing or negative reply ends it, and the finally block still runs.
     */
    fun descarregarCartao(ranhura: Int) = ambito.launch {
        // Only one download runs at a time; a second call returns at once while aDescarregar is
        // true.
        if (aDescarregar) return@launch
        val g = gatt ?: run { log("não está ligado"); return@launch }
        if (!abrir(g, download)) return@launch
        aDescarregar = true
        var iniciado = false
        try {
            log("—— download do cartão da ranhura $ranhura ——")
            // START_COM is sent as a fixed message; its last byte is the low byte of the sum of
            // the others, 81+EE+F0+81 = 2E0, giving E0.
            var inicio = kwpPedir(g, START_COM, "StartCommunication") ?: return@launch
            // A 7F reply with reason 22 is answered once with StopCommunication and, after a 1 s
            // pause, a second StartCommunication.
            if (inicio[0] == 0x7F.toByte() && inicio.getOrNull(2) == 0x22.toByte()) {
                // 0x22 (conditionsNotCorrect): sessão anterior ainda aberta
                log("  sessão anterior ainda aberta: a fechar e a começar de novo")
                kwpPedir(g, kwp(0x82), "StopCommunication")
                delay(1000)
                inicio = kwpPedir(g, START_COM, "StartCommunication") ?: return@launch
            }
            when {
                // A second 22 is accepted, and the download carries on in the session already
                // open. C1 is the only positive reply; anything else ends the download.
                inicio[0] == 0x7F.toByte() && inicio.getOrNull(2) == 0x22.toByte() ->
                    log("  continua a dizer que já começou: sigo nessa sessão")
                inicio[0] == 0xC1.toByte() -> {}
                else -> { log("  StartCommunication sem resposta positiva"); return@launch }
            }
            // Set only after a session is known to exist, so the finally block sends
            // StopCommunication only in that case.
            iniciado = true
            val sessao = kwpPedir(g, kwp(0x10, 0x81), "StartDiagnosticSession") ?: return@launch
            if (sessao[0] != 0x50.toByte()) return@launch                // a recusa já foi escrita no registo
            // Sent with exactly these bytes; only a 75 reply lets the download go on.
            val upload = kwpPedir(g, kwp(0x35, 0x00, 0x00, 0x00, 0x00, 0x00, 0xFF, 0xFF, 0xFF, 0xFF), "RequestUpload") ?: return@launch
            if (upload[0] != 0x75.toByte()) return@launch
            // resumo: tenta os tipos 0x31, 0x21 e 0x01 até um responder 76
            var resumoPedido: ByteArray? = null
            // Stops at the first 76 reply. A negative reply moves on to the next type, and no
            // reply at all ends the download. If none answers 76, the summary is skipped.
            for (trtp in listOf(0x31, 0x21, 0x01)) {
                val r = kwpPedir(g, kwp(0x36, trtp), "TransferData resumo (${"%02X".format(trtp)})") ?: return@launch
                if (r[0] == 0x76.toByte()) { resumoPedido = r; break }   // 0x7F 78 (pendente) é tratado em kwpPedir
            }
            resumoPedido?.let { primeira ->
                val resumo = receberTudo(g, primeira) ?: return@launch
                log("  ✓ resumo recebido: ${resumo.size} bytes")
                log("  início: ${hex(resumo.copyOfRange(0, minOf(resumo.size, 32)))}")
            }
            // ficheiros do cartão: TREP 0x06 + ranhura
            val bruto = kwpPedir(g, kwp(0x36, 0x06, ranhura), "TransferData cartão (ranhura $ranhura)") ?: return@launch
            // Slot 1 or 2 goes into the TransferData request as its last data byte; only a 76
            // reply is collected.
            if (bruto[0] != 0x76.toByte()) return@launch
            val dados = receberTudo(g, bruto) ?: return@launch
            log("  ✓ cartão recebido: ${dados.size} bytes")
            // The reply to RequestTransferExit is not checked; the data is saved either way.
            kwpPedir(g, kwp(0x37), "RequestTransferExit")
            guardar(dados)
        } finally {
            // fechar a sessão KWP se chegou a ser aberta
            if (iniciado) kwpPedir(g, kwp(0x82), "StopCommunication")
            aDescarregar = false
        }
    }

    // Envia uma mensagem KWP escrita à mão: números em hex separados por espaços
    // ou vírgulas (ex.: "81", ou "31 1 31 1").
    fun passo(texto: String) = ambito.launch {
        // Needs a connection and opens the download channel before sending. Tokens are read as
        // hex, and one invalid token logs and aborts before anything is sent.
        val g = gatt ?: run { log("não está ligado"); return@launch }
        val d = texto.trim().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }.map {
            it.toIntOrNull(16) ?: run { log("hex inválido: $it"); return@launch }
        }
        if (d.isEmpty()) return@launch
        if (!abrir(g, download)) return@launch
        // "81" on its own sends the ready-made START_COM. Anything else is wrapped by kwp; for
        // example "31 1" becomes 80 EE F0 02 31 01 92.
        val m = if (d == listOf(0x81)) START_COM else kwp(*d.toIntArray())
        val r = kwpPedir(g, m, "passo ${d.joinToString(" ") { "%02X".format(it) }}") ?: return@launch
        // 7F 78 (pendente) e o resto já estão no registo por kwpPedir
        if (r[0] == 0x76.toByte() && r.size >= 4) {
            // 76 [tipo][contador hi][contador lo]: o contador serve ao botão «Seguinte»
            ultimoContador = ((r[2].toInt() and 0xFF) shl 8) or (r[3].toInt() and 0xFF)
            // Stores the counter from bytes 2 and 3, for example 76 31 00 05 gives 5, so that
            // seguinte can ask for part 6.
            log("  76 ${"%02X".format(r[1])}: ${r.size - 2} bytes; se for sub-mensagem, contador " +
                "$ultimoContador → «Seguinte»")
        }
    }

    /**
     * -1 until passo has seen a 76 reply of at least 4 bytes.
     */
    private var ultimoContador = -1

    // Pede a sub-mensagem seguinte do pedido anterior (83 76 com o contador + 1).
    fun seguinte() {
        // Uses the counter from the last 76 reply seen by passo; for example, 0x00FF gives n =
        // 0x0100 and sends "83 76 01 00". The counter is not changed here, so the next passo reply
        // sets it again.
        if (ultimoContador < 0) { log("ainda não houve sub-mensagem"); return }
        val n = ultimoContador + 1
        passo("83 76 %02X %02X".format(n shr 8, n and 0xFF))
    }

    // Recolhe as sub-mensagens (76 <tipo> <contador hi> <contador lo> dados),
    // confirmando cada uma com 83 76 <contador + 1>.
    private suspend fun receberTudo(g: BluetoothGatt, primeira: ByteArray): ByteArray? {
        // Accumulates the data of one TransferData answer, either a single reply or a chain of
        // numbered sub-messages, and returns null on any missing or non-76 reply.
        val dados = ByteArrayOutputStream()
        var partes = 0
        var r: ByteArray? = primeira
        while (true) {
            val m = r ?: return null
            if (m[0] != 0x76.toByte() || m.size < 2) { log("  resposta inesperada: ${hex(m.copyOfRange(0, minOf(m.size, 16)))}"); return null }
            // sub-mensagens: a primeira traz o contador 0001
            val temRotina = m.size >= 4 && (partes > 0 || (m[2] == 0.toByte() && m[3] == 1.toByte()))
            // A first reply without counter 00 01 is a whole answer: its data starts after 76 and
            // the type byte. Once in chain mode, a reply shorter than 4 bytes is handled the same
            // way and ends the loop.
            if (!temRotina) { dados.write(m, 2, m.size - 2); break }
            val curr = ((m[2].toInt() and 0xFF) shl 8) or (m[3].toInt() and 0xFF)
            // A 4-byte reply, 76 with a type and a counter but no data, ends the chain without
            // adding anything.
            if (m.size == 4) break                   // marcador de fim
            dados.write(m, 4, m.size - 4)
            partes++
            if (partes % 20 == 0) log("  … $partes partes, ${dados.size()} bytes")
            // Each part is acknowledged with the next counter, and the reply to that
            // acknowledgement is the next part. For example, after part 00 01 it sends 83 76 00
            // 02.
            r = kwpPedir(g, kwp(0x83, 0x76, (curr + 1) shr 8, (curr + 1) and 0xFF), "confirmar $curr", mostrar = false)
        }
        log("  ($partes partes)")
        return dados.toByteArray()
    }

    // Guarda o cartão na cache (exportar/) e, a partir do Android 10, também nas Transferências.
    private fun guardar(b: ByteArray) {
        // The name uses the current minute, so a second download within the same minute writes
        // over the same cache file.
        val nome = "cartao_${SimpleDateFormat("yyyyMMdd_HHmm", Locale.ROOT).format(Date())}.ddd"
        val f = File(contexto.cacheDir, "exportar/$nome")
        f.parentFile?.mkdirs()
        f.writeBytes(b)
        ficheiro = f
        // On API 29 and above a copy also goes to the shared Downloads collection. Any failure
        // there is caught and logged, and the cache copy and ficheiro stay as they are.
        if (Build.VERSION.SDK_INT >= 29) runCatching {
            val v = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, nome)
                put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
            }
            contexto.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, v)
                ?.let { uri -> contexto.contentResolver.openOutputStream(uri)?.use { it.write(b) } }
            log("  guardado nas Transferências: $nome")
        }.onFailure { log("  não guardou nas Transferências: ${it.message}") }
        // Logs the first 32 bytes at most, or fewer if the data is shorter.
        log("  início do ficheiro: ${hex(b.copyOfRange(0, minOf(b.size, 32)))}")
    }

    /**
     * Stops any scan and releases the connection; the channel state is reset by the next ligar.
     */
    fun desligar() { pararProcura(); gatt?.disconnect(); gatt?.close(); gatt = null; log("desligado") }

    companion object {
        /**
         * Number of packets granted per credits write, both when a channel opens and on each
         * top-up in recebido; it is sent as a single byte.
         */
        const val CREDITOS = 16
        /**
         * Service and characteristic UUIDs. Each channel has one service, with a FIFO and a
         * credits characteristic, which Canal stores and looks up through gatt.
         */
        val DOWNLOAD = UUID.fromString("eef90782-55dd-4388-b80b-695aba7a69b5")
        val DOWN_FIFO = UUID.fromString("29d3a479-1592-47df-80a4-afa742d369bb")
        val DOWN_CREDITOS = UUID.fromString("db9c4128-bff3-41fe-a306-fb6f9a8aeb2d")
        val DIAGNOSTICO = UUID.fromString("fa213def-aef4-475c-bcea-0a8d69073efc")
        val DIAG_FIFO = UUID.fromString("e413960c-75ba-4ca9-8a67-99bc052a1b13")
        val DIAG_CREDITOS = UUID.fromString("e168d1a6-304f-42b4-ab96-4cd1d4efebd9")
        /**
         * The standard client characteristic configuration descriptor, written by indicacoes to
         * enable indications.
         */
        val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // VIN: 0x22 com o DID F190.
        val VIN = byteArrayOf(0x22, 0xF1.toByte(), 0x90.toByte())
        /**
         * Raw UDS requests, in the form pedir sends them: enviar only adds the two-byte packet
         * header, with no KWP envelope.
         */
        val TESTER_PRESENT = byteArrayOf(0x3E, 0x00)
        // rotina F211: abrir a sessão RHMI e ler o seu estado
        val ABRIR_RHMI = byteArrayOf(0x31, 0x01, 0xF2.toByte(), 0x11)
        /**
         * Same routine as ABRIR_RHMI with a different second byte; its reply is decoded in ler
         * through SESSAO.
         */
        val ESTADO_RHMI = byteArrayOf(0x31, 0x03, 0xF2.toByte(), 0x11)
        // StartCommunication (formato curto, com soma de controlo)
        val START_COM = byteArrayOf(0x81.toByte(), 0xEE.toByte(), 0xF0.toByte(), 0x81.toByte(), 0xE0.toByte())

        /**
         * Reason texts for diagnostics 7F replies, used by ler; an unknown code gives an empty
         * text.
         */
        private val NRC = mapOf(
            0x11 to "serviceNotSupported", 0x12 to "subFunctionNotSupported",
            0x13 to "incorrectMessageLengthOrInvalidFormat",
            0x14 to "responseTooLong", 0x21 to "busyRepeatRequest",
            0x22 to "conditionsNotCorrect", 0x24 to "requestSequenceError",
            0x31 to "requestOutOfRange", 0x33 to "securityAccessDenied",
            0x35 to "invalidKey", 0x78 to "responsePending",
            0x7E to "subFunctionNotSupportedInActiveSession",
            0x7F to "serviceNotSupportedInActiveSession",
            0x10 to "generalReject")
        // respostas negativas no KWP2000 (ID 7F)
        private val NRC_KWP = mapOf(
            0x10 to "recusa geral", 0x11 to "serviço não suportado",
            0x12 to "subfunção não suportada", 0x13 to "comprimento errado",
            0x22 to "condições não cumpridas / sequência errada",
            0x31 to "fora do intervalo", 0x50 to "upload não aceite",
            0x78 to "resposta pendente",
            0xFA to "dados não disponíveis (cartão?)")
        // estado da sessão RHMI (resposta da rotina F211)
        private val SESSAO = mapOf(
            0x00 to "fechada, pode abrir", 0x01 to "à espera da decisão no tacógrafo (Allow RHMI?)",
            0x10 to "ABERTA", 0x20 to "recusada pelo condutor",
            0x21 to "a usar os botões do tacógrafo",
            0x2F to "condições gerais não cumpridas (cartão?)")

        // mensagem KWP2000 completa: [0x80][0xEE][0xF0][comprimento][ID][dados][soma];
        // a soma é a de todos os bytes anteriores.
        fun kwp(vararg d: Int): ByteArray {
            // Header, length and data. The length is the number of data bytes, with the service ID
            // counted as the first of them.
            val m = byteArrayOf(0x80.toByte(), 0xEE.toByte(), 0xF0.toByte(), d.size.toByte()) +
                ByteArray(d.size) { d[it].toByte() }
            // The checksum is the low byte of the sum of every previous byte. For example,
            // kwp(0x37) gives 80 EE F0 01 37 96, since 80+EE+F0+01+37 = 296.
            return m + byteArrayOf(m.sumOf { it.toInt() and 0xFF }.toByte())
        }

        // Corpo (ID + dados) dentro do envelope KWP2000 recebido.
        fun corpoKwp(m: ByteArray): ByteArray? {
            // Five bytes is the shortest envelope accepted; a zero length or a message shorter
            // than the stated length gives null.
            if (m.size < 5) return null
            val fmt = m[0].toInt() and 0xFF
            val inicio: Int; val compr: Int
            // With 80 as the first byte, the length is in the fourth byte and the body starts at
            // index 4. For example, 80 xx xx 03 76 31 00 plus a checksum gives 76 31 00.
            if (fmt == 0x80) {                           // [80] [EE] [F0] [comprimento] [ID] ...
                inicio = 4; compr = m[3].toInt() and 0xFF
            } else {                                     // comprimento nos 6 bits baixos do primeiro byte
                // Otherwise the body starts at index 3. For example, a first byte of 83 gives a
                // length of 3. The trailing checksum is not checked.
                inicio = 3; compr = fmt and 0x3F
            }
            if (compr == 0 || m.size < inicio + compr) return null
            return m.copyOfRange(inicio, inicio + compr)
        }

        /**
         * Uppercase two-digit bytes separated by spaces, for example "01 0A FF".
         */
        fun hex(v: ByteArray) = v.joinToString(" ") { "%02X".format(it) }
        /**
         * Printable ASCII bytes from 20 to 7E are kept; every other byte shows as a dot.
         */
        private fun ascii(v: ByteArray) = v.map {
            val c = it.toInt() and 0xFF
            if (c in 0x20..0x7E) c.toChar() else '.'
        }.joinToString("")
    }
}
