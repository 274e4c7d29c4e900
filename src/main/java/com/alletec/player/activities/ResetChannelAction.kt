package com.alletec.player.activities

class ResetChannelAction(private val activity: ChannelDetailActivity) : () -> Unit {
    /**
     * Only drops the parental PIN dialog; the channel selection is left as it is.
     */
    override fun invoke() {
        activity.pinDialog = null
    }
}
