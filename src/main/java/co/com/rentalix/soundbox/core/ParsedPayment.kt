package co.com.rentalix.soundbox.core

/** Resultado del parser: monto + banco canónico ("Nequi" | "Bre-B"). */
data class ParsedPayment(val amount: Double, val bank: String)
