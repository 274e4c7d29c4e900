/*
 * Wraps an inflated error view so callers reach its retry button without searching for it again.
 * Both inflate overloads end in bind, which casts the root and finds the button once, and the
 * fields then keep those two views.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.example.purpleiptv.R

/**
 * View binding of layout/layout_live_error.xml: the retry button under a playback error.
 */
class LayoutLiveErrorBinding private constructor(
    val root: LinearLayout,
    val btnRetry: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutLiveErrorBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutLiveErrorBinding {
            // Inflation never attaches the view. The parent only shapes the layout params, and
            // addView runs afterwards when asked.
            val view = inflater.inflate(R.layout.layout_live_error, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): LayoutLiveErrorBinding = LayoutLiveErrorBinding(
            view as LinearLayout,
            view.findViewById(R.id.btn_retry)
        )
    }
}
