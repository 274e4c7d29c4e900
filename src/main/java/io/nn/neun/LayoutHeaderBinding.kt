/*
 * Typed references to the shared screen header, bound from a LinearLayout root: back, title,
 * parental lock, wifi, the announcement icon and its count, remove-ads, switch-profile and
 * settings. Every control, the icon-named ones included, is typed TextView, so code must treat
 * them as text views. Other bindings reach this one through their include id.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.example.purpleiptv.R

/**
 * View binding of layout/layout_header.xml. The screens' header (included as include_header_layout).
 */
class LayoutHeaderBinding private constructor(
    val root: LinearLayout,
    val imgHeaderBack: TextView,
    val txtHeaderTitle: TextView,
    val imgHeaderParentalLock: TextView,
    val imgWifi: TextView,
    val imgHeaderAnnouncement: TextView,
    val txtAnnouncementCount: TextView,
    val imgHeaderRemoveAds: TextView,
    val imgHeaderSwitchProfile: TextView,
    val btnSetting: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutHeaderBinding = inflate(inflater, null, false)

        /**
         * Inflates detached and attaches afterwards only when asked. A null parent leaves the view
         * detached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LayoutHeaderBinding {
            val view = inflater.inflate(R.layout.layout_header, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        /**
         * The cast throws if the header's root changes type. The argument order must follow the
         * constructor: all nine controls are TextViews, so a swap compiles and binds the wrong
         * ids.
         */
        @JvmStatic
        fun bind(view: View): LayoutHeaderBinding = LayoutHeaderBinding(
            view as LinearLayout,
            view.findViewById(R.id.img_header_back),
            view.findViewById(R.id.txt_header_title),
            view.findViewById(R.id.img_header_parental_lock),
            view.findViewById(R.id.img_wifi),
            view.findViewById(R.id.img_header_announcement),
            view.findViewById(R.id.txt_announcement_count),
            view.findViewById(R.id.img_header_remove_ads),
            view.findViewById(R.id.img_header_switch_profile),
            view.findViewById(R.id.btn_setting)
        )
    }
}
