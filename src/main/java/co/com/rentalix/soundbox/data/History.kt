/*
 * Stores the latest payment records as a newest-first JSON array in a private SharedPreferences
 * file, capped at MAX. `add` rebuilds the whole array from `all()` on each call. If the stored
 * string fails to parse, `all()` returns an empty list, so it is replaced by an array holding only
 * the new entry.
 */
package co.com.rentalix.soundbox.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object History {
    private const val FILE = "asys_history"
    private const val MAX = 20

    data class Entry(val amount: Double, val bank: String, val at: Long)

    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    @Synchronized
    fun add(ctx: Context, entry: Entry) {
        val list = all(ctx).toMutableList()
        /**
         * Inserting at index 0 and then taking MAX drops the oldest. With 20 stored, the next add
         * keeps the new entry and the first 19 old ones.
         */
        list.add(0, entry)
        val arr = JSONArray()
        list.take(MAX).forEach {
            arr.put(JSONObject().put("amount", it.amount).put("bank", it.bank).put("at", it.at))
        }
        sp(ctx).edit().putString("items", arr.toString()).apply()
    }

    @Synchronized
    fun all(ctx: Context): List<Entry> {
        val raw = sp(ctx).getString("items", null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // Keys must match those written in `add`; one missing key makes `all()` return an
                // empty list.
                Entry(o.getDouble("amount"), o.getString("bank"), o.getLong("at"))
            }
        } catch (e: Exception) { emptyList() }
    }

    @Synchronized
    fun clear(ctx: Context) = sp(ctx).edit().clear().apply()
}
