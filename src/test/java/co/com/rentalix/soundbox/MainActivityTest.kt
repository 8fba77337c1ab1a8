package co.com.rentalix.soundbox

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import co.com.rentalix.soundbox.data.DiagLog
import co.com.rentalix.soundbox.data.History
import co.com.rentalix.soundbox.data.Prefs
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The app as the merchant runs it, from MainActivity, against the ACME stand-in. */
class MainActivityTest : AppTest() {
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun linkedAndSetUp() {
        linkAs("PUSH")
        Prefs.setSetupConfirmed(ctx, true)
    }

    @Test
    fun linkAsksForTheCodeThenLinks() {
        val server = acme()
        val a = open()
        a.click(R.id.btnLink)
        assertEquals("Escribe el código que te dio ACME.", a.text(R.id.linkMsg))
        a.findViewById<EditText>(R.id.inputCode).setText("NOPE")
        a.click(R.id.btnLink)
        waitFor { a.text(R.id.linkMsg) == "Código de vinculación no válido." }
        a.findViewById<EditText>(R.id.inputCode).setText(" ABC123 ")
        a.click(R.id.btnLink)
        waitFor { a.shown(R.id.viewSetup) }
        assertFalse(a.shown(R.id.viewLink))
        assertEquals(server.secrets[Prefs.phoneId(ctx)], Prefs.secret(ctx))
        server.stop()
    }

    @Test
    fun setupIsDoneOnlyWithTheThreeBoxesTicked() {
        linkAs("PUSH")
        val a = open()
        val steps = a.findViewById<LinearLayout>(R.id.stepsList)
        assertEquals("0 de 4 pasos listos", a.text(R.id.setupProgress))
        steps.getChildAt(0).findViewById<View>(R.id.stepButton).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).nextStartedActivity.action)
        steps.getChildAt(3).findViewById<View>(R.id.stepButton2).performClick()
        assertTrue(Prefs.autostartAck(ctx))
        assertEquals("✓", (steps.getChildAt(3).findViewById<TextView>(R.id.stepBadge)).text)
        a.click(R.id.btnSetupDone)
        assertEquals("Falta confirmar los permisos, la política de datos, los términos.", a.text(R.id.setupHint))
        a.findViewById<CheckBox>(R.id.chkPerms).isChecked = true
        a.findViewById<CheckBox>(R.id.chkData).isChecked = true
        a.click(R.id.btnSetupDone)
        assertEquals("Falta confirmar los términos.", a.text(R.id.setupHint))
        a.findViewById<CheckBox>(R.id.chkTerms).isChecked = true
        a.click(R.id.btnSetupDone)
        assertTrue(a.shown(R.id.viewMain) && !a.shown(R.id.viewSetup))
        assertEquals(SoundService::class.java.name, shadowOf(ctx).nextStartedService.component?.className)
    }

    @Test
    fun mainShowsTheShopItsPaymentsAndAlerts() {
        linkedAndSetUp()
        Prefs.setTerminalStatus(ctx, "SUSPENDED")
        History.add(ctx, History.Entry(25000.0, "Nequi", System.currentTimeMillis() - 600_000))
        History.add(ctx, History.Entry(40000.0, "Bre-B", System.currentTimeMillis()))
        val a = open()
        assertEquals("Tienda Rosa", a.text(R.id.bizName))
        assertEquals("$ 40.000", a.text(R.id.lastAmount))
        assertEquals("Bre-B · hace un momento", a.text(R.id.lastMeta))
        assertEquals(2, a.findViewById<LinearLayout>(R.id.historyList).childCount)
        assertTrue(a.text(R.id.alertBox).contains("SUSPENDED"))
        assertTrue(a.text(R.id.connStatus).contains("nunca"))
    }

    @Test
    fun legalDialogShowsItsText() {
        linkAs("PUSH")
        open().click(R.id.btnReadData)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(LegalText.DATA_TITLE, dialog.title)
        assertEquals(LegalText.data(AppConfig.CONTACT_EMAIL), dialog.message)
    }

    @Test
    fun diagnosticsShowTheLogWhileOnAndClearIt() {
        linkedAndSetUp()
        val a = open()
        assertFalse(a.shown(R.id.diagText))
        a.click(R.id.btnDiag)
        DiagLog.add(ctx, "SMS", "85954", "Te envió $ 1.000")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(a.text(R.id.diagText).endsWith("SMS · 85954\nTe envió $ 1.000"))
        a.click(R.id.btnDiagClear)
        assertEquals("", a.text(R.id.diagText))
    }

    @Test
    fun appInfoOpensTheSystemPage() {
        linkedAndSetUp()
        val a = open()
        a.click(R.id.btnAppInfo)
        assertEquals("package:co.com.rentalix.soundbox", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun unlinkWipesAndShowsTheLinkView() {
        linkedAndSetUp()
        History.add(ctx, History.Entry(1000.0, "Nequi", 1L))
        val a = open()
        a.click(R.id.btnUnlink)
        assertTrue(a.shown(R.id.viewLink) && !a.shown(R.id.viewMain))
        assertFalse(Prefs.isLinked(ctx))
        assertTrue(History.all(ctx).isEmpty())
        assertEquals(SoundService::class.java.name, shadowOf(ctx).nextStoppedService.component?.className)
    }
}
