/*
 * Null-safe emptiness checks and first-letter capitalisation, which Java calls as static methods
 * through @JvmStatic. Capitalising uses Locale.ROOT, so the device language never changes the
 * result.
 */
package io.nn.neun

import java.util.Locale

/**
 * True for null and for "".
 */
fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

object StringUtils {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = io.nn.neun.isEmpty(text)

    /**
     * Upper-cases the first character: "name" gives "Name".
     */
    @JvmStatic
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
}
