package com.welvoto.app.conta

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welvoto.app.R
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A lógica da página da conta: o modo, os campos, o que aguarda, o erro que se mostra e
 * cada acção. Não desenha nada — a página lê tudo isto e pinta. Tudo o que implica a
 * rede passa por [trabalhar]: põe “a trabalhar”, limpa o erro anterior, traduz uma
 * falha ([ErroDaConta]) numa frase e solta o “a trabalhar” no fim.
 */
class ContaModelo(private val nuvem: Nuvem) : ViewModel() {

    /** Quem está dentro, tal como a [Nuvem] o diz. */
    val sessao: StateFlow<Sessao?> = nuvem.sessao

    /** O modo em curso — começa e torna a partir de sempre em [ModoConta.ENTRAR]. */
    var modo by mutableStateOf(ModoConta.ENTRAR)
        private set

    var email by mutableStateOf("")
    var palavraPasse by mutableStateOf("")
    var codigo by mutableStateOf("")

    /**
     * Para onde o código foi enviado — `null` enquanto o modo “esqueci” ainda só pede o
     * código. É o que comuta a mesma página para a fase da palavra-passe nova, sem
     * apagar o endereço.
     */
    var enviadoPara by mutableStateOf<String?>(null)
        private set

    /** Um pedido à rede em curso — enquanto dura, não se lança outro. */
    var aTrabalhar by mutableStateOf(false)
        private set

    /** Frase a mostrar por baixo dos campos, ou `null` se não houver nada a contar. */
    var erro by mutableStateOf<Int?>(null)
        internal set

    /** Muda de modo e prepara tudo para começar outra vez nele, limpo de erros. */
    fun mudarModo(m: ModoConta) {
        // The email survives a mode change; code and password are wiped.
        modo = m
        enviadoPara = null
        codigo = ""
        palavraPasse = ""
        erro = null
    }

    /** Recomeça de início, no modo de entrar. */
    fun recomecar() = mudarModo(ModoConta.ENTRAR)

    /** Volta a pedir o código ao endereço em causa — “reenviar”. */
    fun reenviar() {
        // Keeps the email, so the next continuar in ESQUECI asks for a new code.
        enviadoPara = null
        codigo = ""
        erro = null
    }

    /**
     * Avança um passo no modo em curso, depois de validar os campos que esse passo usa.
     * `aoEntrar` corre quando se entrou, se criou conta ou se definiu a palavra-passe nova.
     */
    fun continuar(aoEntrar: () -> Unit) {
        val em = email.trim().lowercase()
        if (!EMAIL.matches(em)) {
            erro = R.string.conta_erro_email
            return
        }
        when (modo) {
            ModoConta.ENTRAR -> {
                if (palavraPasse.isEmpty()) {
                    erro = R.string.conta_erro_palavra_falta
                    return
                }
                trabalhar {
                    nuvem.entrarComPalavraPasse(em, palavraPasse)
                    aoEntrar()
                }
            }
            ModoConta.CRIAR -> {
                // Pelo menos oito caracteres.
                if (palavraPasse.length < Nuvem.MINIMO_PALAVRA_PASSE) {
                    erro = R.string.conta_erro_palavra_curta
                    return
                }
                trabalhar {
                    nuvem.criarConta(em, palavraPasse, linguaDoAparelho())
                    aoEntrar()
                }
            }
            ModoConta.ESQUECI -> {
                // Compared with the trimmed, lowercased address, so editing the email after a send
                // returns to the request step.
                if (enviadoPara != em) {
                    trabalhar {
                        // Num 429 passa-se à mesma ao passo do código, mas o erro
                        // continua a mostrar-se.
                        try {
                            nuvem.pedirCodigo(em, linguaDoAparelho())
                        } catch (e: ErroDaConta) {
                            // On a 429 the page still moves to the code step, and the rethrow lets
                            // trabalhar show the too-many-requests sentence.
                            if (e.estado == 429) enviadoPara = em
                            throw e
                        }
                        // Set only once pedirCodigo has returned, so a failed request other than
                        // 429 keeps the page asking for the code.
                        enviadoPara = em
                    }
                    return
                }
                // Spaces and dashes are dropped, e.g. "123 456" becomes "123456".
                val digitos = codigo.filter(Char::isDigit)
                if (digitos.length != 6) {
                    erro = R.string.conta_erro_codigo
                    return
                }
                if (palavraPasse.length < Nuvem.MINIMO_PALAVRA_PASSE) {
                    erro = R.string.conta_erro_palavra_curta
                    return
                }
                trabalhar {
                    nuvem.entrarComCodigo(em, digitos)
                    // Aqui já se entrou com o código: se a palavra-passe não se define,
                    // fica a sessão e mostra-se o erro, sem chamar `aoEntrar`.
                    try {
                        nuvem.definirPalavraPasse(palavraPasse)
                    } catch (e: ErroDaConta) {
                        erro = R.string.conta_erro_palavra_mudar
                        // Leaves without calling aoEntrar; the session from entrarComCodigo stays,
                        // and finally in trabalhar still clears aTrabalhar.
                        return@trabalhar
                    }
                    aoEntrar()
                }
            }
        }
    }

