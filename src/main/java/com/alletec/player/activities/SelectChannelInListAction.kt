package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel

class SelectChannelInListAction(
    private val activity: ChannelDetailActivity,
    private val baseModel: BaseModel
) : () -> Unit {
    override fun invoke() {
        // The EPG model is nulled before the new base model and channel are set.
        activity.setEpgViewModel(null)
        activity.setBaseModel(baseModel)
        // Anything other than a LiveChannelModel passes null as the current channel.
        activity.updateCurrentChannel(baseModel as? com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel)
        activity.setDisplayMode(4)
        activity.channelAdapter?.let { adaptor ->
            // Select the current channel in the list, or reset the selection when it is not listed
            val index = adaptor.itemList().indexOfFirst {
                (it as? com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel)?.uid == activity.currentChannel?.uid
            }
            if (index != -1) {
                adaptor.selectPosition(index)
            } else {
                adaptor.resetSelection()
            }
        }
    }
}
