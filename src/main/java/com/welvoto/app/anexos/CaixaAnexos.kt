package com.welvoto.app.anexos

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Estado de uma caixa de anexos dentro de um diálogo: o que está guardado, o
 *  que entrou nesta edição e o que saiu. Os anexos novos só existem em disco;
 *  se o diálogo fechar sem confirmar, cancelar() os apaga. */
class CaixaAnexos(
    private val anexos: Anexos,
    iniciais: List<JSONObject>,
    private val ambito: CoroutineScope,
    private val textos: TextosAnexos,
    /** Avisada de cada anexo que entra ou sai, quando existe. */
    private val leitura: Leitura? = null
) {
    val lista: SnapshotStateList<JSONObject> = mutableStateListOf<JSONObject>().apply { addAll(iniciais) }
    var aviso by mutableStateOf("")
        private set

    /** Guardados agora, nesta edição: fora deles nada é definitivo. */
    private val novos = mutableListOf<JSONObject>()
    /** Estavam guardados, mas saíram: só contam quando o diálogo confirma. */
    private val tirados = mutableListOf<JSONObject>()

    /** Guarda o que chegou do seletor e acrescenta à caixa, um a um para que
     *  um ficheiro grande não deite abaixo os restantes. */
    fun juntar(uris: List<Uri>) {
        if (uris.isEmpty()) return
        ambito.launch {
            aviso = textos.aGuardar
            var falhou = ""
            for (uri in uris) {
                try {
                    val f = anexos.guardar(uri)
                    lista += f
                    novos += f
                    // Só as fotos são passadas logo à leitura.
                    if (Anexos.eFoto(f)) leitura?.juntou(f)
                } catch (e: Anexos.Grande) {
                    falhou = textos.grande.replace("{nome}", e.nome)
                } catch (e: Exception) {
                    falhou = textos.falhou
                }
            }
            // Only the last failure is shown; if none failed, the empty string clears the saving
            // notice.
            aviso = falhou
        }
    }

    fun tirar(f: JSONObject) {
        lista -= f
        // A new file was never saved by the dialog, so it is deleted at once; a stored one waits
        // in tirados so that cancelling keeps it.
        if (novos.remove(f)) anexos.apagar(f.getString("id"))
        else tirados += f
        // Every removal is reported, not only photos.
        leitura?.tirou(f)
    }

    fun json(): JSONArray = JSONArray(lista.toList())

    /** O diálogo guardou: o que saiu vai mesmo para o lixo. */
    fun confirmar() {
        for (f in tirados) anexos.apagar(f.getString("id"))
    }

    /** O diálogo fechou sem guardar: o que entrou não conta para nada. */
    fun cancelar() {
        // New files already removed were deleted in tirar, so only those still listed remain;
        // stored files that were removed are left untouched.
        for (f in novos) anexos.apagar(f.getString("id"))
    }
}
