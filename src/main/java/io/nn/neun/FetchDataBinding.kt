/*
 * Holds direct references to every view of the fetch screen, built once by bind from a
 * LinearLayout root. The four content rows (live TV, EPG, movies, series) all have the same parts:
 * a container, an icon, a button label, an update text, a progress image and a done image. Code
 * that drives one row can therefore be mirrored for another by changing only the prefix. Both
 * inflate overloads end in bind, so every path yields the same fully looked-up binding.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_fetch_data.xml. The fetch screen: the header and one row per content type.
 */
class FetchDataBinding private constructor(
    val root: LinearLayout,
    val includeHeaderLayout: LayoutHeaderBinding,
    val txtFetchStatus: TextView,
    val layoutProgressLiveTv: LinearLayout,
    val imgLiveTv: ImageView,
    val btnLiveTv: TextView,
    val txtLiveTvUpdate: TextView,
    val progressLiveTv: ImageView,
    val imgLiveTvDone: ImageView,
    val layoutProgressEpg: LinearLayout,
    val imgEpg: ImageView,
    val btnEpg: TextView,
    val txtEpgUpdate: TextView,
    val progressEpg: ImageView,
    val imgEpgDone: ImageView,
    val layoutProgressMovie: LinearLayout,
    val imgMovie: ImageView,
    val btnMovie: TextView,
    val txtMovieUpdate: TextView,
    val progressMovie: ImageView,
    val imgMovieDone: ImageView,
    val layoutProgressSeries: LinearLayout,
    val imgSeries: ImageView,
    val btnSeries: TextView,
    val txtSeriesUpdate: TextView,
    val progressSeries: ImageView,
    val imgSeriesDone: ImageView
) {
    companion object {
        /**
         * With no parent, the root is inflated without a parent to generate its layout params, and
         * it is never attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FetchDataBinding = inflate(inflater, null, false)

        /**
         * The inflater is always told not to attach, so it returns the new root rather than the
         * parent. Attaching afterwards gives the same tree.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FetchDataBinding {
            val view = inflater.inflate(R.layout.activity_fetch_data, parent, false)
            // With a null parent, nothing is attached whatever attachToParent says.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The cast throws if the layout's root stops being a LinearLayout. The header is bound
         * through its include id, so that include must keep it. The argument order must match the
         * constructor. Because findViewById infers its type from each parameter, swapping two
         * views of the same type compiles and binds the wrong ids.
         */
        @JvmStatic
        fun bind(view: View): FetchDataBinding = FetchDataBinding(
            view as LinearLayout,
            LayoutHeaderBinding.bind(view.findViewById(R.id.include_header_layout)),
            view.findViewById(R.id.txt_fetch_status),
            view.findViewById(R.id.layout_progress_live_tv),
            view.findViewById(R.id.img_live_tv),
            view.findViewById(R.id.btn_live_tv),
            view.findViewById(R.id.txt_live_tv_update),
            view.findViewById(R.id.progress_live_tv),
            view.findViewById(R.id.img_live_tv_done),
            view.findViewById(R.id.layout_progress_epg),
            view.findViewById(R.id.img_epg),
            view.findViewById(R.id.btn_epg),
            view.findViewById(R.id.txt_epg_update),
            view.findViewById(R.id.progress_epg),
            view.findViewById(R.id.img_epg_done),
            view.findViewById(R.id.layout_progress_movie),
            view.findViewById(R.id.img_movie),
            view.findViewById(R.id.btn_movie),
            view.findViewById(R.id.txt_movie_update),
            view.findViewById(R.id.progress_movie),
            view.findViewById(R.id.img_movie_done),
            view.findViewById(R.id.layout_progress_series),
            view.findViewById(R.id.img_series),
            view.findViewById(R.id.btn_series),
            view.findViewById(R.id.txt_series_update),
            view.findViewById(R.id.progress_series),
            view.findViewById(R.id.img_series_done)
        )
    }
}
