/*
 * TouchController keeps one per seek drag and clamps the target to the range start through start +
 * duration. A null value, or a duration of zero or less, makes it ignore the drag.
 */
package com.dorvobex.player.playercontrol;

/** The playback position a seek gesture starts from, in milliseconds: the start of the media, its duration and the current position. */
public class ProgressInfo {

    public final long start;
    public final long duration;
    public final long current;

    public ProgressInfo(long start, long duration, long current) {
        this.start = start;
        this.duration = duration;
        this.current = current;
    }
}
