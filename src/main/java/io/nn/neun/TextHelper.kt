/*
 * Null-safe checks and display forms for optional strings, which Java calls as static methods
 * through @JvmStatic.
 */
package io.nn.neun

/**
 * Null-safe text checks.
 */
object TextHelper {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /**
     * Whitespace-only text counts as blank too: "  " gives true, where isEmpty gives false.
     */
    @JvmStatic
    fun isBlank(text: String?): Boolean = text.isNullOrBlank()

    /** The text to show: an empty string for null. */
    @JvmStatic
    fun text(text: String?): String = text.toDisplayText()

    /** A rating to show: "-" when there is none. */
    @JvmStatic
    fun rating(rating: String?): String = if (rating.isNullOrBlank()) "-" else rating.trim()
}

/** The text to show for a value that may be missing: an empty string for null. */
fun String?.toDisplayText(): String = this?.trim() ?: ""
