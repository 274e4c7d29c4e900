/*
 * Binds the player screen in one pass. inflate inflates the layout unattached and hands the root
 * to bind, which finds every view once by id and wraps the two includes, the option row and the
 * ads layout, in their own binding classes. The alias getters store nothing and are recomputed on
 * each read, and one of them, btnTrackSelection, reaches into the option-row binding.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_player.xml, the player screen. The player code names several
 * views twice; the second names are getters of the same views.
 */
class ActivityPlayerBinding private constructor(
    val root: FrameLayout,
    val playerContainer: FrameLayout,
    val bluePlayerView: FrameLayout,
    val adsPlayerView: FrameLayout,
    val dummyViewVast: View,
    val vastLoader: ProgressBar,
    val dummyPlayerView: View,
    val viewFocusHolder: View,
    val textError: TextView,
    val btnRetry: Button,
    val txtCurrentPlayer: TextView,
    val txtAspectRatioExo: TextView,
    val txtProgressBig: TextView,
    val clProgress: LinearLayout,
    val progressLevel: ProgressBar,
    val txtProgressLevel: TextView,
    val volumeLayout: LinearLayout,
    val volumeProgress: ProgressBar,
    val volumeText: TextView,
    val clOverlay: LinearLayout,
    val txtStreamType: TextView,
    val txtMediaTitle: TextView,
    val txtMediaSeasonEpisodeTitle: TextView,
    val txtMediaDesc: TextView,
    val clNavigationControlExo: LinearLayout,
    val textCurrentTime: TextView,
    val seekBar: SeekBar,
    val textTotalTime: TextView,
    val clPlayerControls: LinearLayout,
    val imgBackController: ImageView,
    val btnRewind: ImageView,
    val btnPlayPause: ImageView,
    val btnForward: ImageView,
    val llNextEpisode: LinearLayout,
    val includeExoLayout: LayoutPlayerControlsBinding,
    val clEpisode: LinearLayout,
    val txtSeriesName: TextView,
    val txtSeasonEpisode: TextView,
    val txtEpisodeName: TextView,
    val vgvSeasons: VerticalGridView,
    val vgvEpisodes: VerticalGridView,
    val layoutSidePanel: FrameLayout,
    val layoutBottomPanel: FrameLayout,
    val flAdsLayout: FrameLayout,
    val includeAdsLayout: AdsLayoutLiveTvBinding
) {
    // btnBack returns imgBackController, which bind looks up by R.id.btn_back, so the field name
    // and the id differ.
    val btnBack: ImageView get() = imgBackController
    val btnFastForward: ImageView get() = btnForward
    val playPauseButton: ImageView get() = btnPlayPause
    // progressBar and playerProgress are the seek bar itself, typed SeekBar, so seek listeners can
    // be set through either name.
    val progressBar: SeekBar get() = seekBar
    val playerProgress: SeekBar get() = seekBar
    // positionText and txtCurrentTime both reach textCurrentTime. The total time is textTotalTime,
    // which is also reachable as txtDuration.
    val positionText: TextView get() = textCurrentTime
    val txtCurrentTime: TextView get() = textCurrentTime
    val txtDuration: TextView get() = textTotalTime
    // txtInfo returns txtAspectRatioExo, and no other view backs it.
    val txtInfo: TextView get() = txtAspectRatioExo
    // layoutControls and controlsContainer return clPlayerControls, not the option row
    // includeExoLayout.
    val layoutControls: LinearLayout get() = clPlayerControls
    val controlsContainer: LinearLayout get() = clPlayerControls
    // brightnessGestureLayout returns clProgress and has no view of its own, while
    // volumeGestureLayout returns volumeLayout.
    val brightnessGestureLayout: LinearLayout get() = clProgress
    val volumeGestureLayout: LinearLayout get() = volumeLayout
    // rvEpisode and recyclerItems are both vgvEpisodes. The season grid is vgvSeasons, which is
    // also reachable as rvSeason.
    val rvEpisode: VerticalGridView get() = vgvEpisodes
    val recyclerItems: VerticalGridView get() = vgvEpisodes
    val rvSeason: VerticalGridView get() = vgvSeasons
    val playerControls: LayoutPlayerControlsBinding get() = includeExoLayout
    // btnTrackSelection is read from the option-row binding on each call and is the view that bind
    // found by R.id.btn_tracks.
    val btnTrackSelection: ImageView get() = includeExoLayout.btnTracks

    // Instances come only from these factories, since the constructor is private. @JvmStatic
    // exposes them to Java as static methods.
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPlayerBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPlayerBinding {
            // Passing parent with attachToRoot false lets the parent supply the root's layout
            // params without attaching it. The next line attaches by hand and skips a null parent.
            val view = inflater.inflate(R.layout.activity_player, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Several fields are found under ids that differ from their names: dummyPlayerView by
         * R.id.player_overlay, textError by R.id.txt_error, imgBackController by R.id.btn_back and
         * llNextEpisode by R.id.btn_next_episode. The root must be a FrameLayout or the cast
         * throws, the arguments follow constructor order, and each include is bound from its
         * include id.
         */
        @JvmStatic
        fun bind(view: View): ActivityPlayerBinding = ActivityPlayerBinding(
            view as FrameLayout,
            view.findViewById(R.id.player_container),
            view.findViewById(R.id.blue_player_view),
            view.findViewById(R.id.ads_player_view),
            view.findViewById(R.id.dummy_view_vast),
            view.findViewById(R.id.vast_loader),
            view.findViewById(R.id.player_overlay),
            view.findViewById(R.id.view_focus_holder),
            view.findViewById(R.id.txt_error),
            view.findViewById(R.id.btn_retry),
            view.findViewById(R.id.txt_current_player),
            view.findViewById(R.id.txt_aspect_ratio_exo),
            view.findViewById(R.id.txt_progress_big),
            view.findViewById(R.id.cl_progress),
            view.findViewById(R.id.progress_level),
            view.findViewById(R.id.txt_progress_level),
            view.findViewById(R.id.volume_layout),
            view.findViewById(R.id.volume_progress),
            view.findViewById(R.id.volume_text),
            view.findViewById(R.id.cl_overlay),
            view.findViewById(R.id.txt_stream_type),
            view.findViewById(R.id.txt_media_title),
            view.findViewById(R.id.txt_media_season_episode_title),
            view.findViewById(R.id.txt_media_desc),
            view.findViewById(R.id.cl_navigation_control_exo),
            view.findViewById(R.id.text_current_time),
            view.findViewById(R.id.seek_bar),
            view.findViewById(R.id.text_total_time),
            view.findViewById(R.id.cl_player_controls),
            view.findViewById(R.id.btn_back),
            view.findViewById(R.id.btn_rewind),
            view.findViewById(R.id.btn_play_pause),
            view.findViewById(R.id.btn_forward),
            view.findViewById(R.id.btn_next_episode),
            LayoutPlayerControlsBinding.bind(view.findViewById(R.id.include_exo_layout)),
            view.findViewById(R.id.cl_episode),
            view.findViewById(R.id.txt_series_name),
            view.findViewById(R.id.txt_season_episode),
            view.findViewById(R.id.txt_episode_name),
            view.findViewById(R.id.vgv_seasons),
            view.findViewById(R.id.vgv_episodes),
            view.findViewById(R.id.layout_side_panel),
            view.findViewById(R.id.layout_bottom_panel),
            view.findViewById(R.id.fl_ads_layout),
            AdsLayoutLiveTvBinding.bind(view.findViewById(R.id.include_ads_layout))
        )
    }
}

/**
 * View binding of layout/layout_player_controls.xml, the row of option buttons under the player's
 * seek bar.
 */
class LayoutPlayerControlsBinding private constructor(
    val root: LinearLayout,
    val btnTracks: ImageView,
    val btnAspectRatio: ImageView,
    val btnEpisode: ImageView,
    val btnPipMode: ImageView,
    val btnAvc: ImageView,
    val btnSwitchPlayer: ImageView,
    val btnSavePosition: ImageView,
    val btnVolumeDown: ImageView,
    val btnVolumeUp: ImageView
) {
    /**
     * Has bind but no inflate, so in this code it is created only by ActivityPlayerBinding.bind
     * from the include's root.
     */
    companion object {
        /**
         * Looks up ids only inside the included row. btnPipMode comes from R.id.btn_pip, and the
         * root must be a LinearLayout.
         */
        @JvmStatic
        fun bind(view: View): LayoutPlayerControlsBinding = LayoutPlayerControlsBinding(
            view as LinearLayout,
            view.findViewById(R.id.btn_tracks),
            view.findViewById(R.id.btn_aspect_ratio),
            view.findViewById(R.id.btn_episode),
            view.findViewById(R.id.btn_pip),
            view.findViewById(R.id.btn_avc),
            view.findViewById(R.id.btn_switch_player),
            view.findViewById(R.id.btn_save_position),
            view.findViewById(R.id.btn_volume_down),
            view.findViewById(R.id.btn_volume_up)
        )
    }
}
