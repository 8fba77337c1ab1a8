package co.com.rentalix.soundbox

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import co.com.rentalix.soundbox.core.LocalDedupe
import co.com.rentalix.soundbox.core.NequiParser
import co.com.rentalix.soundbox.data.DiagLog
import co.com.rentalix.soundbox.data.History
import co.com.rentalix.soundbox.data.PaymentQueue
import co.com.rentalix.soundbox.data.Prefs
import java.util.UUID

/** Entrada común de los avisos de Nequi, por notificación (PUSH) o por SMS. */
object Intake {
    fun handle(ctx: Context, source: String, from: String, text: String) {
        DiagLog.add(ctx, source, from, text)
        val p = NequiParser.parse(text) ?: return
        if (!LocalDedupe.accept(p.amount, source)) return
        val now = System.currentTimeMillis()
        History.add(ctx, History.Entry(p.amount, p.bank, now))
        PaymentQueue.add(ctx, PaymentQueue.Item(UUID.randomUUID().toString(), p.amount, p.bank, source, now))
        SoundService.start(ctx)
    }
}

/** Lee las notificaciones de la app Nequi. */
class NequiListener : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (!Prefs.isLinked(this) || !Prefs.readsPush(this)) return
        if (!sbn.packageName.contains(AppConfig.NEQUI_PACKAGE_HINT, ignoreCase = true)) return
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE) ?: ""
        Intake.handle(this, "PUSH", sbn.packageName, "$title ${extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}")
    }
}

/** Lee los SMS de los remitentes de Nequi; un SMS en varias partes se une. */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        if (!Prefs.isLinked(ctx) || !Prefs.readsSms(ctx)) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        val from = parts.firstOrNull()?.originatingAddress ?: return
        if (from !in AppConfig.NEQUI_SMS_SENDERS) return
        Intake.handle(ctx, "SMS", from, parts.joinToString("") { it.messageBody.orEmpty() })
    }
}
