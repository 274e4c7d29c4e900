/*
 * Item action callback that ignores the position, action type, id and model.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel

object ItemActionNoOp : (Int, String, String, BaseModel) -> Unit {
    override fun invoke(position: Int, actionType: String, id: String, baseModel: BaseModel) {}
}
