/*
 * Holds typed references to the splash screen's views: the intro video, loader, logo and splash
 * images, and the agree/exit group. Both inflate forms create the tree from the layout and pass it
 * to bind. bind resolves every id once and stores the result in a field, so callers never search
 * the tree again. The one-argument inflate creates an unattached view with no parent, which suits
 * setContentView(binding.root).
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alletec.player.views.FullScreenVideoView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_splash.xml. The splash screen: intro video, logo, loader and the (old) terms view.
 */
class ActivitySplashBinding private constructor(
    val root: FrameLayout,
    val videoView: FullScreenVideoView,
    val splashLoader: ProgressBar,
    val grpIAgree: LinearLayout,
    val layoutHeader: LinearLayout,
    val btnExit: Button,
    val txtAgree: TextView,
    val txtHeaderLayoutTitle: TextView,
    val layoutAgree: LinearLayout,
    val btnAgree: Button,
    val checkboxAgree: CheckBox,
    val txtLegalMsg: TextView,
    val imgAppLogo: ImageView,
    val imgSplash: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivitySplashBinding {
            // attachToParent is passed on as false even when it is true. The parent still supplies
            // layout params, and the view is added by hand on the next line only when the caller
            // asked for it.
            val view = inflater.inflate(R.layout.activity_splash, parent, false)
            // With a null parent, asking to attach does nothing, and the view comes back detached.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a FrameLayout or the cast throws; each child is looked up under it by
         * its id.
         */
        @JvmStatic
        fun bind(view: View): ActivitySplashBinding = ActivitySplashBinding(
            view as FrameLayout,
            view.findViewById(R.id.video_view),
            view.findViewById(R.id.splash_loader),
            view.findViewById(R.id.grp_i_agree),
            view.findViewById(R.id.layout_header),
            view.findViewById(R.id.btn_exit),
            view.findViewById(R.id.txt_agree),
            view.findViewById(R.id.txt_header_layout_title),
            view.findViewById(R.id.layout_agree),
            view.findViewById(R.id.btn_agree),
            view.findViewById(R.id.checkbox_agree),
            view.findViewById(R.id.txt_legal_msg),
            view.findViewById(R.id.img_app_logo),
            view.findViewById(R.id.img_splash)
        )
    }
}
