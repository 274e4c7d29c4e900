// Stand-in for the ads SDK's VAST player (com.gms.ads.vsdk.AdsPlayerVast): it shows no ad and calls nothing back unless a
// test starts one with showAd(), so content playback goes ahead; isAdsPlaying() is false until then.
package com.gms.ads.vsdk;

import android.app.Activity;
import android.view.View;

public class AdsPlayerVast {

    private OnPlayerEventChangeListener listener;
    private boolean adsPlaying;
    private boolean paused;

    public AdsPlayerVast() {
    }

    public void initListener(View adsPlayerView, Activity activity, String appName, String version, String packageName,
                             View dummyView, OnPlayerEventChangeListener listener) {
        this.listener = listener;
    }

    public boolean isAdsPlaying() {
        return adsPlaying;
    }

    public void showAd() {
        adsPlaying = true;
        if (listener != null) {
            listener.onAdLoaded();
            listener.pauseLivePlayer(true);
        }
    }

    public void OnAdCompletion() {
        if (!adsPlaying) return;
        adsPlaying = false;
        if (listener != null) {
            listener.pauseLivePlayer(false);
            listener.onAdCompletion();
        }
    }

    public void pauseAds() {
        paused = true;
    }

    public void resumeAds() {
        paused = false;
    }

    public void clearFailedAds() {
    }

    public void releaseAdPlayer() {
        adsPlaying = false;
    }

    public void onDestroy() {
        adsPlaying = false;
        listener = null;
    }

    public interface OnPlayerEventChangeListener {
        void onAdBufferingOrProgress(boolean isLoading);

        void onAdCompletion();

        void onAdError(String error);

        void onAdLoaded();

        void onAdPreLoaded();

        void onNaBenCompletion();

        void onAdsApiCall(String response);

        void onAdsLoadedJson(String response);

        void onAdsStatusChanged(String status);

        void pauseLivePlayer(boolean pause);
    }
}
