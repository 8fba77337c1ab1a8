package co.com.rentalix.soundbox.core

/**
 * Deduplicación LOCAL entre fuentes alternativas (notificación y SMS).
 *
 * Cuando dos fuentes reportan el MISMO [amount] dentro de la ventana ([WINDOW_MS]), la
 * SEGUNDA se reconoce como eco y no suena. Así un pago leído a la vez por notificación y por
 * SMS se cuenta una sola vez.
 *
 * Reglas que guardan un pago REAL en permitir:
 *  - Los ecos provienen de fuentes DISTINTAS. Dos avisos de la MISMA fuente son dos pagos
 *    hermanos de igual monto. Por eso se anota la fuente.
 *  - Un eco empareja UNA sola vez: cubre el caso leer-A / leer-B / leer-A-otra-vez, donde la
 *    última repetición es un pago aparte y debe sonar.
 */
object LocalDedupe {

    /** Ventana de 120 s. */
    private const val WINDOW_MS: Long = 120_000L

    private class Entry(val amount: Double, val source: String, val at: Long, var matched: Boolean)

    private val entries = ArrayList<Entry>()

    /**
     * Devuelve true si el aviso debe sonar; false si es eco de una fuente reciente.
     * [source] identifica la fuente; los avisos de la misma fuente nunca se colapsan.
     */
    @Synchronized
    fun accept(amount: Double, source: String, now: Long = System.currentTimeMillis()): Boolean {
        /*
         * Pruning first means only reports inside the window can pair. The strict > still keeps an
         * entry exactly 120 000 ms old.
         */
        entries.removeAll { now - it.at > WINDOW_MS }
        /*
         * Uses exact Double equality, so both sources must parse to the same value.
         */
        val twin = entries.firstOrNull { !it.matched && it.amount == amount && it.source != source }
        if (twin != null) {
            twin.matched = true
            // The echo itself is not recorded. The matched entry stays until it ages out, so it
            // cannot pair again.
            return false
        }
        entries.add(Entry(amount, source, now, matched = false))
        return true
    }

    /** Deja el registro vacío. */
    @Synchronized
    fun reset() {
        entries.clear()
    }
}
