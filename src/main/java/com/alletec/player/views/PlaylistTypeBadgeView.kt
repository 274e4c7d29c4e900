/*
 * A FrameLayout whose background is a GradientDrawable filled with the badge colour. The setters
 * resize the view or round the drawable's corners, taking sizes in dp and converting them with
 * toPx.
 */
package com.alletec.player.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.example.purpleiptv.R

/**
 * The rounded background of a playlist tile's type badge (Xtream / 1-Stream). Width, height and
 * corner radius are given in dp.
 */
class PlaylistTypeBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shape = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, R.color.badge_background))
    }

    init {
        // The same drawable instance stays as the background, so setIconRadius changes what is
        // drawn.
        background = shape
    }

    fun setIconWidth(width: Int) {
        // Does nothing while the view has no layout params. Reassigning the params is what
        // requests a new layout.
        layoutParams?.let {
            it.width = toPx(width)
            layoutParams = it
        }
    }

    fun setIconHeight(height: Int) {
        layoutParams?.let {
            it.height = toPx(height)
            layoutParams = it
        }
    }

    fun setIconRadius(radius: Int) {
        shape.cornerRadius = toPx(radius).toFloat()
    }

    /**
     * Truncates rather than rounds: for example, 5 dp at density 1.5 gives 7 px.
     */
    private fun toPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
}
