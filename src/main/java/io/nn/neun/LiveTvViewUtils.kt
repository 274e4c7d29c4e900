/*
 * Wraps the view changes the live TV screen repeats. These are visibility toggles that run a
 * callback right after, 300 ms slides whose callback runs in the animator's end action, an action
 * deferred until layout, and margin changes in dp. Slide-ins move the view off its edge using its
 * current size and then animate back to 0. Slide-outs animate off the edge, hide the view and
 * reset the offset.
 */
package io.nn.neun

import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView

/*
 * View helpers of the live TV screen: panels slide in and out, overlays show and hide, grids get
 * their column count.
 */

private const val SLIDE_DURATION = 300L

/** One column for a vertical grid, one row for a horizontal one. */
fun BaseGridView.configureGrid(count: Int) {
    // count sets the number of columns for a VerticalGridView and the number of rows for a
    // HorizontalGridView. Any other BaseGridView is left as it is.
    when (this) {
        is VerticalGridView -> setNumColumns(count)
        is HorizontalGridView -> setNumRows(count)
    }
}

/** Hides the view, then runs the action. */
fun hideView(view: View, onHidden: () -> Unit) {
    view.visibility = View.GONE
    onHidden()
}

/** Shows the view, then runs the action. */
fun View.touch(onShown: () -> Unit) {
    visibility = View.VISIBLE
    onShown()
}

/** Runs the action once the view has been laid out. */
fun View.afterLayout(action: () -> Unit) {
    // If the view is already laid out and no layout is pending, doOnLayout runs the action at
    // once; otherwise it runs after the next layout.
    doOnLayout { action() }
}

/** Slides the view in from the left edge; the action runs when it has arrived. */
fun View.slideInLeft(onEnd: () -> Unit) {
    visibility = View.VISIBLE
    // width is read now. On a view not yet measured it is 0, so the view appears without sliding;
    // afterLayout can delay the call until the size is known.
    translationX = -width.toFloat()
    animate().translationX(0f).setDuration(SLIDE_DURATION).withEndAction { onEnd() }.start()
}

/** Slides the view in from the bottom edge; the action runs when it has arrived. */
fun View.slideInUp(onEnd: () -> Unit) {
    visibility = View.VISIBLE
    translationY = height.toFloat()
    animate().translationY(0f).setDuration(SLIDE_DURATION).withEndAction { onEnd() }.start()
}

/** Slides the view out to the left and removes it from the layout, then runs the action. */
fun AnimUtils.slideOutLeft(view: View, onEnd: () -> Unit) {
    view.animate().translationX(-view.width.toFloat()).setDuration(SLIDE_DURATION).withEndAction {
        view.visibility = View.GONE
        // Resetting the offset after GONE leaves the view at its resting place if it is later
        // shown without a slide.
        view.translationX = 0f
        onEnd()
    }.start()
}

/** Slides the view out at the bottom and hides it, then runs the action. */
fun AnimUtils.slideOutDown(view: View, onEnd: () -> Unit) {
    view.animate().translationY(view.height.toFloat()).setDuration(SLIDE_DURATION).withEndAction {
        // INVISIBLE keeps the view's space in the layout, unlike the GONE used by slideOutLeft.
        view.visibility = View.INVISIBLE
        view.translationY = 0f
        onEnd()
    }.start()
}

/** Margins in dp on views inside a layout with margin parameters. */
object ViewUtils {
    @JvmStatic
    fun setMarginTop(view: View, margin: Int) = setMargins(view) { it.topMargin = margin.dp }

    @JvmStatic
    fun setMarginStart(view: View, margin: Int) = setMargins(view) { it.marginStart = margin.dp }

    @JvmStatic
    fun setMarginEnd(view: View, margin: Int) = setMargins(view) { it.marginEnd = margin.dp }

    private fun setMargins(view: View, change: (ViewGroup.MarginLayoutParams) -> Unit) {
        // Views whose parent supplies no margin parameters are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        change(params)
        // Assigning the params back makes the view request a new layout. Changing the fields alone
        // would not reposition it.
        view.layoutParams = params
    }
}
