package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel

class PlayChannelAction(private val activity: ChannelDetailActivity, private val index: Int, private val baseModel: BaseModel) : () -> Unit {
    /**
     * The parental PIN dialog is dropped before selection; a model other than LiveChannelModel throws
     * ClassCastException.
     */
    override fun invoke() {
        activity.pinDialog = null
        activity.selectChannel(index, baseModel as LiveChannelModel)
    }
}
