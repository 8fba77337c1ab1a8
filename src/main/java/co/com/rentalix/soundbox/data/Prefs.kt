/*
 * Wraps one private SharedPreferences file that holds the device's link data, the message source,
 * operational flags, and consent and setup markers. Each getter reads directly with a fixed
 * default. Each setter writes with `apply`, so writes are asynchronous and nothing here takes a
 * lock. `saveLink` writes all link fields in one edit and resets the auth and heartbeat state.
 * `clearAll` wipes this file along with the queue, history and diagnostic stores.
 */
package co.com.rentalix.soundbox.data

import android.content.Context

object Prefs {
    private const val FILE = "asys_prefs"
    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * A null result from `SecretBox.decrypt` also counts as not linked.
     */
    fun isLinked(ctx: Context): Boolean = phoneId(ctx) != null && secret(ctx) != null
    fun phoneId(ctx: Context): String? = sp(ctx).getString("phone_id", null)

    /**
     * The secret is stored only in encrypted form under `secret_enc` and is decrypted on every
     * read.
     */
    fun secret(ctx: Context): String? =
        sp(ctx).getString("secret_enc", null)?.let { SecretBox.decrypt(it) }

    fun serial(ctx: Context): String = sp(ctx).getString("serial", "") ?: ""
    fun business(ctx: Context): String = sp(ctx).getString("business", "") ?: ""
    fun label(ctx: Context): String = sp(ctx).getString("label", "") ?: ""

    /**
     * The source reads as PUSH when none is stored. BOTH turns on both readers, and any other
     * value, for example an unexpected string, turns on neither.
     */
    fun source(ctx: Context): String = sp(ctx).getString("source", "PUSH") ?: "PUSH"
    fun readsPush(ctx: Context) = source(ctx) == "PUSH" || source(ctx) == "BOTH"
    fun readsSms(ctx: Context) = source(ctx) == "SMS" || source(ctx) == "BOTH"

    /**
     * Because `auth_problem` is reset to false and `heartbeat_ok_at` to 0, a fresh link starts
     * with no auth flag and no recorded server response.
     */
    fun saveLink(ctx: Context, phoneId: String, secret: String, serial: String,
                 business: String, label: String, source: String, terminalStatus: String) {
        sp(ctx).edit()
            .putString("phone_id", phoneId)
            .putString("secret_enc", SecretBox.encrypt(secret))
            .putString("serial", serial)
            .putString("business", business)
            .putString("label", label)
            .putString("source", source)
            .putString("terminal_status", terminalStatus)
            .putBoolean("auth_problem", false)
            .putLong("heartbeat_ok_at", 0L)
            .apply()
    }

    /**
     * The consent, autostart, setup and diagnostic flags are also erased, since they live in this
     * same file.
     */
    fun clearAll(ctx: Context) {
        sp(ctx).edit().clear().apply()
        PaymentQueue.clear(ctx)
        History.clear(ctx)
        DiagLog.clear(ctx)
    }

    // ─── estado operativo ─────────────────────────────────────────────
    fun terminalStatus(ctx: Context): String = sp(ctx).getString("terminal_status", "ACTIVE") ?: "ACTIVE"
    /**
     * The status is a free string, and reads fall back to ACTIVE when none is stored, for example
     * after `clearAll`.
     */
    fun setTerminalStatus(ctx: Context, status: String) =
        sp(ctx).edit().putString("terminal_status", status).apply()

    /** Marca de problema de autenticación con el servidor. Se limpia al volver a vincular. */
    fun authProblem(ctx: Context): Boolean = sp(ctx).getBoolean("auth_problem", false)
    fun setAuthProblem(ctx: Context, value: Boolean) =
        sp(ctx).edit().putBoolean("auth_problem", value).apply()

    /** Momento de la última respuesta correcta del servidor (0 = ninguna desde el vínculo). */
    fun heartbeatOkAt(ctx: Context): Long = sp(ctx).getLong("heartbeat_ok_at", 0L)
    /**
     * Stores `System.currentTimeMillis()`, which is never 0, so a stored 0 still means no response
     * since linking.
     */
    fun markServerOk(ctx: Context) =
        sp(ctx).edit().putLong("heartbeat_ok_at", System.currentTimeMillis()).apply()

    /**
     * Records the accepted version together with the time of acceptance.
     */
    fun saveConsent(ctx: Context, version: String) {
        sp(ctx).edit()
            .putString("legal_version", version)
            .putLong("legal_at", System.currentTimeMillis())
            .apply()
    }

    fun autostartAck(ctx: Context): Boolean = sp(ctx).getBoolean("autostart_ack", false)
    /**
     * Reads default to false until this is set.
     */
    fun setAutostartAck(ctx: Context, value: Boolean) =
        sp(ctx).edit().putBoolean("autostart_ack", value).apply()

    /** Confirmación manual del comerciante de que la configuración está completa. */
    fun setupConfirmed(ctx: Context): Boolean = sp(ctx).getBoolean("setup_confirmed", false)
    fun setSetupConfirmed(ctx: Context, value: Boolean) =
        sp(ctx).edit().putBoolean("setup_confirmed", value).apply()

    // ─── diagnóstico opt-in (off por defecto) ─────────────────────────
    /** Cuando está activo, DiagLog guarda los últimos 30 mensajes con su texto. */
    fun diagEnabled(ctx: Context): Boolean = sp(ctx).getBoolean("diag", false)
    /**
     * Only the flag is written; turning it off leaves the stored `DiagLog` entries in place.
     */
    fun setDiagEnabled(ctx: Context, value: Boolean) =
        sp(ctx).edit().putBoolean("diag", value).apply()
}
