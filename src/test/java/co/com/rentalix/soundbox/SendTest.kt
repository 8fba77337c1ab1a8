/*
 * Runs the app's sending against a loopback server: the service empties the queue and sends a
 * heartbeat, a rejected signature flags an auth problem and keeps the item, and an unreachable
 * server pushes each retry further out.
 */
package co.com.rentalix.soundbox

import co.com.rentalix.soundbox.data.Api
import co.com.rentalix.soundbox.data.PaymentQueue
import co.com.rentalix.soundbox.data.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.AcmeServer

class SendTest : AppTest() {
    private lateinit var server: AcmeServer
    private val payment = PaymentQueue.Item("ev-1", 25000.0, "Nequi", "PUSH", 1L)

    @Before
    fun startServer() {
        server = acme()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theServiceSendsTheQueueAndTheHeartbeat() {
        // Linking through the server makes it issue the secret it later checks, so the signed
        // sends succeed.
        assertNull(Api.link(ctx, "ABC123"))
        Prefs.setSetupConfirmed(ctx, true)
        server.status = "SUSPENDED"
        PaymentQueue.add(ctx, payment)
        val service = Robolectric.buildService(SoundService::class.java).create().startCommand(0, 1)
        // Sending is asynchronous, so the test polls until the queue is empty and a heartbeat is
        // recorded.
        waitFor { PaymentQueue.size(ctx) == 0 && Prefs.heartbeatOkAt(ctx) > 0 }
        service.destroy()
        assertEquals(mapOf("ev-1" to 25000.0), server.events.toMap())
        assertEquals("SUSPENDED", Prefs.terminalStatus(ctx))
    }

    @Test
    fun aWrongSecretIsAnAuthProblemAndTheItemStays() {
        // The server accepts only secrets it issued through /v1/link, so this local link gets 401.
        linkAs("PUSH")
        PaymentQueue.add(ctx, payment)
        SoundService.sendDue(ctx)
        assertTrue(Prefs.authProblem(ctx))
        assertEquals(1, PaymentQueue.snapshot(ctx).single().attempts)
        assertTrue(server.events.isEmpty())
    }

    @Test
    fun withTheServerDownTheItemWaitsLongerEachTime() {
        linkAs("PUSH")
        server.stop()
        PaymentQueue.add(ctx, payment)
        val start = System.currentTimeMillis()
        SoundService.sendDue(ctx)
        val first = PaymentQueue.snapshot(ctx).single()
        assertEquals(1, first.attempts)
        assertTrue(first.nextAttemptAt > start)
        // The item is not due yet, so this pass leaves it untouched.
        SoundService.sendDue(ctx)
        assertEquals(first, PaymentQueue.snapshot(ctx).single())
        PaymentQueue.update(ctx, first.copy(nextAttemptAt = 0))
        SoundService.sendDue(ctx)
        val second = PaymentQueue.snapshot(ctx).single()
        assertEquals(2, second.attempts)
        // The wait after the second failure, counted from now, must exceed the wait after the
        // first, counted from start.
        assertTrue(second.nextAttemptAt - System.currentTimeMillis() > first.nextAttemptAt - start)
    }
}
