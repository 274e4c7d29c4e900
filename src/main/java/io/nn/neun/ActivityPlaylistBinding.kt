/*
 * Holds typed references to the playlist screen's views. inflate builds the view tree from the
 * layout, then bind looks up each child by id once, the nested toolbar binding included. Screens
 * then read fields instead of calling findViewById again.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_playlist.xml. The playlist screen.
 */
class ActivityPlaylistBinding private constructor(
    val root: LinearLayout,
    val toolbar: LayoutToolbarBinding,
    val linearDelete: LinearLayout,
    val tvDomainUrl: TextView,
    val hgvPlaylist: HorizontalGridView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPlaylistBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPlaylistBinding {
            // The parent supplies layout params even though attaching is left to the next line, so
            // the inflated root gets params that suit the parent.
            val view = inflater.inflate(R.layout.activity_playlist, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root view must be a LinearLayout or the cast throws; every other view is found by id
         * under that root.
         */
        @JvmStatic
        fun bind(view: View): ActivityPlaylistBinding = ActivityPlaylistBinding(
            view as LinearLayout,
            LayoutToolbarBinding.bind(view.findViewById(R.id.toolbar)),
            view.findViewById(R.id.linear_delete),
            view.findViewById(R.id.tv_domain_url),
            view.findViewById(R.id.hgv_playlist)
        )
    }
}
