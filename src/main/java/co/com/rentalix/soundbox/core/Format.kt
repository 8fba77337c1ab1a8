package co.com.rentalix.soundbox.core

/** $ 25.000 — locale-stable, no separadores de Java. */
fun formatCop(amount: Double): String {
    // Rounds half up to whole pesos, so 25000.5 gives "25001" and then "$ 25.001".
    val digits = Math.round(amount).toString()
    val sb = StringBuilder()
    // Puts a dot before every third digit from the right, so 1234567 becomes "1.234.567".
    digits.reversed().forEachIndexed { i, c ->
        if (i > 0 && i % 3 == 0) sb.append('.')
        sb.append(c)
    }
    return "$ " + sb.reverse()
}

/** «hace 5 min» / «hace 2 h» / «hace 3 días»; «nunca» si [atMs] no es positivo. */
fun timeAgo(nowMs: Long, atMs: Long): String {
    if (atMs <= 0) return "nunca"
    // A future atMs clamps to 0 s. Integer division truncates, so 119 s reads "hace 1 min".
    val s = maxOf(0L, (nowMs - atMs) / 1000L)
    if (s < 60) return "hace un momento"
    val m = s / 60
    if (m < 60) return "hace $m min"
    val h = m / 60
    if (h < 24) return "hace $h h"
    val d = h / 24
    return if (d == 1L) "hace 1 día" else "hace $d días"
}
