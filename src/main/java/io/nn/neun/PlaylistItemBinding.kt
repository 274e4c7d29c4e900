/*
 * Turns a playlist_item view into typed references. inflate builds the view and delegates to bind,
 * which finds each child by id once, so callers reuse the fields instead of calling findViewById
 * again.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alletec.player.views.PlaylistTypeBadgeView
import com.example.purpleiptv.R

/**
 * View binding of layout/playlist_item.xml. One tile of the playlist screen.
 */
class PlaylistItemBinding private constructor(
    val root: FrameLayout,
    val itemContainer: FrameLayout,
    val itemBackground: LinearLayout,
    val imgPlayListIcon: ImageView,
    val tvPlayListName: TextView,
    val llOverlayDelete: LinearLayout,
    val imgPlayListTypeBg: PlaylistTypeBadgeView,
    val imgPlayListType: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlaylistItemBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PlaylistItemBinding {
            // Inflated with attachToRoot false and then added by hand. This way the parent's
            // layout params apply, and the item, not the parent, is returned as root; a null
            // parent adds nothing.
            val view = inflater.inflate(R.layout.playlist_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The root must be a FrameLayout, and the layout must hold all seven ids, which are
         * searched under this root.
         */
        @JvmStatic
        fun bind(view: View): PlaylistItemBinding = PlaylistItemBinding(
            view as FrameLayout,
            view.findViewById(R.id.item_container),
            view.findViewById(R.id.item_background),
            view.findViewById(R.id.img_play_list_icon),
            view.findViewById(R.id.tv_play_list_name),
            view.findViewById(R.id.ll_overlay_delete),
            view.findViewById(R.id.img_play_list_type_bg),
            view.findViewById(R.id.img_play_list_type)
        )
    }
}
