/*
 * Adapts a callback taking an index, action type, id and model to handleAction, forwarding every
 * argument unchanged on each invoke.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkmodels.BaseModel

private object ActionHandler : (Int, String, String, BaseModel) -> Unit {
    fun handleAction(index: Int, actionType: String, id: String, baseModel: BaseModel) {
    }

    override fun invoke(index: Int, actionType: String, id: String, baseModel: BaseModel) {
        handleAction(index, actionType, id, baseModel)
    }
}
