/*
 * Null-safe: true for null or a zero-length string; spaces count as text.
 */
package io.nn.neun

object TextCheck {
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
