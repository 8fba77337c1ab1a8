package co.com.rentalix.soundbox

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import co.com.rentalix.soundbox.data.Api
import co.com.rentalix.soundbox.data.PaymentQueue
import co.com.rentalix.soundbox.data.Prefs

/**
 * Servicio en primer plano: envía al servidor de ACME los pagos de la cola y el latido,
 * mientras el celular esté vinculado y configurado (con el consentimiento dado).
 */
class SoundService : Service() {
    @Volatile private var worker: Thread? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!Prefs.isLinked(this) || !Prefs.setupConfirmed(this)) {
            stopSelf()
            return START_NOT_STICKY
        }
        startForeground(NOTICE_ID, notice())
        // Ya corriendo: se despierta para enviar lo que acaba de llegar.
        val w = worker
        if (w != null) w.interrupt() else worker = Thread(::loop).apply { start() }
        return START_STICKY
    }

    override fun onDestroy() {
        worker?.interrupt()
        worker = null
    }

    private fun loop() {
        var beatAt = 0L
        while (worker == Thread.currentThread() && Prefs.isLinked(this)) {
            sendDue(this)
            if (System.currentTimeMillis() >= beatAt) {
                Api.heartbeat(this, PaymentQueue.size(this))
                beatAt = System.currentTimeMillis() + BEAT_MS
            }
            try { Thread.sleep(PAUSE_MS) } catch (e: InterruptedException) { }
        }
        if (worker == Thread.currentThread()) stopSelf()
    }

    private fun notice(): Notification {
        val channel = NotificationChannel(CHANNEL, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_sound)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_text))
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL = "soundbox"
        private const val NOTICE_ID = 1
        private const val BEAT_MS = 5 * 60_000L
        private const val PAUSE_MS = 15_000L
        private const val RETRY_MS = 30_000L
        private const val MAX_RETRY_MS = 30 * 60_000L

        fun start(ctx: Context) {
            ctx.startForegroundService(Intent(ctx, SoundService::class.java))
        }

        /** Envía cada pago cuyo turno llegó; uno fallido espera el doble que la vez anterior. */
        fun sendDue(ctx: Context) {
            val now = System.currentTimeMillis()
            for (item in PaymentQueue.snapshot(ctx)) {
                if (item.nextAttemptAt > now) continue
                if (Api.event(ctx, item)) PaymentQueue.remove(ctx, item.eventId)
                else PaymentQueue.update(ctx, item.copy(
                    attempts = item.attempts + 1,
                    nextAttemptAt = now + minOf(RETRY_MS shl minOf(item.attempts, 6), MAX_RETRY_MS),
                ))
            }
        }
    }
}
