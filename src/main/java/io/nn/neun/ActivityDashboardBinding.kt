/*
 * Binds the dashboard layout. inflate inflates it and hands the root to bind, which looks up each
 * view once and wraps the included header in its own binding.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_dashboard.xml. The dashboard: the header, the current playlist and its content counts.
 */
class ActivityDashboardBinding private constructor(
    val root: LinearLayout,
    val includeHeaderLayout: LayoutHeaderBinding,
    val txtPlaylistName: TextView,
    val txtContentCounts: TextView,
    val btnLiveTv: Button,
    val btnMovies: Button,
    val btnSeries: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDashboardBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityDashboardBinding {
            // The inflater never attaches the view. The next line adds it when asked, and skips a
            // null parent.
            val view = inflater.inflate(R.layout.activity_dashboard, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a LinearLayout or the cast throws. The argument order must match the
         * constructor, and the header include is bound from R.id.include_header_layout.
         */
        @JvmStatic
        fun bind(view: View): ActivityDashboardBinding = ActivityDashboardBinding(
            view as LinearLayout,
            LayoutHeaderBinding.bind(view.findViewById(R.id.include_header_layout)),
            view.findViewById(R.id.txt_playlist_name),
            view.findViewById(R.id.txt_content_counts),
            view.findViewById(R.id.btn_live_tv),
            view.findViewById(R.id.btn_movies),
            view.findViewById(R.id.btn_series)
        )
    }
}
