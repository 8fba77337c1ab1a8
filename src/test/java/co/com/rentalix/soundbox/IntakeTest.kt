package co.com.rentalix.soundbox

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Telephony
import android.service.notification.StatusBarNotification
import co.com.rentalix.soundbox.data.History
import co.com.rentalix.soundbox.data.PaymentQueue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IntakeTest : AppTest() {
    private fun notify(pkg: String, text: String) {
        val n = Notification.Builder(ctx, "c").setContentTitle("Nequi").setContentText(text).build()
        Robolectric.buildService(NequiListener::class.java).create().get()
            .onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0))
    }

    /** An SMS-DELIVER PDU in UCS-2, as the radio hands it on. */
    private fun pdu(from: String, text: String): ByteArray {
        val digits = from.padEnd(from.length + from.length % 2, 'F').chunked(2).joinToString("") { it.reversed() }
        val ud = text.toByteArray(Charsets.UTF_16BE)
        val head = "0004%02X81%s000862217121000000%02X".format(from.length, digits, ud.size)
        return head.chunked(2).map { it.toInt(16).toByte() }.toByteArray() + ud
    }

    private fun sms(from: String, vararg parts: String) {
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(ctx.packageName)
            .putExtra("pdus", parts.map { pdu(from, it) }.toTypedArray<Any>()).putExtra("format", "3gpp")
        ctx.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNequiNotificationIsAPaymentAndItsSmsAnEcho() {
        linkAs("BOTH")
        notify("com.nequi.MobileApp", "Ana te envió $ 25.000")
        notify("com.other.app", "Ana te envió $ 30.000")
        notify("com.nequi.MobileApp", "Enviaste $ 40.000 a Ana")
        sms("85954", "Ana te envió $ 25.000")
        assertEquals(listOf(25000.0), History.all(ctx).map { it.amount })
        val item = PaymentQueue.snapshot(ctx).single()
        assertEquals("PUSH" to 25000.0, item.source to item.amount)
        assertEquals(SoundService::class.java.name, shadowOf(ctx).nextStartedService.component?.className)
    }

    @Test
    fun withSourceSmsOnlyNequiSendersCountAndPartsAreJoined() {
        linkAs("SMS")
        notify("com.nequi.MobileApp", "Ana te envió $ 25.000")
        sms("12345", "Ana te envió $ 30.000")
        sms("890806", "Nequi: Ana te envió ", "$ 12.500 a tu cuenta")
        assertEquals(listOf("SMS" to 12500.0), PaymentQueue.snapshot(ctx).map { it.source to it.amount })
    }
}
