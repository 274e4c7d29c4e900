/*
 * TouchController takes one snapshot when a vertical drag begins. adjustedLevel then offsets
 * current by the drag and clamps the result to min through max.
 */
package com.dorvobex.player.playercontrol;

/** A level that a gesture adjusts (brightness or volume): its range and its value when the gesture starts. */
public class AdjustInfo {

    public final float min;
    public final float max;
    public final float current;

    public AdjustInfo(float min, float max, float current) {
        this.min = min;
        this.max = max;
        this.current = current;
    }
}
