/*
 * Every touch goes to a GestureDetector, which confirms taps and reports scrolls, measured here
 * from the press point. The first scroll of a gesture fixes its mode by the dominant axis and the
 * side of the view, and takes a snapshot from the callback. Later scrolls recompute the value from
 * that snapshot plus the total offset, so small steps never add up to drift. Lifting the finger or
 * a cancel ends the gesture.
 */
package com.dorvobex.player.playercontrol;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a view into player gestures: a tap and a double tap; a vertical drag on the left half changes the
 * brightness and on the right half the volume, a full-height drag spanning the whole range; a horizontal drag seeks,
 * a full-width drag moving the position by two minutes.
 */
public class TouchController implements View.OnTouchListener {

    /**
     * On a view 1000 px wide, a 250 px drag moves the position by 0.25 * 120000 = 30000 ms.
     */
    private static final long SEEK_SPAN_MS = 120_000;

    private static final int MODE_NONE = 0;
    private static final int MODE_BRIGHTNESS = 1;
    private static final int MODE_VOLUME = 2;
    private static final int MODE_SEEK = 3;
    private static final int MODE_IGNORE = 4;

    private final IVideoTouchCallback callback;
    private final View view;
    private final GestureDetector gestureDetector;

    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private AdjustInfo adjustInfo;
    private ProgressInfo progressInfo;

    public TouchController(IVideoTouchCallback callback, View view) {
        this.callback = callback;
        this.view = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                downX = e.getX();
                downY = e.getY();
                mode = MODE_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callback.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                callback.onDoubleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The offset is taken from the press, not from the previous event.
                onDrag(e2.getX() - downX, e2.getY() - downY);
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The end of the gesture is handled here because the detector has no callback for the end
        // of a scroll. onAfterDropSeek is sent only if a seek actually started.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mode == MODE_SEEK) callback.onAfterDropSeek();
            mode = MODE_NONE;
        }
        // Consuming every event, the press included, keeps the moves and the lift coming to this
        // listener.
        return true;
    }

    private void onDrag(float dx, float dy) {
        if (mode == MODE_NONE) startDrag(dx, dy);
        switch (mode) {
            case MODE_BRIGHTNESS:
                callback.changeBrightnessImpl(adjustedLevel(dy));
                break;
            case MODE_VOLUME:
                callback.changeSystemVolumeImpl(adjustedLevel(dy));
                break;
            case MODE_SEEK:
                callback.onDroppingSeek(seekPosition(dx), progressInfo.duration);
                break;
            default:
                break;
        }
    }

    private void startDrag(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            progressInfo = callback.getProgressInfo();
            if (progressInfo == null || progressInfo.duration <= 0) {
                // MODE_IGNORE lasts until the lift, so the rest of this drag does nothing even if
                // it turns vertical.
                mode = MODE_IGNORE;
                return;
            }
            mode = MODE_SEEK;
            callback.onBeforeDropSeek();
        } else if (downX < view.getWidth() / 2f) {
            mode = MODE_BRIGHTNESS;
            adjustInfo = callback.getBrightnessInfo();
        } else {
            mode = MODE_VOLUME;
            adjustInfo = callback.getVolumeInfo();
        }
    }

    private float adjustedLevel(float dy) {
        // Dragging down lowers the level. Range 0..15, current 5, height 1000: dy = -500 gives 5 +
        // 0.5 * 15 = 12.5, and dy = 600 gives -4, which is clamped to 0.
        float level = adjustInfo.current - dy / view.getHeight() * (adjustInfo.max - adjustInfo.min);
        return Math.max(adjustInfo.min, Math.min(adjustInfo.max, level));
    }

    private long seekPosition(float dx) {
        long position = progressInfo.current + (long) (dx / view.getWidth() * SEEK_SPAN_MS);
        return Math.max(progressInfo.start, Math.min(progressInfo.start + progressInfo.duration, position));
    }
}
