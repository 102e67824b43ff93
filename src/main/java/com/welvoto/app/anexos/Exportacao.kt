package com.welvoto.app.anexos

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Escrita de exportações: as fotos são normalizadas para JPEG (transparência achatada
 * em branco, lado máximo de 1400 px), as partes são escritas por ordem no ficheiro
 * final, e as partilhas vão por FileProvider. Os ficheiros temporários ficam na cache.
 */
class Exportacao(private val contexto: Context, private val anexos: Anexos) {

    private val pasta = File(contexto.cacheDir, "exportar")

    /** Metadados das fotos referenciadas pela lista + caminho do JPEG normalizado.
     *  Fotos sem ficheiro ou que não se deixam descodificar não geram entradas.
     */
    suspend fun fotos(lista: JSONArray): Pair<JSONObject, Map<String, File>> =
        withContext(Dispatchers.IO) {
            // This deletes everything from earlier exports, including any file written by
            // escrever, so call this before escrever and never after it.
            pasta.deleteRecursively()
            File(pasta, "fotos").mkdirs()
            val info = JSONObject()
            val ficheiros = mutableMapOf<String, File>()
            for (i in 0 until lista.length()) {
                val id = lista.getJSONObject(i).getString("id")
                val original = anexos.ficheiro(id)
                // Photos whose file is missing are skipped, and so is a repeated id, so each id
                // gets at most one entry.
                if (!original.exists() || ficheiros.containsKey(id)) continue
                val normalizado =
                    if (eJpeg(original)) {
                        // An accepted JPEG is referenced where it is, not copied into the cache
                        // folder.
                        original
                    } else {
                        // Tudo o que não é um JPEG aceitável é reencodado para JPEG.
                        paraJpeg(original, File(pasta, "fotos/${id}.jpg")) ?: continue
                    }
                val opcoes =
                    BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(normalizado.path, opcoes)
                // Bounds of zero mean the file could not be read, so the photo gets no entry and
                // escrever cannot find it.
                if (opcoes.outWidth <= 0 || opcoes.outHeight <= 0) continue // irrecuperável
                info.put(
                    id,
                    JSONObject()
                        .put("largura", opcoes.outWidth)
                        .put("altura", opcoes.outHeight)
                        .put("tamanho", normalizado.length()),
                )
                ficheiros[id] = normalizado
            }
            info to ficheiros
        }

    /** Escreve o ficheiro final intercalando as fotos do [fotos] nas posições certas. */
    suspend fun escrever(r: JSONObject, fotos: Map<String, File>): File =
        withContext(Dispatchers.IO) {
            pasta.mkdirs()
            val destino = File(pasta, r.getString("nome"))
            destino.outputStream().buffered().use { out ->
                val partes = r.getJSONArray("partes")
                for (i in 0 until partes.length()) {
                    val parte = partes.getJSONObject(i)
                    if (parte.has("foto")) {
                        // getValue throws if a part names a photo that fotos skipped, so the write
                        // fails partway through.
                        fotos.getValue(parte.getString("foto")).inputStream().use { it.copyTo(out) }
                    } else {
                        // Non-photo parts come as Base64 and are written in list order, between
                        // the photo bytes.
                        out.write(Base64.decode(parte.getString("b"), Base64.DEFAULT))
                    }
                }
            }
            destino
        }

    /** Abre o seletor de partilha do sistema para o [f] indicado. */
    fun partilhar(f: File, mime: String, titulo: String): Boolean {
        // The authority must match the FileProvider declared for the app, or this call throws.
        val uri = FileProvider.getUriForFile(contexto, "${contexto.packageName}.ficheiros", f)
        val intencao =
            Intent(Intent.ACTION_SEND)
                .setType(mime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, titulo)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            // NEW_TASK is required when the context is not an Activity.
            contexto.startActivity(Intent.createChooser(intencao, titulo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            // False means no app can receive the share.
            false
        }
    }

    /** Copia a exportação para o [destino] escolhido num seletor e devolve os bytes copiados. */
    suspend fun copiar(f: File, destino: Uri): Long =
        withContext(Dispatchers.IO) {
            (contexto.contentResolver.openOutputStream(destino) ?: error("sem destino")).use { saida ->
                f.inputStream().use { entrada -> entrada.copyTo(saida) }
            }
        }

    /** Um JPEG já pequeno o bastante é aceite como está; tudo o resto é reencodado. */
    private fun eJpeg(f: File): Boolean {
        val cabecalho = ByteArray(2)
        // Files shorter than two bytes count as not being JPEG.
        if (f.inputStream().use { it.read(cabecalho) } != 2) return false
        // FF D8 is the JPEG start-of-image marker.
        if (cabecalho[0] != 0xFF.toByte() || cabecalho[1] != 0xD8.toByte()) return false
        val opcoes = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, opcoes)
        // Accepted JPEGs may be up to 1600 px on their longest side, so they are not reduced to
        // LADO_PDF.
        return opcoes.outWidth > 0 && max(opcoes.outWidth, opcoes.outHeight) <= Anexos.MAX_LADO
    }

    /**
     * Descodifica já reduzido até ao lado de [LADO_PDF] px, para não carregar a foto
     * inteira na memória. O desenho sobre fundo branco achata a transparência.
     */
    private fun paraJpeg(origem: File, destino: File): File? =
        runCatching {
            val decodificado =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Alocação por software: um bitmap Hardware não pode ser desenhado
                    // numa tela de software.
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(origem)) { d, info, _ ->
                        val escala = min(1f, LADO_PDF.toFloat() / maxOf(info.size.width, info.size.height))
                        d.setTargetSize(
                            (info.size.width * escala).toInt().coerceAtLeast(1),
                            (info.size.height * escala).toInt().coerceAtLeast(1),
                        )
                        d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                    }
                } else {
                    val opcoes =
                        BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(origem.path, opcoes)
                    var amostra = 1
                    // For example, a 5000 px side gives a sample of 2, which decodes to 2500 px;
                    // the drawing below then brings it down to LADO_PDF.
                    while (max(opcoes.outWidth, opcoes.outHeight) / (amostra * 2) >= LADO_PDF) amostra *= 2
                    BitmapFactory.decodeFile(
                        origem.path,
                        BitmapFactory.Options().apply { inSampleSize = amostra },
                    )
                } ?: return@runCatching null
            val escala = min(1f, LADO_PDF.toFloat() / max(decodificado.width, decodificado.height))
            val plano = Bitmap.createBitmap((decodificado.width * escala).toInt().coerceAtLeast(1),
                (decodificado.height * escala).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            Canvas(plano).apply {
                drawColor(Color.WHITE)
                scale(escala, escala)
                drawBitmap(decodificado, 0f, 0f, null)
            }
            // The source bitmap is freed before compression to lower peak memory.
            decodificado.recycle()
            destino.outputStream().use { plano.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            plano.recycle()
            destino
        }.getOrNull()

    private companion object {
        // Lado máximo, em píxeis, das fotos reencodadas.
        const val LADO_PDF = 1400
    }
}
