/*
 * Deferred callback that selects the item with the stored id and index on the activity.
 */
package com.alletec.player.activities

class SelectItemAction(private val activity: ChannelDetailActivity, private val id: String, private val index: Int) : () -> Unit {
    override fun invoke() {
        activity.selectItem(id, index)
    }
}
