/*
 * Stores attachments as files named by a random UUID in a private "anexos" folder, and describes
 * each one with a JSON record holding id, name, type, size and creation time. guardar copies a
 * content Uri in: it shrinks common photo types to JPEG through reduzir and copies everything else
 * byte for byte. The other methods take that record back and find the file through ficheiro.
 * dataUrl, miniatura and guardar run on the IO dispatcher, while uriDaCamara and abrir hand files
 * to other apps through a FileProvider.
 */
package com.welvoto.app.anexos

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/** Anexos da app. As fotografias reduzem-se ao guardar, o resto é guardado tal e qual —
 *  até 15 MB. */
class Anexos(private val contexto: Context) {

    /**
     * The folder is created once, when the object is built, so later writes can assume it exists.
     */
    private val pasta = File(contexto.filesDir, "anexos").apply { mkdirs() }
    fun ficheiro(id: String) = File(pasta, id)

    /** Ficheiro temporário para a câmara escrever em — entregue via FileProvider. */
    fun uriDaCamara(): Uri {
        // A single fixed path is reused, so the previous capture is removed first and only one
        // pending photo exists at a time.
        val f = File(contexto.cacheDir, "camara/foto.jpg").apply { parentFile?.mkdirs(); delete() }
        return FileProvider.getUriForFile(contexto, contexto.packageName + ".ficheiros", f)
    }

    /** Guarda uma cópia local do anexo; devolve a ficha. */
    suspend fun guardar(uri: Uri): JSONObject = withContext(Dispatchers.IO) {
        val resolver = contexto.contentResolver
        var nome = "foto.jpg"
        // Stays -1 when the provider reports no size, which lets the early check pass; the length
        // check after copying covers that case.
        var tamanho = -1L
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
            ?.use { c -> if (c.moveToFirst()) {
                nome = c.getString(0) ?: nome
                if (!c.isNull(1)) tamanho = c.getLong(1)
            } }
        if (tamanho > MAX_FICHEIRO) throw Grande(nome)
        // o MIME do fornecedor decide a forma de guardar (foto reduzida, o resto tal e qual);
        // sem ele, a extensão do nome
        val mime = resolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
            ?: "application/octet-stream"
        val id = UUID.randomUUID().toString()
        val destino = ficheiro(id)
        // fotografia típica do telemóvel (jpeg/png/webp/heic) reduz-se; o resto (pdf, xlsx, txt...)
        // é guardado tal e qual — não se redimensiona um documento
        val foto = mime.matches(Regex("^image/(jpeg|png|webp|heic|heif)$", RegexOption.IGNORE_CASE))
        var reduzido = false
        // If decoding fails, reduzir returns null and the photo falls through to the plain copy
        // below.
        if (foto) reduzir(uri)?.also { img ->
            FileOutputStream(destino).use { img.compress(Bitmap.CompressFormat.JPEG, 82, it) }
            img.recycle(); reduzido = true
        }
        if (!reduzido) {
            resolver.openInputStream(uri)?.use { entrada -> FileOutputStream(destino).use { entrada.copyTo(it) } }
                ?: error("sem ficheiro")
            // Only unreduced files are measured here; a photo that was capped at MAX_LADO and
            // saved as JPEG is not checked again.
            if (destino.length() > MAX_FICHEIRO) { destino.delete(); throw Grande(nome) }
        }
        // Swaps the last extension for .jpg, so "IMG_1.heic" becomes "IMG_1.jpg"; a name with no
        // dot simply gains ".jpg".
        if (reduzido) nome = Regex("\\.[^.]+$").replace(nome, "") + ".jpg"
        JSONObject()
            .put("id", id).put("nome", nome).put("tipo", if (reduzido) "image/jpeg" else mime)
            .put("tamanho", destino.length()).put("criado", System.currentTimeMillis())
    }

    fun apagar(id: String) { ficheiro(id).delete() }

