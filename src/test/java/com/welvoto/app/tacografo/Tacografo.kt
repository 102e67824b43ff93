package com.welvoto.app.tacografo

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Shadows.shadowOf

/**
 * O tacógrafo deste anfitrião (GUIDE §4): um aparelho Bluetooth LE nas sombras do Robolectric, já
 * emparelhado, que a procura encontra e que responde ao download de TacografoBle.kt (KWP2000 no canal
 * de download, FIFO + créditos) com os bytes do ficheiro .ddd que lhe dão, o cartão da ranhura 1.
 */
class Tacografo(contexto: Context, ddd: ByteArray, nome: String = "SE5000-TESTE", endereco: String = "00:11:22:33:44:55") {
    private val fifo = caracteristica(TacografoBle.DOWN_FIFO)
    private val creditos = caracteristica(TacografoBle.DOWN_CREDITOS)
    private val servico = BluetoothGattService(TacografoBle.DOWNLOAD, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        .apply { addCharacteristic(fifo); addCharacteristic(creditos) }
    // o cartão vai em sub-mensagens de 200 bytes (contador 0001, 0002, …)
    private val partes = ddd.toList().chunked(200).map { it.toByteArray() }
    lateinit var gatt: BluetoothGatt
        private set
    private lateinit var app: BluetoothGattCallback
    private var mtu = 23
    private var aberto = false
    private var deuMe = 0                               // créditos que a app me deu
    private val aMandar = ArrayDeque<ByteArray>()       // pacotes à espera de créditos

    init {
        val adaptador = contexto.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adaptador).setEnabled(true)
        val disp = adaptador.getRemoteDevice(endereco)
        shadowOf(disp).setName(nome)
        shadowOf(disp).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(disp).setGattConnectionInterceptor { g -> ligar(g) }
        // anúncio: a lista de serviços de 128 bits (o de download) e o nome
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(TacografoBle.DOWNLOAD.leastSignificantBits).putLong(TacografoBle.DOWNLOAD.mostSignificantBits).array()
        val anuncio = byteArrayOf(17, 0x07) + uuid + byteArrayOf((nome.length + 1).toByte(), 0x09) + nome.toByteArray()
        shadowOf(adaptador.bluetoothLeScanner).addScanResult(ScanResult(disp, ScanRecord.parseFromBytes(anuncio), -60, 0))
    }

    private fun caracteristica(uuid: java.util.UUID) = BluetoothGattCharacteristic(uuid,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_INDICATE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    ).apply { addDescriptor(BluetoothGattDescriptor(TacografoBle.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE)) }

    // A app ligou-se: fico entre a sombra e o callback dela, para ver o que escreve.
    private fun ligar(g: BluetoothGatt) {
        gatt = g
        app = shadowOf(g).gattCallback
        shadowOf(g).setGattCallback(intermediario)
        shadowOf(g).addDiscoverableService(servico)
        shadowOf(g).notifyConnection(g.device.address)
    }

    private val intermediario = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, novo: Int) = app.onConnectionStateChange(g, status, novo)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) { this@Tacografo.mtu = mtu; app.onMtuChanged(g, mtu, status) }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            app.onCharacteristicWrite(g, c, status)
            recebeu(c, shadowOf(g).latestWrittenBytes)
        }
    }

    private fun recebeu(c: BluetoothGattCharacteristic, v: ByteArray) {
        if (c == creditos) {
            // ao abrir o canal, respondo aos créditos da app com os meus
            if (!aberto) { aberto = true; indicar(creditos, byteArrayOf(TacografoBle.CREDITOS.toByte())) }
            deuMe += v[0].toInt() and 0xFF
        } else {
            indicar(creditos, byteArrayOf(1))           // devolve o crédito deste pacote
            responder(TacografoBle.corpoKwp(v.copyOfRange(2, v.size))!!)   // pacote único [1][1] + mensagem
        }
        despachar()
    }

    // O corpo (ID + dados) do pedido → o corpo da resposta.
    private fun responder(p: ByteArray) {
        fun b(vararg d: Int) = ByteArray(d.size) { d[it].toByte() }
        fun parte(n: Int) = b(0x76, 0x06, n shr 8, n and 0xFF) + (partes.getOrNull(n - 1) ?: ByteArray(0))   // sem dados: o fim
        val id = p[0].toInt() and 0xFF
        mandar(when {
            id == 0x81 -> b(0xC1, 0xEA, 0x8F)                                       // StartCommunication
            id == 0x82 -> b(0xC2)                                                   // StopCommunication
            id == 0x10 -> b(0x50, p[1].toInt())                                     // StartDiagnosticSession
            id == 0x35 -> b(0x75, 0x00, 0xFF)                                       // RequestUpload
            id == 0x36 && p.size >= 3 && p[1] == 0x06.toByte() && p[2] == 1.toByte() -> parte(1)   // TransferData do cartão
            id == 0x83 && p.size >= 4 -> parte(((p[2].toInt() and 0xFF) shl 8) or (p[3].toInt() and 0xFF))   // a seguinte
            id == 0x37 -> b(0x77)                                                   // RequestTransferExit
            id == 0x36 -> b(0x7F, 0x36, 0x31)                                       // outro resumo ou ranhura: fora do intervalo
            else -> b(0x7F, id, 0x11)
        })
    }

    // [80][F0][EE][comprimento] corpo [soma], em pacotes [total][n.º da parte] do tamanho do MTU.
    private fun mandar(corpo: ByteArray) {
        val m = byteArrayOf(0x80.toByte(), 0xF0.toByte(), 0xEE.toByte(), corpo.size.toByte()) + corpo
        val pedacos = (m + byteArrayOf(m.sumOf { it.toInt() and 0xFF }.toByte())).toList().chunked(mtu - 5)
        pedacos.forEachIndexed { i, d ->
            aMandar += byteArrayOf((if (i == 0) pedacos.size else 0).toByte(), (i + 1).toByte()) + d.toByteArray()
        }
    }

    private fun despachar() {
        while (deuMe > 0 && aMandar.isNotEmpty()) { deuMe--; indicar(fifo, aMandar.removeFirst()) }
    }

    private fun indicar(c: BluetoothGattCharacteristic, v: ByteArray) = app.onCharacteristicChanged(gatt, c, v)
}
