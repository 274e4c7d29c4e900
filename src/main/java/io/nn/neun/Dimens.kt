/*
 * Object methods callable from Java that forward to top-level sizing helpers, plus one that sets
 * the strike-through paint flag.
 */
package io.nn.neun

import android.graphics.Paint
import android.widget.TextView

/**
 * Sizes for the purchase screen's styling: text sizes in sp, dp into pixels, widths made for a
 * 1920-wide design scaled to this screen, and struck-through text.
 */
object Dimens {
    fun setTextSizeSp(textView: TextView, size: Int) = io.nn.neun.setTextSizeSp(textView, size)

    fun dp(value: Int): Int = value.dp

    fun dpWidth(value: Int): Int = scaleWidth(value)

    fun applyStrikeThrough(textView: TextView) {
        // The OR keeps the TextView's existing paint flags and adds strike-through to them.
        textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }
}
