package io.nn.neun

/**
 * Null-safe text checks.
 */
object TextHelper {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

/** The text to show for a value that may be missing: an empty string for null. */
fun String?.toDisplayText(): String = this?.trim() ?: ""
