package co.com.rentalix.soundbox.core

import java.text.Normalizer

/**
 * Parser de mensajes de pago de Nequi — PURO: sin Android, sin red.
 *
 * Entra el texto del mensaje, sale [ParsedPayment].
 */
object NequiParser {

    private const val MAX_AMOUNT = 50_000_000.0

    // Mensajes salientes o acciones del usuario. Se evalúan sobre el MENSAJE COMPLETO.
    private val NOT_INCOME = listOf(
        "enviaste", "pagaste", "retiraste", "recargaste", "compraste",
        "envio exitoso", "recuerda pagar",
        // Notificaciones de COBRO, no de pago recibido: llevan montos pero no suman al negocio.
        "te cobr", "te solicit", "te pide", "te pidio",
    )

    // Verbos de entrada (acentos YA retirados por normalize).
    private val INCOMING = Regex(
        "\\bte\\s+(?:envio|enviaron|paso|pasaron|transfirio|transfirieron|llego|abono|abonaron|deposito|depositaron)\\b" +
            "|\\brecibio\\b|\\brecibiste\\b|\\bhas\\s+recibido\\b"
    )

    private const val NUM = "(\\d{1,3}(?:[.,]\\d{3})+(?:[.,]\\d{1,2})?|\\d+(?:[.,]\\d{1,2})?)"

    private val WITH_DOLLAR = Regex("[$]\\s*$NUM")
    // Monto sin signo "$" justo tras el verbo.
    private val BARE = Regex("^\\s*(?:un\\s+(?:valor|pago|monto)\\s+de\\s+|por\\s+|la\\s+suma\\s+de\\s+)?$NUM(?![\\d:/])")

    fun parse(rawText: String?): ParsedPayment? {
        if (rawText == null || rawText.isBlank()) return null
        val text = normalize(rawText)

        // Any outgoing or charge phrase anywhere rejects the message, even when an incoming verb
        // is also present.
        if (NOT_INCOME.any { text.contains(it) }) return null

        val verb = INCOMING.find(text) ?: return null
        // Only text after the first incoming verb is searched, so amounts before it are ignored.
        val tail = text.substring(verb.range.last + 1)

        // A "$" amount within the first 80 characters wins. Otherwise a bare number must open the
        // tail, optionally after "por", "un valor de" or "la suma de".
        val rawAmount = WITH_DOLLAR.find(tail.take(80))?.groupValues?.get(1)
            ?: BARE.find(tail)?.groupValues?.get(1)
            ?: return null

        val amount = parseCopAmount(rawAmount) ?: return null
        if (amount > MAX_AMOUNT) return null

        // Bre-B is detected on the whole message, not just the tail.
        val bank = if (text.contains("bre-b") || text.contains("bre b") || text.contains("breb")) "Bre-B" else "Nequi"
        return ParsedPayment(amount = amount, bank = bank)
    }

    /** Minúsculas, sin tildes (NFD), nbsp aplanado, whitespace colapsado. */
    fun normalize(input: String): String =
        Normalizer.normalize(input, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
            .replace('\u00A0', ' ')
            .replace(Regex("\\s+"), " ")
            .trim()

    /**
     * Interpreta "." y "," como separador de miles o decimal según su posición y los grupos
     * de tres dígitos. Devuelve null si el monto no es un número positivo.
     */
    fun parseCopAmount(raw: String): Double? {
        // "1.234,5" gives 1234.5, "25,000" gives 25000, "25,5" gives 25.5, "25.000" gives 25000
        // and "25.50" gives 25.5.
        val s = raw.trim().replace(" ", "").trimEnd('.', ',')
        if (s.isEmpty()) return null

        val normalized = when {
            s.contains('.') && s.contains(',') ->
                if (s.lastIndexOf('.') > s.lastIndexOf(',')) s.replace(",", "")
                else s.replace(".", "").replace(',', '.')
            s.contains(',') ->
                if (s.matches(Regex("^\\d{1,3}(,\\d{3})+$"))) s.replace(",", "") else s.replace(',', '.')
            s.contains('.') ->
                if (s.matches(Regex("^\\d{1,3}(\\.\\d{3})+$"))) s.replace(".", "") else s
            else -> s
        }
        return normalized.toDoubleOrNull()?.takeIf { it > 0.0 }
    }
}
