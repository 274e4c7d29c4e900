/*
 * Item click callback that takes a position, model and view, and ignores all three.
 */
package com.alletec.player.activities

import android.view.View
import com.dorvobex.purplesdk.sdkmodels.BaseModel

object ChannelDetailNoOpItemClick : (Int, BaseModel, View?) -> Unit {
    override fun invoke(position: Int, baseModel: BaseModel, view: View?) {}
}
