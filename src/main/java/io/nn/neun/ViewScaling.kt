/*
 * The top-level size helpers read the system display metrics on every call. The many objects and
 * extensions below all end in three of them: setTextSizeSp, scaleWidth through applyTvWidthScale,
 * and scaleView.
 */
package io.nn.neun

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/*
 * Sizes for TV and phone layouts. Text sizes are in sp; scaleWidth/scaleHeight turn sizes made for
 * a 1920x1080 screen into pixels of this screen; dp turns dp into pixels. Focus zoom scales a view
 * in place.
 */

private const val DESIGN_WIDTH = 1920f
private const val DESIGN_HEIGHT = 1080f

/**
 * Truncates: at density 1.5, 3.dp is 4.5, giving 4.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Resources.getSystem() gives whole-screen metrics, not an activity's. On a screen 1280 pixels
 * wide, scaleWidth(300) is 300 * 1280 / 1920 = 200.
 */
fun scaleWidth(value: Int): Int = (value * Resources.getSystem().displayMetrics.widthPixels / DESIGN_WIDTH).toInt()

fun scaleHeight(value: Int): Int = (value * Resources.getSystem().displayMetrics.heightPixels / DESIGN_HEIGHT).toInt()

fun setTextSizeSp(textView: TextView, size: Int) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
}

/**
 * Despite its name, the size is plain sp here and is not scaled to the screen.
 */
fun setTextSizeScaled(textView: TextView, size: Int) = setTextSizeSp(textView, size)

fun TextView.applyTvTextScale(size: Int) = setTextSizeSp(this, size)

/** Widens a view (a button) by the design size as horizontal padding. */
fun View.applyTvWidthScale(size: Int) {
    // Top and bottom padding are kept. On a screen 1280 pixels wide, size 30 adds 20 pixels on
    // each side.
    setPadding(scaleWidth(size), paddingTop, scaleWidth(size), paddingBottom)
}

/**
 * Scales about the view's pivot, its centre unless set. 1f restores the normal size, and layout is
 * not changed.
 */
fun scaleView(view: View, scale: Float) {
    view.scaleX = scale
    view.scaleY = scale
}

fun View.scale(scale: Float) = scaleView(this, scale)

object ViewScale {
    fun setScale(view: View, scale: Float) = scaleView(view, scale)
}

object ViewScaler {
    fun scale(view: View, scale: Float) = scaleView(view, scale)
}

object ViewAnimations {
    fun scale(view: View, scale: Float) = scaleView(view, scale)
}

object AnimUtils {
    fun scaleView(view: View, scale: Float) = io.nn.neun.scaleView(view, scale)
}

object TextSizer {
    fun setSize(textView: TextView, size: Int) = setTextSizeSp(textView, size)

    fun setButtonSize(view: View, size: Int) = view.applyTvWidthScale(size)
}

object TextStyler {
    /** The text size of a text view; other views keep theirs. */
    fun applySize(view: View, size: Int) {
        if (view is TextView) setTextSizeSp(view, size)
    }

    /** The space above a view, in dp. */
    fun applySpacing(view: View, spacing: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = spacing.dp
            // Setting layoutParams again makes the view request a new layout, so the margin takes
            // effect. Views without MarginLayoutParams never reach here.
            view.layoutParams = it
        }
    }
}

object ViewSizes {
    /** The text size of a text view; other views keep theirs. */
    fun setSize(view: View, size: Int) = TextStyler.applySize(view, size)

    /** The padding around a view, in dp. */
    fun setDimension(view: View, size: Int) {
        view.setPadding(size.dp, size.dp, size.dp, size.dp)
    }
}
