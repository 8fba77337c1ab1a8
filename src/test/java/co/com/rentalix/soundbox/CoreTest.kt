package co.com.rentalix.soundbox

import co.com.rentalix.soundbox.core.LocalDedupe
import co.com.rentalix.soundbox.core.NequiParser
import co.com.rentalix.soundbox.core.ParsedPayment
import co.com.rentalix.soundbox.core.formatCop
import co.com.rentalix.soundbox.core.timeAgo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTest {
    private fun amount(text: String) = NequiParser.parse(text)?.amount

    @Test
    fun parserFindsIncomingPayments() {
        assertEquals(ParsedPayment(25000.0, "Nequi"), NequiParser.parse("Ana te envió $ 25.000"))
        assertEquals(1234567.0, amount("Has recibido \$1.234.567 de PEDRO"))
        assertEquals(50000.0, amount("Te transfirieron 50.000 pesos"))
        assertEquals(3000.0, amount("Te llegó un pago de 3.000"))
        assertEquals("Bre-B", NequiParser.parse("Recibiste $ 40.000 por Bre-B")?.bank)
        assertEquals(50_000_000.0, amount("Te enviaron $ 50.000.000"))
    }

    @Test
    fun parserRejectsWhatIsNotAnIncomingPayment() {
        assertNull(amount("Enviaste $ 25.000 a Ana"))
        assertNull(amount("Ana te cobró $ 5.000"))
        assertNull(amount("Te enviaron $ 5.000. Recuerda pagar tu cuota"))
        assertNull(amount("$ 9.000 te envió Ana"))
        assertNull(amount("Te envió Ana 9.000"))
        assertNull(amount("Te llegó 12:30"))
        assertNull(amount("Te enviaron $ 50.000.001"))
        assertNull(amount("   "))
        assertNull(NequiParser.parse(null))
    }

    @Test
    fun amountSeparators() {
        val cases = mapOf("1.234,5" to 1234.5, "1,234.56" to 1234.56, "25,000" to 25000.0, "25,5" to 25.5,
            "25.000" to 25000.0, "25.50" to 25.5, "0" to null, "." to null)
        cases.forEach { (raw, want) -> assertEquals(raw, want, NequiParser.parseCopAmount(raw)) }
    }

    @Test
    fun dedupePairsAnEchoOnceAndInsideTheWindow() {
        LocalDedupe.reset()
        assertTrue(LocalDedupe.accept(100.0, "PUSH", 0))
        assertFalse(LocalDedupe.accept(100.0, "SMS", 1_000))
        assertTrue(LocalDedupe.accept(100.0, "SMS", 2_000))
        assertTrue(LocalDedupe.accept(100.0, "SMS", 3_000))
        assertFalse(LocalDedupe.accept(100.0, "PUSH", 122_000))
        assertTrue(LocalDedupe.accept(200.0, "PUSH", 200_000))
        assertTrue(LocalDedupe.accept(200.0, "SMS", 320_001))
    }

    @Test
    fun formats() {
        assertEquals("$ 999", formatCop(999.0))
        assertEquals("$ 25.001", formatCop(25000.5))
        assertEquals("$ 1.234.567", formatCop(1234567.0))
        val day = 86_400_000L
        assertEquals("nunca", timeAgo(day, 0))
        assertEquals("hace un momento", timeAgo(day, day + 5_000))
        assertEquals("hace 1 min", timeAgo(day, day - 119_000))
        assertEquals("hace 2 h", timeAgo(day, day - 7_200_000))
        assertEquals("hace 1 día", timeAgo(3 * day, 2 * day))
        assertEquals("hace 2 días", timeAgo(3 * day, day))
    }
}