    /** "data:<tipo>;base64,…" do binário. */
    suspend fun dataUrl(ficha: JSONObject): String? = withContext(Dispatchers.IO) {
        val f = ficheiro(ficha.getString("id"))
        // The whole file is read into memory, and Base64 makes the text about a third larger than
        // the file.
        if (!f.exists()) null
        else "data:${ficha.optString("tipo", "image/jpeg")};base64," +
             Base64.encodeToString(f.readBytes(), Base64.NO_WRAP)
    }

    /** Miniatura (só fotografias) — bounds primeiro, para não decodificar o gigante depois. */
    suspend fun miniatura(ficha: JSONObject, lado: Int = 160): Bitmap? = withContext(Dispatchers.IO) {
        val f = ficheiro(ficha.getString("id"))
        if (!eFoto(ficha) || !f.exists()) return@withContext null
        val opc = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(f.path, opc)
        var amostra = 1
        // Doubles the sample size while the halved image still reaches lado; for a 4000-pixel side
        // and lado 160 it stops at 16, decoding about 250 pixels.
        while (maxOf(opc.outWidth, opc.outHeight) / (amostra * 2) >= lado) amostra *= 2
        BitmapFactory.decodeFile(f.path, BitmapFactory.Options().apply { inSampleSize = amostra })
    }

    /** Abre o anexo noutra app; false se não houver app para o tipo. */
    fun abrir(ficha: JSONObject): Boolean {
        val f = ficheiro(ficha.getString("id"))
        if (!f.exists()) return false
        // Passing the stored name lets the receiving app see the original file name rather than
        // the UUID.
        val uri = FileProvider.getUriForFile(contexto, contexto.packageName + ".ficheiros", f, ficha.optString("nome", f.name))
        val i = Intent(Intent.ACTION_VIEW).setDataAndType(uri, ficha.optString("tipo", "*/*"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try { contexto.startActivity(i); true } catch (e: ActivityNotFoundException) { false }
    }

    /**
     * Any exception while decoding becomes null, so guardar treats unreadable images as ordinary
     * files.
     */
    private fun reduzir(uri: Uri): Bitmap? = runCatching {
        if (Build.VERSION.SDK_INT >= 28) {
            return@runCatching ImageDecoder.decodeBitmap(ImageDecoder.createSource(contexto.contentResolver, uri)) { d, info, _ ->
                val escala = minOf(1f, MAX_LADO / maxOf(info.size.width, info.size.height).toFloat())
                d.setTargetSize(maxOf(1, (info.size.width * escala).toInt()), maxOf(1, (info.size.height * escala).toInt()))
                // Requests a bitmap held in ordinary memory rather than a hardware one.
                d.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        }
        // Older versions read only the bounds first, then open the stream a second time to decode,
        // because the first pass consumes it.
        val opc = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contexto.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opc) }
        var amostra = 1
        // Powers of two keep the decoded side at least MAX_LADO; 4000×3000 samples at 2, giving
        // 2000×1500, which the scaling below brings to 1600×1200.
        while (maxOf(opc.outWidth, opc.outHeight) / (amostra * 2) >= MAX_LADO) amostra *= 2
        val cru = contexto.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = amostra })
        } ?: return@runCatching null
        val escala = minOf(1f, MAX_LADO / maxOf(cru.width, cru.height).toFloat())
        if (escala == 1f) cru else
            Bitmap.createScaledBitmap(cru, (cru.width * escala).toInt(), (cru.height * escala).toInt(), true)
                .also { cru.recycle() }
    }.getOrNull()

    /**
     * Carries the display name so the caller can say which file went over MAX_FICHEIRO.
     */
    class Grande(val nome: String) : Exception()

    companion object {
        const val MAX_LADO = 1600
        const val MAX_FICHEIRO = 15728640L
        // Matches any image type, which is wider than the list guardar reduces, so an image kept
        // unchanged, such as a GIF, still gets a thumbnail.
        fun eFoto(ficha: JSONObject) = ficha.optString("tipo").startsWith("image/")
        // tipos aceites: fotos e documentos comuns
        val ACEITA = arrayOf("image/*", "application/pdf", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/csv",
            "application/vnd.oasis.opendocument.spreadsheet", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.oasis.opendocument.text", "text/plain")
    }
}
