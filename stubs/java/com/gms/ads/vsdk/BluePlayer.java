// Stand-in for the ads SDK's banner player (com.gms.ads.vsdk.BluePlayer): it keeps the view it is given and shows nothing.
package com.gms.ads.vsdk;

import android.app.Activity;
import android.view.View;

public class BluePlayer {

    private final AdsPlayerVast adsPlayer;
    private View playerView;

    public BluePlayer(Activity activity, boolean enabled, AdsPlayerVast adsPlayer, String placement, String appName,
                      boolean isTv, Object adConsent, Object businessType) {
        this.adsPlayer = adsPlayer;
    }

    public BluePlayer initPlayer(View playerView) {
        this.playerView = playerView;
        return this;
    }

    public void onRelease() {
        playerView = null;
    }
}
