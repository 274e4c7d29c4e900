/*
 * Reads and writes the brightness of one activity window on a 0-to-1 scale. The window attribute
 * overrides the system setting for that window only.
 */
package com.dorvobex.player.playercontrol;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/** The brightness of an activity's window, 0 to 1. */
public final class MediaLightUtils {

    private MediaLightUtils() {
    }

    /** The window's own brightness, or the system brightness while the window does not override it. */
    public static float getActivityBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            // The system setting runs from 0 to 255, so dividing by 255 maps it onto the window
            // scale. The default 128 gives about 0.502.
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        return brightness;
    }

    public static void setAppBrightness(float brightness, Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }
}
