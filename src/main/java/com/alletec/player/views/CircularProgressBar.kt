/*
 * Draws one arc in onDraw, whose sweep is progress divided by progressMax, times 360 degrees.
 * Every property setter calls invalidate(), so any change redraws the ring, including each
 * animation frame that writes progress. Only one animation runs at a time: both progress methods
 * cancel the previous animator first, so a late frame cannot overwrite a newer value.
 */
package com.alletec.player.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise with the progress, from [startAngle]; [progressMax] is a full ring.
 */
class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var progressMax: Float = 100f
        set(value) {
            field = value
            invalidate()
        }

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var roundBorder: Boolean = false
        set(value) {
            field = value
            // ROUND caps reach half the stroke width past each end of the arc; BUTT caps stop
            // exactly at the ends.
            paint.strokeCap = if (value) Paint.Cap.ROUND else Paint.Cap.BUTT
            invalidate()
        }

    /**
     * Canvas angles run clockwise from the 3 o'clock position, so 270 starts the ring at the top.
     */
    var startAngle: Float = 270f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.WHITE
    }
    private val bounds = RectF()
    private var animator: ValueAnimator? = null

    /** Animates the ring from its current progress to [value] over [duration] ms. */
    fun setProgressWithAnimation(value: Float, duration: Long) {
        // Without this cancel, the old animator would keep writing progress alongside the new one.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, value).apply {
            this.duration = duration
            // Each frame goes through the progress setter, which redraws the ring.
            addUpdateListener { progress = it.animatedValue as Float }
            start()
        }
    }

    /** Sets the progress at once. */
    fun updateProgress(value: Int) {
        animator?.cancel()
        progress = value.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the arc, so an inset of half its width keeps it inside the
        // view. For example, a 6f stroke in a 100x100 view gives bounds from 3 to 97.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // A zero or negative maximum draws nothing instead of dividing by zero. For example,
        // progress 25 of 100 sweeps 90 degrees.
        val sweep = if (progressMax > 0) 360f * progress / progressMax else 0f
        canvas.drawArc(bounds, startAngle, sweep, false, paint)
    }
}
