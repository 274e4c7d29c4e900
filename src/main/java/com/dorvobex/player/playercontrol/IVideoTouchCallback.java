/*
 * TouchController calls onBeforeDropSeek once when a horizontal drag starts seeking, then
 * onDroppingSeek on every move, then onAfterDropSeek when the finger lifts or the gesture is
 * cancelled.
 */
package com.dorvobex.player.playercontrol;

/** What {@link TouchController} tells the player screen: taps, and a horizontal drag as a seek in progress. */
public interface IVideoTouchCallback extends ITouchSystemExecute {

    void onSingleTap();

    void onDoubleTap();

    void onBeforeDropSeek();

    /** The position the drag has reached and the media's duration, both in milliseconds. */
    void onDroppingSeek(long positionMs, long durationMs);

    void onAfterDropSeek();
}
