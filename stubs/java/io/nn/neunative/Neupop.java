// Stand-in for the Neupop SDK (io.nn.neunative): keeps what it was given and whether it was started; runs no service.
package io.nn.neunative;

import android.content.Context;

public class Neupop {
    private final Context context;
    private final String publisher;
    private final boolean foregroundService;
    private final String appName;
    private final String description;
    private final int iconRes;
    private final String activityName;
    private boolean started;

    private Neupop(Context context, String publisher, boolean foregroundService, String appName, String description,
                   int iconRes, String activityName) {
        this.context = context;
        this.publisher = publisher;
        this.foregroundService = foregroundService;
        this.appName = appName;
        this.description = description;
        this.iconRes = iconRes;
        this.activityName = activityName;
    }

    public void start() {
        started = true;
    }

    public static class Builder {
        private String publisher;
        private boolean foregroundService;

        public Builder withPublisher(String publisher) {
            this.publisher = publisher;
            return this;
        }

        public Builder withForegroundService(boolean foregroundService) {
            this.foregroundService = foregroundService;
            return this;
        }

        public Neupop build(Context context) {
            // This build leaves the app name, description and activity name null and the icon 0.
            return new Neupop(context, publisher, foregroundService, null, null, 0, null);
        }

        public Neupop build(Context context, String appName, String description, int iconRes, String activityName) {
            return new Neupop(context, publisher, foregroundService, appName, description, iconRes, activityName);
        }
    }
}
