package co.com.rentalix.soundbox.core

/** Resultado del parser: monto + banco canónico ("Nequi" | "Bre-B"). */
public data class ParsedPayment(val amount: Double, val bank: String)
