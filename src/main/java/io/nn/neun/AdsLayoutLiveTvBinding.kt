/*
 * Holds typed references to the live TV ad countdown views: the timer frame, the info row, a
 * circular progress bar and two texts. inflate creates the tree from the layout and bind resolves
 * each id once. A caller updates txtAdsTimer, or its other name txtAdsCountdown, together with the
 * progress bar to show the time left.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alletec.player.views.CircularProgressBar
import com.example.purpleiptv.R

/**
 * View binding of layout/ads_layout_live_tv.xml: the countdown shown before an ad on the live TV
 * screen.
 */
class AdsLayoutLiveTvBinding private constructor(
    val root: FrameLayout,
    val flAdsTimer: FrameLayout,
    val layoutAdsInfo: LinearLayout,
    val circularProgressBar: CircularProgressBar,
    val txtAdsTimer: TextView,
    val txtAdsMsg: TextView
) {
    /**
     * A second name for the same TextView. Both names return one object, so text set through
     * either shows in the one countdown.
     */
    val txtAdsCountdown: TextView get() = txtAdsTimer

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AdsLayoutLiveTvBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AdsLayoutLiveTvBinding {
            val view = inflater.inflate(R.layout.ads_layout_live_tv, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a FrameLayout or the cast throws; the children are found under it by
         * id.
         */
        @JvmStatic
        fun bind(view: View): AdsLayoutLiveTvBinding = AdsLayoutLiveTvBinding(
            view as FrameLayout,
            view.findViewById(R.id.fl_ads_timer),
            view.findViewById(R.id.layout_ads_info),
            view.findViewById(R.id.circular_progress_bar),
            view.findViewById(R.id.txt_ads_timer),
            view.findViewById(R.id.txt_ads_msg)
        )
    }
}