    /** Muda a palavra-passe de quem já vai dentro. */
    fun mudarPalavraPasse(nova: String, aoMudar: () -> Unit) {
        if (nova.length < Nuvem.MINIMO_PALAVRA_PASSE) {
            erro = R.string.conta_erro_palavra_curta
            return
        }
        trabalhar {
            nuvem.definirPalavraPasse(nova)
            aoMudar()
        }
    }

    /** Limpa a frase de erro. */
    fun limparErro() {
        erro = null
    }

    /** Sai da conta. */
    fun sair() = trabalhar { nuvem.sair() }

    /** Apaga a conta. Erro — p.ex. plano por anular — fica à vista na página. */
    fun apagarConta(aoApagar: () -> Unit) = trabalhar {
        nuvem.apagarConta()
        aoApagar()
    }

    /**
     * Põe um pedido a correr, se nenhum outro estiver em curso. Um [ErroDaConta] vira a
     * frase em [erro]; no fim, com ou sem falha, solta o “a trabalhar”.
     */
    private fun trabalhar(acao: suspend () -> Unit) {
        // A second tap while a request runs is dropped. Field checks in continuar happen before
        // this, so they can still set erro meanwhile.
        if (aTrabalhar) return
        aTrabalhar = true
        erro = null
        viewModelScope.launch {
            try {
                acao()
            } catch (e: ErroDaConta) {
                // erroDaConta always returns a sentence, so any ErroDaConta leaves erro set.
                erro = erroDaConta(e)
            } finally {
                aTrabalhar = false
            }
        }
    }

    /**
     * A frase para cada erro que se sabe explicar, pelo estado e pelo código que vieram
     * do servidor.
     */
    private fun erroDaConta(e: ErroDaConta): Int = when {
        // Order matters: a network failure (0) and 429 win over any server code.
        e.estado == 0 -> R.string.conta_erro_rede
        e.estado == 429 -> R.string.conta_erro_muitos
        e.codigo == "existe" -> R.string.conta_erro_existe
        e.codigo == "subscricao" -> R.string.conta_apagar_erro_plano
        e.codigo == "invalid_credentials" || e.codigo == "email_not_confirmed" ->
            R.string.conta_erro_credenciais
        e.codigo == "weak_password" || e.codigo == "palavra_passe" -> R.string.conta_erro_palavra_curta
        // Checked before the 5xx branch, so a 500 whose message contains "invalid" or "token"
        // shows the invalid-code sentence.
        e.codigo == "otp_expired" || e.estado == 403 ||
            Regex("token|otp|expired|invalid", RegexOption.IGNORE_CASE).containsMatchIn(e.message.orEmpty()) ->
            R.string.conta_erro_codigo_invalido
        // modo and enviadoPara are read when the failure arrives; no code sent to this address
        // means the code request itself failed.
        e.estado >= 500 -> if (modo == ModoConta.ESQUECI && enviadoPara != email.trim().lowercase()) {
            R.string.conta_erro_envio
        } else {
            R.string.conta_erro_outro
        }
        else -> R.string.conta_erro_outro
    }
}

/**
 * Accepts exactly one @, no whitespace anywhere, and at least one dot after the @.
 */
internal val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/** O idioma do aparelho, reduzido às línguas suportadas; por omissão, português. */
fun linguaDoAparelho(): String = when (Locale.getDefault().language) {
    "es", "ca", "gl", "eu" -> "es"
    "fr" -> "fr"
    "nl" -> "nl"
    "pl" -> "pl"
    else -> "pt"
}
