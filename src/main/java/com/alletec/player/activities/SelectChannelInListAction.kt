package com.alletec.player.activities

import android.view.View
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel

class SelectChannelInListAction(
    private val activity: ChannelDetailActivity,
    private val baseModel: BaseModel
) : () -> Unit {
    override fun invoke() {
        // The parental PIN dialog is dropped before the new base model and channel are set.
        activity.setPinDialog(null)
        activity.setBaseModel(baseModel)
        // Anything other than a LiveChannelModel passes null as the current channel.
        activity.updateCurrentChannel(baseModel as? LiveChannelModel)
        activity.setDisplayMode(View.INVISIBLE)
        activity.channelAdapter?.let { adapter ->
            // Select the current channel in the list, or reset the selection when it is not listed
            val index = adapter.itemList().indexOfFirst {
                (it as? LiveChannelModel)?.uid == activity.currentChannel?.uid
            }
            if (index != -1) {
                adapter.selectPosition(index)
            } else {
                adapter.resetSelection()
            }
        }
    }
}
