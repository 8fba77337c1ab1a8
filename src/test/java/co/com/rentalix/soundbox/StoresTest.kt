/*
 * Checks the local stores: the payment queue persists to a JSON file, history keeps the 20 newest
 * entries first, the diagnostic log records only while enabled and keeps 30, and Prefs tracks the
 * read source, the link, a full wipe and a secret that fails to decrypt.
 */
package co.com.rentalix.soundbox

import co.com.rentalix.soundbox.data.DiagLog
import co.com.rentalix.soundbox.data.History
import co.com.rentalix.soundbox.data.PaymentQueue
import co.com.rentalix.soundbox.data.Prefs
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StoresTest : AppTest() {
    private fun item(id: String) = PaymentQueue.Item(id, 1000.0, "Nequi", "PUSH", 1L)

    @Test
    fun queueKeepsItsItemsAndWritesThem() {
        PaymentQueue.add(ctx, item("a"))
        PaymentQueue.add(ctx, item("b"))
        PaymentQueue.update(ctx, item("b").copy(attempts = 2, nextAttemptAt = 99L))
        // Updating an id that is not in the queue adds nothing, so only b remains below.
        PaymentQueue.update(ctx, item("zz"))
        PaymentQueue.remove(ctx, "a")
        assertEquals(listOf(item("b").copy(attempts = 2, nextAttemptAt = 99L)), PaymentQueue.snapshot(ctx))
        val file = File(ctx.filesDir, "payment_queue.json").readText()
        assertTrue(file.contains("\"eventId\":\"b\"") && file.contains("\"nextAttemptAt\":99"))
        PaymentQueue.clear(ctx)
        assertEquals(0, PaymentQueue.size(ctx))
        // Clearing leaves the file holding an empty JSON array rather than removing it.
        assertEquals("[]", File(ctx.filesDir, "payment_queue.json").readText())
    }

    @Test
    fun historyKeepsTheNewest20First() {
        // Amounts 1 to 21 go in oldest first; 1.0 is dropped, leaving 21.0 first and 2.0 last.
        for (i in 1..21) History.add(ctx, History.Entry(i.toDouble(), "Nequi", i.toLong()))
        val all = History.all(ctx)
        assertEquals(20, all.size)
        assertEquals(21.0, all.first().amount, 0.0)
        assertEquals(2.0, all.last().amount, 0.0)
    }

    @Test
    fun diagLogStoresOnlyWhileOnAndKeeps30() {
        DiagLog.add(ctx, "PUSH", "nequi", "antes")
        assertEquals("", DiagLog.render(ctx))
        Prefs.setDiagEnabled(ctx, true)
        for (i in 1..31) DiagLog.add(ctx, "SMS", "85954", "mensaje $i")
        val text = DiagLog.render(ctx)
        // Entries are separated by blank lines; of 31 added, entry 1 is dropped and the newest
        // comes first.
        assertEquals(30, text.split("\n\n").size)
        assertTrue(text.contains("] SMS · 85954\nmensaje 31\n\n") && text.endsWith("mensaje 2"))
    }

    @Test
    fun prefsSourceLinkAndClearAll() {
        // With nothing linked, only push notifications are read.
        assertTrue(Prefs.readsPush(ctx) && !Prefs.readsSms(ctx))
        linkAs("SMS")
        assertTrue(!Prefs.readsPush(ctx) && Prefs.readsSms(ctx))
        assertTrue(Prefs.isLinked(ctx))
        assertEquals("secret-1", Prefs.secret(ctx))
        linkAs("BOTH")
        assertTrue(Prefs.readsPush(ctx) && Prefs.readsSms(ctx))
        Prefs.setDiagEnabled(ctx, true)
        DiagLog.add(ctx, "PUSH", "nequi", "x")
        History.add(ctx, History.Entry(1.0, "Nequi", 1L))
        PaymentQueue.add(ctx, item("a"))
        // Wiping prefs also empties the queue, the history and the diagnostic log.
        Prefs.clearAll(ctx)
        assertFalse(Prefs.isLinked(ctx))
        assertEquals(0, PaymentQueue.size(ctx) + History.all(ctx).size)
        assertEquals("", DiagLog.render(ctx))
    }

    @Test
    fun aSecretThatCantBeDecryptedUnlinks() {
        linkAs("PUSH")
        // Overwriting the stored encrypted secret with a value that doesn't decrypt makes isLinked
        // report false instead of failing.
        ctx.getSharedPreferences("asys_prefs", 0).edit().putString("secret_enc", "AAAAAAAAAAAAAAAAAAAA").commit()
        assertFalse(Prefs.isLinked(ctx))
    }
}
