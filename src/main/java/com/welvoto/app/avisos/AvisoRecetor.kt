package com.welvoto.app.avisos

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.welvoto.app.MainActivity
import com.welvoto.app.R

/**
 * Recebe os alarmes que [AvisosTempos] agenda e mostra o aviso. O canal ("tempos" ou
 * "validades") cria-se aqui, com o nome que vem no alarme.
 */
class AvisoRecetor : BroadcastReceiver() {
    override fun onReceive(contexto: Context, intent: Intent) {
        val idCanal = intent.getStringExtra("idCanal") ?: "tempos"
        contexto.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(idCanal, intent.getStringExtra("canal") ?: idCanal, NotificationManager.IMPORTANCE_HIGH))
        val texto = intent.getStringExtra("texto")
        val aviso = NotificationCompat.Builder(contexto, idCanal)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setContentTitle(intent.getStringExtra("titulo"))
            .setContentText(texto).setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(contexto, 0,
                Intent(contexto, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // Sem autorização para notificar, o aviso perde-se; as falhas são ignoradas.
        runCatching { NotificationManagerCompat.from(contexto).notify(intent.getIntExtra("codigo", 0), aviso) }
    }
}
