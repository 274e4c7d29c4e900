/*
 * Gives typed references to the series detail screen's views. inflate creates the layout, and bind
 * finds each child by id once and hands them to the private constructor, so callers never call
 * findViewById themselves.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import com.example.purpleiptv.R

/**
 * View binding of layout/series_detail.xml. A series: its backdrop, logo or title, info line, seasons and episodes.
 */
class SeriesDetailBinding private constructor(
    val root: FrameLayout,
    val imgBackdrop: ImageView,
    val btnBack: TextView,
    val imgTitleLogo: ImageView,
    val txtTitleShowDetails: TextView,
    val txtInfo: TextView,
    val hgvSeasons: HorizontalGridView,
    val hgvEpisodes: HorizontalGridView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SeriesDetailBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SeriesDetailBinding {
            // Inflates without attaching and then adds the view only when asked, so with a null
            // parent attachToParent has no effect.
            val view = inflater.inflate(R.layout.series_detail, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root view must be a FrameLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): SeriesDetailBinding = SeriesDetailBinding(
            view as FrameLayout,
            view.findViewById(R.id.img_backdrop),
            view.findViewById(R.id.btn_back),
            view.findViewById(R.id.img_title_logo),
            view.findViewById(R.id.txt_title_show_details),
            view.findViewById(R.id.txt_info),
            view.findViewById(R.id.hgv_seasons),
            view.findViewById(R.id.hgv_episodes)
        )
    }
}
