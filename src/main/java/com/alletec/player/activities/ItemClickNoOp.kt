/*
 * Item click callback that ignores its position, model and view arguments.
 */
package com.alletec.player.activities

import android.view.View
import com.dorvobex.purplesdk.sdkmodels.BaseModel

object ItemClickNoOp : (Int, BaseModel, View?) -> Unit {
    override fun invoke(position: Int, baseModel: BaseModel, view: View?) {}
}
