/*
 * Holds payment events awaiting delivery in a JSON file under the app's files directory, using an
 * in-memory list as the working copy after first access. Every public call goes through `load`,
 * which reads the file only while `items` is null. The call then changes that list and calls
 * `save` to rewrite the full array. `remove` and `update` match items by `eventId`. `add` does no
 * duplicate check, so one id can appear twice, and `remove` then drops both. All methods lock on
 * the object.
 */
package co.com.rentalix.soundbox.data

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cola persistente de eventos de pago pendientes de envío.
 *
 * - Se carga del disco una sola vez y luego se mantiene en memoria.
 * - Cada cambio se escribe de inmediato y de forma atómica (tmp + rename).
 */
object PaymentQueue {

    /**
     * An item is immutable, so it is changed by passing `update` a new instance with the same
     * `eventId`.
     */
    data class Item(
        val eventId: String,
        val amount: Double,
        val bank: String,
        val source: String,
        val occurredAt: Long,
        val attempts: Int = 0,
        /** Cuándo puede reintentarse. 0 = de inmediato. */
        val nextAttemptAt: Long = 0L,
    )

    /**
     * Null means not yet loaded. Once set, the file is not read again in this process.
     */
    private var items: MutableList<Item>? = null

    private fun file(ctx: Context) = File(ctx.applicationContext.filesDir, "payment_queue.json")

    @Synchronized
    private fun load(ctx: Context): MutableList<Item> {
        items?.let { return it }
        val list = mutableListOf<Item>()
        // Entries after a parse error are not kept in memory, so the next `save` writes the file
        // without them.
        try {
            val f = file(ctx)
            if (f.exists()) {
                val arr = JSONArray(f.readText())
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    list.add(
                        Item(
                            eventId = o.getString("eventId"),
                            amount = o.getDouble("amount"),
                            bank = o.getString("bank"),
                            source = o.getString("source"),
                            occurredAt = o.getLong("occurredAt"),
                            attempts = o.optInt("attempts", 0),
                            nextAttemptAt = o.optLong("nextAttemptAt", 0L),
                        ),
                    )
                }
            }
        } catch (e: Exception) {
            // Archivo ilegible: se sigue con lo que se alcanzó a leer.
        }
        // The list is cached even when it is empty or partial, so `load` never reads the file
        // again.
        items = list
        return list
    }

    @Synchronized
    private fun save(ctx: Context) {
        val arr = JSONArray()
        // `orEmpty` covers `save` running before `load`; every caller here loads first.
        items.orEmpty().forEach {
            arr.put(
                JSONObject()
                    .put("eventId", it.eventId)
                    .put("amount", it.amount)
                    .put("bank", it.bank)
                    .put("source", it.source)
                    .put("occurredAt", it.occurredAt)
                    .put("attempts", it.attempts)
                    .put("nextAttemptAt", it.nextAttemptAt),
            )
        }
        val target = file(ctx)
        // The temporary file sits in the same directory as the target, so the rename does not
        // cross directories.
        val tmp = File(target.parentFile, "payment_queue.json.tmp")
        tmp.writeText(arr.toString())
        tmp.renameTo(target)
    }

    @Synchronized
    fun add(ctx: Context, item: Item) {
        val list = load(ctx)
        list.add(item)
        save(ctx)
    }

    @Synchronized
    fun snapshot(ctx: Context): List<Item> = load(ctx).toList()

    @Synchronized
    fun size(ctx: Context): Int = load(ctx).size

    /** Quita el evento con ese id. */
    @Synchronized
    fun remove(ctx: Context, eventId: String) {
        val list = load(ctx)
        // `removeAll` returns false when nothing matched, and the write is then skipped.
        if (list.removeAll { it.eventId == eventId }) save(ctx)
    }

    @Synchronized
    fun update(ctx: Context, item: Item) {
        val list = load(ctx)
        val i = list.indexOfFirst { it.eventId == item.eventId }
        // An unknown id is ignored, so updating an item that was already removed does not re-add
        // it.
        if (i >= 0) { list[i] = item; save(ctx) }
    }

    @Synchronized
    fun clear(ctx: Context) {
        // Empties the cached list and writes an empty array rather than deleting the file.
        load(ctx).clear()
        save(ctx)
    }
}
