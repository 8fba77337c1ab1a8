/*
 * Keeps a newest-first log of diagnostic messages as one JSON array string in a private
 * SharedPreferences file, and turns it into readable text. `add` records nothing unless
 * `Prefs.diagEnabled` is on. `render` and `clear` work whatever that switch says. All three lock
 * on the object, so the read-modify-write in `add` is not interleaved with another `add` or
 * `clear` in this process.
 */
package co.com.rentalix.soundbox.data

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Diagnóstico opt-in — guarda SOLO los últimos 30 mensajes, con origen, hora y texto
 * (recortado a 600 caracteres), en almacenamiento privado de la app.
 */
object DiagLog {
    private const val FILE = "asys_diag"
    private const val MAX = 30
    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @Synchronized
    fun add(ctx: Context, kind: String, from: String, text: String) {
        // The switch is checked on every call, so turning it off stops new entries but keeps the
        // stored ones until `clear`.
        if (!Prefs.diagEnabled(ctx)) return
        val arr = JSONArray(sp(ctx).getString("items", "[]") ?: "[]")
        val obj = JSONObject()
            .put("at", System.currentTimeMillis())
            .put("kind", kind)
            .put("from", from)
            .put("text", text.take(600))
        // The new entry goes first, then at most MAX-1 older ones are copied. With 30 stored,
        // entries 0..28 are kept and the oldest is dropped.
        val out = JSONArray().put(obj)
        for (i in 0 until minOf(arr.length(), MAX - 1)) out.put(arr.get(i))
        sp(ctx).edit().putString("items", out.toString()).apply()
    }

    @Synchronized
    fun render(ctx: Context): String {
        // With no array stored yet, the result is an empty string.
        val raw = sp(ctx).getString("items", null) ?: return ""
        // A malformed entry or a missing key makes the whole render return an empty string rather
        // than partial text.
        return try {
            val arr = JSONArray(raw)
            // Times are formatted in the device's default time zone.
            val fmt = SimpleDateFormat("dd/MM HH:mm:ss", Locale("es", "CO"))
            (0 until arr.length()).joinToString("\n\n") {
                val o = arr.getJSONObject(it)
                "[${fmt.format(Date(o.getLong("at")))}] ${o.getString("kind")} · " +
                    "${o.getString("from")}\n${o.getString("text")}"
            }
        } catch (e: Exception) { "" }
    }

    @Synchronized
    fun clear(ctx: Context) = sp(ctx).edit().clear().apply()
}
