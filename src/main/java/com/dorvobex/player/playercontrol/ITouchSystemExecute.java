/*
 * Implemented by the player screen. TouchController reads one snapshot per drag and passes each
 * clamped new level to the matching change method.
 */
package com.dorvobex.player.playercontrol;

/** Reads and sets what the touch gestures change: the window brightness, the system volume and the playback position. */
public interface ITouchSystemExecute {

    AdjustInfo getBrightnessInfo();

    AdjustInfo getVolumeInfo();

    /** Null when there is no player to seek. */
    ProgressInfo getProgressInfo();

    void changeBrightnessImpl(float brightness);

    void changeSystemVolumeImpl(float volume);
}
