package com.alletec.player.activities

class ClearChannelSelectionAction(
    private val activity: ChannelDetailActivity
) : () -> Unit {
    override fun invoke() {
        // Drops the parental PIN dialog, the same first step channel selection takes.
        activity.setPinDialog(null)
    }
}
