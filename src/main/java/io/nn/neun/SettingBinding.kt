/*
 * Holds direct references to the settings screen's views, so callers need no lookups of their own.
 * The companion either inflates activity_setting or wraps a root that is already inflated. Both
 * paths end in bind, which looks each id up once and passes the views, in constructor order, to
 * the private constructor, so these three functions are the only way to get a binding. The header
 * is wrapped in its own LayoutHeaderBinding. The getters after the constructor give second names
 * to some of the same views.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.VerticalGridView
import androidx.viewpager2.widget.ViewPager2
import com.example.purpleiptv.R
import com.google.android.material.tabs.TabLayout

/**
 * View binding of layout/activity_setting.xml. The settings screen: the header, the row of
 * settings and one section per setting.
 */
class SettingBinding private constructor(
    val root: LinearLayout,
    val includeHeaderLayout: LayoutHeaderBinding,
    val hgvSetting: HorizontalGridView,
    val layoutAccountInfo: LinearLayout,
    val layoutStreamFormat: LinearLayout,
    val layoutParentalControl: LinearLayout,
    val layoutDeviceType: LinearLayout,
    val layoutPlayerSelection: LinearLayout,
    val layoutExternalPlayer: LinearLayout,
    val layoutTimeFormat: LinearLayout,
    val layoutClearCache: LinearLayout,
    val layoutChangeLanguage: LinearLayout,
    val layoutPrivacyPolicy: LinearLayout,
    val layoutCheckUpdate: LinearLayout,
    val layoutFragmentContainer: LinearLayout,
    val layoutGeneralSetting: LinearLayout,
    val layoutRefreshData: LinearLayout,
    val layoutRemoveAds: LinearLayout,
    val layoutUserConsent: LinearLayout,
    val txtPlaylistName: TextView,
    val txtPlaylistType: TextView,
    val txtUsername: TextView,
    val txtAccountStatus: TextView,
    val txtTrial: TextView,
    val txtActiveConnections: TextView,
    val txtMaxConnections: TextView,
    val txtCreatedAt: TextView,
    val txtExpiryDate: TextView,
    val layoutTs: LinearLayout,
    val layoutM3u8: LinearLayout,
    val layoutDefault: LinearLayout,
    val btnStreamDefaultFocus: Button,
    val layoutRadioTv: LinearLayout,
    val layoutRadioMobile: LinearLayout,
    val radioTv: ImageView,
    val radioMobile: ImageView,
    val txtLiveStreamFormat: TextView,
    val txtPlayerLiveTv: TextView,
    val txtPlayerMovie: TextView,
    val txtPlayerSeries: TextView,
    val txtPlayerEpg: TextView,
    val txtPlayerCatchup: TextView,
    val txtPlayerCloudshift: TextView,
    val txtExoBuffer: TextView,
    val txtDecoder: TextView,
    val btnResetDefault: Button,
    val timeFormatFirst: TextView,
    val timeFormatSecond: TextView,
    val txtTimeZone: TextView,
    val btnTimeZoneSave: Button,
    val btnClearCache: Button,
    val vgvChooseLanguage: VerticalGridView,
    val webPrivacy: WebView,
    val tabLayout: TabLayout,
    val viewPagerSettings: ViewPager2,
    val txtRefreshDataHint: TextView,
    val layoutRefreshBackground: LinearLayout,
    val layoutRefreshLive: LinearLayout,
    val layoutRefreshEpg: LinearLayout,
    val layoutRefreshMovie: LinearLayout,
    val layoutRefreshSeries: LinearLayout,
    val layoutRefreshAll: LinearLayout,
    val chkUserConsent: CheckBox
) {
    // The names PlayerMenuSelection reads the player popup's views by.
    val playerLiveTv get() = txtPlayerLiveTv
    // Each alias is a getter rather than a stored field. For example, playerMovies returns the
    // same TextView as txtPlayerMovie every time, with no new lookup.
    val playerMovies get() = txtPlayerMovie
    val playerSeries get() = txtPlayerSeries
    val playerEpg get() = txtPlayerEpg
    val playerCloudshift get() = txtPlayerCloudshift
    val playerCatchup get() = txtPlayerCatchup
    // streamFormatLiveTv is the live stream format text, not one of the layoutTs, layoutM3u8 or
    // layoutDefault rows.
    val streamFormatLiveTv get() = txtLiveStreamFormat
    // bufferDuration names txtExoBuffer, and decoder below names txtDecoder, so both aliases and
    // fields change the same views.
    val bufferDuration get() = txtExoBuffer
    val decoder get() = txtDecoder

    // There are three ways in: inflate without a parent, inflate with a parent, or bind a view
    // inflated elsewhere. All three end in bind.
    companion object {
        /**
         * No parent is passed, so the root gets no layout parameters from a parent and is attached
         * nowhere.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingBinding = inflate(inflater, null, false)

        /**
         * When attachToParent is true and the parent is non-null, the view is added to that
         * parent. With a null parent the view stays detached whatever the flag says.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingBinding {
            // Inflating against parent without attaching still lets the parent's layout parameters
            // apply to the root; attaching is then done by hand on the next line.
            val view = inflater.inflate(R.layout.activity_setting, parent, false)
            // The view is added before bind runs, so on return it is both in place and bound.
            if (attachToParent) parent?.addView(view)
            // bind works on the inflated root itself, which is the same path the public bind
            // offers for views inflated by other code.
            return bind(view)
        }

        /**
         * The root is cast to LinearLayout, so activity_setting's root must be one. Every id below
         * must exist under that root with the type of its constructor parameter, e.g. hgv_setting
         * as a HorizontalGridView and chk_user_consent as a CheckBox. A view of another type fails
         * its cast while bind runs.
         */
        @JvmStatic
        fun bind(view: View): SettingBinding = SettingBinding(
            view as LinearLayout,
            LayoutHeaderBinding.bind(view.findViewById(R.id.include_header_layout)),
            view.findViewById(R.id.hgv_setting),
            view.findViewById(R.id.layout_account_info),
            view.findViewById(R.id.layout_stream_format),
            view.findViewById(R.id.layout_parental_control),
            view.findViewById(R.id.layout_device_type),
            view.findViewById(R.id.layout_player_selection),
            view.findViewById(R.id.layout_external_player),
            view.findViewById(R.id.layout_time_format),
            view.findViewById(R.id.layout_clear_cache),
            view.findViewById(R.id.layout_change_language),
            view.findViewById(R.id.layout_privacy_policy),
            view.findViewById(R.id.layout_check_update),
            view.findViewById(R.id.layout_fragment_container),
            view.findViewById(R.id.layout_general_setting),
            view.findViewById(R.id.layout_refresh_data),
            view.findViewById(R.id.layout_remove_ads),
            view.findViewById(R.id.layout_user_consent),
            view.findViewById(R.id.txt_playlist_name),
            view.findViewById(R.id.txt_playlist_type),
            view.findViewById(R.id.txt_username),
            view.findViewById(R.id.txt_account_status),
            view.findViewById(R.id.txt_trial),
            view.findViewById(R.id.txt_active_connections),
            view.findViewById(R.id.txt_max_connections),
            view.findViewById(R.id.txt_created_at),
            view.findViewById(R.id.txt_expiry_date),
            view.findViewById(R.id.layout_ts),
            view.findViewById(R.id.layout_m3u8),
            view.findViewById(R.id.layout_default),
            view.findViewById(R.id.btn_stream_default_focus),
            view.findViewById(R.id.layout_radio_tv),
            view.findViewById(R.id.layout_radio_mobile),
            view.findViewById(R.id.radio_tv),
            view.findViewById(R.id.radio_mobile),
            view.findViewById(R.id.txt_live_stream_format),
            view.findViewById(R.id.txt_player_live_tv),
            view.findViewById(R.id.txt_player_movie),
            view.findViewById(R.id.txt_player_series),
            view.findViewById(R.id.txt_player_epg),
            view.findViewById(R.id.txt_player_catchup),
            view.findViewById(R.id.txt_player_cloudshift),
            view.findViewById(R.id.txt_exo_buffer),
            view.findViewById(R.id.txt_decoder),
            view.findViewById(R.id.btn_reset_default),
            view.findViewById(R.id.time_format_first),
            view.findViewById(R.id.time_format_second),
            view.findViewById(R.id.txt_time_zone),
            view.findViewById(R.id.btn_time_zone_save),
            view.findViewById(R.id.btn_clear_cache),
            view.findViewById(R.id.vgv_choose_language),
            view.findViewById(R.id.web_privacy),
            view.findViewById(R.id.tab_layout),
            view.findViewById(R.id.view_pager_settings),
            view.findViewById(R.id.txt_refresh_data_hint),
            view.findViewById(R.id.layout_refresh_background),
            view.findViewById(R.id.layout_refresh_live),
            view.findViewById(R.id.layout_refresh_epg),
            view.findViewById(R.id.layout_refresh_movie),
            view.findViewById(R.id.layout_refresh_series),
            view.findViewById(R.id.layout_refresh_all),
            view.findViewById(R.id.chk_user_consent)
        )
    }
}
