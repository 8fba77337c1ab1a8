package co.com.rentalix.soundbox

import android.app.Application
import android.os.Looper
import co.com.rentalix.soundbox.core.LocalDedupe
import co.com.rentalix.soundbox.data.Prefs
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AcmeServer
import stubs.AndroidKeyStoreStub

/** Base of the tests that run in the app's host: a fresh, unlinked app. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val ctx: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshApp() {
        AndroidKeyStoreStub.install()
        Prefs.clearAll(ctx)
        LocalDedupe.reset()
    }

    fun linkAs(source: String) = Prefs.saveLink(ctx, "phone-1", "secret-1", "SB-1", "Tienda Rosa", "Caja 1", source, "ACTIVE")

    /** The ACME stand-in on a free port, with the app pointed at it. */
    fun acme() = AcmeServer(0, listOf("ABC123:Tienda Rosa:Caja 1:BOTH"))
        .also { System.setProperty("soundbox.api", "http://127.0.0.1:${it.port}") }

    /** Runs the main looper until [done] holds, for work that ends on another thread. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }
}
