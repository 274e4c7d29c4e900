/*
 * Typed references to the live player's controller bar, bound once from a LinearLayout root: a
 * title and twenty-one image buttons. Some buttons are also exposed under second names, as getters
 * returning the same view. Code using either name therefore touches one button and shares its
 * listener and selected state. As with the other bindings, inflate inflates detached, attaches
 * only when asked and a parent exists, then calls bind.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/layout_live_controller.xml: the live TV player controller's buttons.
 * A button's selected state is its on state (favourite, sound on).
 */
class LayoutLiveControllerBinding private constructor(
    val root: LinearLayout,
    val titleView: TextView,
    val btnPlayPause: ImageButton,
    val btnPrevious: ImageButton,
    val btnNext: ImageButton,
    val btnRewind: ImageButton,
    val btnForward: ImageButton,
    val btnAudio: ImageButton,
    val btnSubtitle: ImageButton,
    val btnTracks: ImageButton,
    val btnAspectRatio: ImageButton,
    val btnFavourite: ImageButton,
    val btnEpg: ImageButton,
    val btnCatchUp: ImageButton,
    val btnPip: ImageButton,
    val btnMute: ImageButton,
    val btnChannelList: ImageButton,
    val btnRecord: ImageButton,
    val btnInfo: ImageButton,
    val btnMultiScreen: ImageButton,
    val btnReminder: ImageButton,
    val btnSettings: ImageButton,
    val btnClose: ImageButton
) {
    /**
     * These are aliases, not separate views. btnFavorite and imgFavourite are both btnFavourite,
     * so setting a click listener through one replaces the listener set through the other.
     */
    val btnFavorite: ImageButton get() = btnFavourite
    val imgFavourite: ImageButton get() = btnFavourite
    val imgEpg: ImageButton get() = btnEpg
    /**
     * imgEpgCatchup is the catch-up button, not btnEpg.
     */
    val imgEpgCatchup: ImageButton get() = btnCatchUp
    val btnPipMode: ImageButton get() = btnPip
    /**
     * btnAudioTrack is btnAudio; btnTracks is a different button.
     */
    val btnAudioTrack: ImageButton get() = btnAudio

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutLiveControllerBinding = inflate(inflater, null, false)

        /**
         * attachToParent only decides whether addView runs after inflation. The returned binding
         * is the same either way.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutLiveControllerBinding {
            val view = inflater.inflate(R.layout.layout_live_controller, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The argument order must match the constructor's. findViewById takes its type from each
         * parameter, so two swapped ImageButtons compile and bind each other's ids.
         */
        @JvmStatic
        fun bind(view: View): LayoutLiveControllerBinding = LayoutLiveControllerBinding(
            view as LinearLayout,
            view.findViewById(R.id.title_view),
            view.findViewById(R.id.btn_play_pause),
            view.findViewById(R.id.btn_previous),
            view.findViewById(R.id.btn_next),
            view.findViewById(R.id.btn_rewind),
            view.findViewById(R.id.btn_forward),
            view.findViewById(R.id.btn_audio),
            view.findViewById(R.id.btn_subtitle),
            view.findViewById(R.id.btn_tracks),
            view.findViewById(R.id.btn_aspect_ratio),
            view.findViewById(R.id.btn_favourite),
            view.findViewById(R.id.btn_epg),
            view.findViewById(R.id.btn_catch_up),
            view.findViewById(R.id.btn_pip),
            view.findViewById(R.id.btn_mute),
            view.findViewById(R.id.btn_channel_list),
            view.findViewById(R.id.btn_record),
            view.findViewById(R.id.btn_info),
            view.findViewById(R.id.btn_multi_screen),
            view.findViewById(R.id.btn_reminder),
            view.findViewById(R.id.btn_settings),
            view.findViewById(R.id.btn_close)
        )
    }
}
