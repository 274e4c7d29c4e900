/*
 * Popup handler that maps the chosen option to adding or removing the live channel as a favourite,
 * then closes the popup.
 */
package com.alletec.player.activities

import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel

class ChannelOptionSelectListener(
    private val optionList: List<String>,
    private val activity: ChannelDetailActivity,
    private val liveTv: LiveChannelModel
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val selected = optionList[position]
        // Options are matched by their localized text, and any other option only dismisses the
        // popup.
        if (selected == activity.resources.getString(R.string.remove_from_favourite)) {
            activity.setFavorite(false, liveTv)
        } else if (selected == activity.resources.getString(R.string.add_to_favourite)) {
            activity.setFavorite(true, liveTv)
        }
        activity.popupWindow?.dismiss()
    }
}
