package com.alletec.player.activities

class ClearChannelSelectionAction(
    private val activity: ChannelDetailActivity
) : () -> Unit {
    override fun invoke() {
        // Sets the EPG view model to null, the same first step channel selection takes.
        activity.setEpgViewModel(null)
    }
}
