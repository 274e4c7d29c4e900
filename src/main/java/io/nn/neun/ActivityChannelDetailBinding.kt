/*
 * Holds typed references to every view of the live TV layout, each found once by bind. The
 * constructor is private, so instances come only from inflate, which inflates the layout and then
 * calls bind, or from bind on an already inflated root. Included layouts get their own binding
 * classes. The getters after the constructor store nothing and re-read one field on every call.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.leanback.widget.VerticalGridView
import com.example.purpleiptv.R

/**
 * View binding of layout/activity_channel_detail.xml, the live TV screen: the player, the
 * category and channel lists, search, the programme guide, the controller and the overlays.
 * The second names below are the other names the screen's code uses for the same views.
 */
class ActivityChannelDetailBinding private constructor(
    val root: FrameLayout,
    val layoutRoot: FrameLayout,
    val rlMain: RelativeLayout,
    val flPlayerContainer: FrameLayout,
    val dummyPlayerViewLivetv: View,
    val flAdsLayoutLiveTv: FrameLayout,
    val vastPlayerView: FrameLayout,
    val includeAdsLayoutLiveTv: AdsLayoutLiveTvBinding,
    val dummyViewVastLiveTv: View,
    val adsLayout: View,
    val adsPlayerLayout: View,
    val bluePlayerView: FrameLayout,
    val textError: TextView,
    val includeError: LayoutLiveErrorBinding,
    val txtAspectRatioExo: TextView,
    val touchBlockerView: View,
    val touchBlockerViewSecondary: View,
    val layoutToolbar: LayoutToolbarBinding,
    val ivBack: ImageView,
    val imgBackController: ImageView,
    val btnSearch: ImageView,
    val btnMenu: ImageView,
    val txtMarqueeFirst: TextView,
    val txtMarqueeSecond: TextView,
    val fullscreenButton: ImageView,
    val leftArrowLayout: LinearLayout,
    val layoutLoading: ProgressBar,
    val layoutInfo: LinearLayout,
    val tvMessage: TextView,
    val panelLeft: FrameLayout,
    val layoutChannelList: LinearLayout,
    val vgvChannelCategory: VerticalGridView,
    val vgvChannelList: VerticalGridView,
    val progressLoadLiveTv: ProgressBar,
    val txtNoDataforChannelVgv: TextView,
    val flSearch: FrameLayout,
    val searchOpenView: LinearLayout,
    val etSearch: EditText,
    val executeSearchButton: ImageView,
    val ivSearchClose: ImageView,
    val vgvChannelSearch: VerticalGridView,
    val txtNoDataForSearch: TextView,
    val panelRight: FrameLayout,
    val layoutEpg: LinearLayout,
    val vgvEpgProgram: VerticalGridView,
    val panelRightSecondary: View,
    val panelBottom: FrameLayout,
    val channelPlayerControllerLayout: LinearLayout,
    val layoutControllerInfo: LinearLayout,
    val imgChannelLogo: ImageView,
    val txtChannelNumber: TextView,
    val txtChannelName: TextView,
    val imgParentalLock: ImageView,
    val includeController: LayoutLiveControllerBinding,
    val clEpgInfo: ConstraintLayout,
    val txtProgramTitle: TextView,
    val txtProgramTime: TextView,
    val txtStartTime: TextView,
    val progressProgram: ProgressBar,
    val txtEndTime: TextView,
    val txtRemainingTime: TextView,
    val txtProgramDesc: TextView,
    val txtFullProgramTitle: TextView,
    val txtFullRemainingTime: TextView,
    val txtFullProgramDesc: TextView,
    val progressFullProgram: ProgressBar,
    val groupEpgDescription: Group,
    val groupSchedule: Group,
    val volumeLayout: LinearLayout,
    val volumeProgress: ProgressBar,
    val txtVolume: TextView,
    val brightnessLayout: LinearLayout
) {
    // containerPlayer and playerFrame both return flPlayerContainer, so a change made through
    // either one is made to that single FrameLayout.
    val containerPlayer: FrameLayout get() = flPlayerContainer
    val playerFrame: FrameLayout get() = flPlayerContainer
    val layoutMain: RelativeLayout get() = rlMain
    // rvCategory and categoryGrid follow the declared type of vgvChannelCategory, so changing that
    // field's type changes theirs too.
    val rvCategory: VerticalGridView get() = vgvChannelCategory
    val categoryGrid: VerticalGridView get() = vgvChannelCategory
    // Five names lead to vgvChannelList. An adapter or focus change made through any of them is
    // seen through all the others.
    val vgvChannel: VerticalGridView get() = vgvChannelList
    val rvChannelList: VerticalGridView get() = vgvChannelList
    val recyclerChannels: VerticalGridView get() = vgvChannelList
    val rvLiveChannels: VerticalGridView get() = vgvChannelList
    val rvChannel: VerticalGridView get() = vgvChannelList
    // rvEpg and verticalGridView are the programme grid vgvEpgProgram, not the channel grid or the
    // category grid.
    val rvEpg: VerticalGridView get() = vgvEpgProgram
    val verticalGridView: VerticalGridView get() = vgvEpgProgram
    // vgvChannelSearch is a separate grid from vgvChannelList, so the two can hold different
    // adapters.
    val vgvSearchChannel: VerticalGridView get() = vgvChannelSearch
    val rvSearchResult: VerticalGridView get() = vgvChannelSearch
    // searchInputText is the same EditText as etSearch, so text set through one is read back
    // through the other.
    val searchInputText: EditText get() = etSearch
    // ivSearchIcon and layoutSearch both return btnSearch, the ImageView found by R.id.btn_search.
    // The search panel views are flSearch and searchOpenView.
    val ivSearchIcon: ImageView get() = btnSearch
    val layoutSearch: ImageView get() = btnSearch
    val closeSearchButton: ImageView get() = ivSearchClose
    // channelEpgLayout returns the LinearLayout layoutEpg, while the programme grid itself is
    // vgvEpgProgram.
    val channelEpgLayout: LinearLayout get() = layoutEpg
    val imgChannel: ImageView get() = imgChannelLogo
    // timeLabel returns txtRemainingTime, not txtProgramTime or txtFullRemainingTime, which are
    // different TextViews.
    val timeLabel: TextView get() = txtRemainingTime
    // btnClose is not a field of this class. It is read from the included controller binding on
    // every call.
    val btnClose: ImageButton get() = includeController.btnClose
    // Seven names return the same LayoutLiveControllerBinding instance that bind created from
    // R.id.include_controller. None of them creates a second binding.
    val layoutControls: LayoutLiveControllerBinding get() = includeController
    val layoutController: LayoutLiveControllerBinding get() = includeController
    val includeControllerBtn: LayoutLiveControllerBinding get() = includeController
    val playerControls: LayoutLiveControllerBinding get() = includeController
    val includePlayerControls: LayoutLiveControllerBinding get() = includeController
    val channelOptions: LayoutLiveControllerBinding get() = includeController
    val layoutChannelActions: LayoutLiveControllerBinding get() = includeController

    // Because the constructor is private, these factories are the only way to get an instance:
    // inflate builds a new view tree, and bind wraps an existing one.
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityChannelDetailBinding = inflate(inflater, null, false)

        /**
         * The one-argument form passes null and false, so its root gets no layout params from a
         * parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityChannelDetailBinding {
            // attachToRoot is always false here. Passing parent only lets the inflater build the
            // root's layout params from it, and attaching is done by hand on the next line so one
            // path serves both cases.
            val view = inflater.inflate(R.layout.activity_channel_detail, parent, false)
            // If attachToParent is true but parent is null, nothing is attached, and the view is
            // still bound and returned.
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * Arguments are matched to the constructor by position, so a new view needs a parameter
         * and a findViewById call at the same place in both lists. The root is cast to
         * FrameLayout, and any other root type throws ClassCastException; the same root is passed
         * again as layoutRoot. findViewById returns the first view with a given id, so ids must be
         * unique in the layout. Each included layout is bound from its include id by its own
         * binding class.
         */
        @JvmStatic
        fun bind(view: View): ActivityChannelDetailBinding = ActivityChannelDetailBinding(
            view as FrameLayout,
            view,
            view.findViewById(R.id.rl_main),
            view.findViewById(R.id.fl_player_container),
            view.findViewById(R.id.dummy_player_view_livetv),
            view.findViewById(R.id.fl_ads_layout_live_tv),
            view.findViewById(R.id.vast_player_view),
            AdsLayoutLiveTvBinding.bind(view.findViewById(R.id.include_ads_layout_live_tv)),
            view.findViewById(R.id.dummy_view_vast_live_tv),
            view.findViewById(R.id.ads_layout),
            view.findViewById(R.id.ads_player_layout),
            view.findViewById(R.id.blue_player_view),
            view.findViewById(R.id.text_error),
            LayoutLiveErrorBinding.bind(view.findViewById(R.id.include_error)),
            view.findViewById(R.id.txt_aspect_ratio_exo),
            view.findViewById(R.id.touch_blocker_view),
            view.findViewById(R.id.touch_blocker_view_secondary),
            LayoutToolbarBinding.bind(view.findViewById(R.id.layout_toolbar)),
            view.findViewById(R.id.iv_back),
            view.findViewById(R.id.img_back_controller),
            view.findViewById(R.id.btn_search),
            view.findViewById(R.id.btn_menu),
            view.findViewById(R.id.txt_marquee_first),
            view.findViewById(R.id.txt_marquee_second),
            view.findViewById(R.id.fullscreen_button),
            view.findViewById(R.id.left_arrow_layout),
            view.findViewById(R.id.layout_loading),
            view.findViewById(R.id.layout_info),
            view.findViewById(R.id.tv_message),
            view.findViewById(R.id.panel_left),
            view.findViewById(R.id.layout_channel_list),
            view.findViewById(R.id.vgv_channel_category),
            view.findViewById(R.id.vgv_channel_list),
            view.findViewById(R.id.progress_load_live_tv),
            view.findViewById(R.id.txt_no_datafor_channel_vgv),
            view.findViewById(R.id.fl_search),
            view.findViewById(R.id.search_open_view),
            view.findViewById(R.id.et_search),
            view.findViewById(R.id.execute_search_button),
            view.findViewById(R.id.iv_search_close),
            view.findViewById(R.id.vgv_channel_search),
            view.findViewById(R.id.txt_no_data_for_search),
            view.findViewById(R.id.panel_right),
            view.findViewById(R.id.layout_epg),
            view.findViewById(R.id.vgv_epg_program),
            view.findViewById(R.id.panel_right_secondary),
            view.findViewById(R.id.panel_bottom),
            view.findViewById(R.id.channel_player_controller_layout),
            view.findViewById(R.id.layout_controller_info),
            view.findViewById(R.id.img_channel_logo),
            view.findViewById(R.id.txt_channel_number),
            view.findViewById(R.id.txt_channel_name),
            view.findViewById(R.id.img_parental_lock),
            LayoutLiveControllerBinding.bind(view.findViewById(R.id.include_controller)),
            view.findViewById(R.id.cl_epg_info),
            view.findViewById(R.id.txt_program_title),
            view.findViewById(R.id.txt_program_time),
            view.findViewById(R.id.txt_start_time),
            view.findViewById(R.id.progress_program),
            view.findViewById(R.id.txt_end_time),
            view.findViewById(R.id.txt_remaining_time),
            view.findViewById(R.id.txt_program_desc),
            view.findViewById(R.id.txt_full_program_title),
            view.findViewById(R.id.txt_full_remaining_time),
            view.findViewById(R.id.txt_full_program_desc),
            view.findViewById(R.id.progress_full_program),
            view.findViewById(R.id.group_epg_description),
            view.findViewById(R.id.group_schedule),
            view.findViewById(R.id.volume_layout),
            view.findViewById(R.id.volume_progress),
            view.findViewById(R.id.txt_volume),
            view.findViewById(R.id.brightness_layout)
        )
    }
}
