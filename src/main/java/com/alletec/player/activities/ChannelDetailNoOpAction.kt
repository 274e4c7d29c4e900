/*
 * Position-and-model callback that does nothing when called.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel

object ChannelDetailNoOpAction : (Int, BaseModel) -> Unit {
    override fun invoke(position: Int, baseModel: BaseModel) {}
}
