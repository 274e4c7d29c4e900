// Stand-in for the VLC player view (com.fof.android.vlcplayer.VLCPlayer): decodes nothing. It keeps its state, time and length
// and tells its VlcEventChangeListener; the media's length is what mMediaPlayer.setLength was given (0: unknown, as for live).
package com.fof.android.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.fof.android.vlcplayer.models.MediaTrackModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VLCPlayer extends FrameLayout {

    private static final long TICK_MS = 1000;
    private static final long STEP_MS = 10_000;
    private static final String[] ASPECT_NAMES = {"Fit", "Fill", "Zoom"};

    public MediaPlayer mMediaPlayer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable beginTask = this::begin;
    private final Runnable tickTask = this::tick;
    private VlcEventChangeListener vlcEventChangeListener;
    private Uri source;
    private Map<String, String> headers = new HashMap<>();
    private String decoder;
    private boolean stopped;
    private boolean liveContent;
    private boolean catchup;
    private boolean controllerHiddenForCatchup;
    private boolean prevNextButton;
    private boolean playerHidden;
    private boolean muted;
    private int aspectRatio;

    public VLCPlayer(Context context) {
        super(context);
    }

    public void initPlayer(VLCPlayer player, Object options, boolean flag) {
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
    }

    public void setLiveContent(boolean liveContent) {
        this.liveContent = liveContent;
    }

    public void hideControllerForCatchup() {
        controllerHiddenForCatchup = true;
    }

    public void setPrevNextButton(boolean show) {
        prevNextButton = show;
    }

    public void setIsCatchup(boolean catchup) {
        this.catchup = catchup;
    }

    public void setSource(Uri uri, Map<String, String> headers, String decoder) {
        setSource(uri, headers, decoder, vlcEventChangeListener);
    }

    public void setSource(Uri uri, Map<String, String> headers, String decoder, VlcEventChangeListener listener) {
        handler.removeCallbacksAndMessages(null);
        vlcEventChangeListener = listener;
        source = uri;
        this.headers = new HashMap<>(headers);
        this.decoder = decoder;
        stopped = false;
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        mMediaPlayer.stop();
        mMediaPlayer.setTime(0);
        handler.post(beginTask);
    }

    public VlcEventChangeListener getVlcEventChangeListener() {
        return vlcEventChangeListener;
    }

    public void setVlcEventChangeListener(VlcEventChangeListener listener) {
        vlcEventChangeListener = listener;
    }

    public long getEndtime() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getLength();
    }

    public long getCurrentProgress() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getTime();
    }

    public ArrayList<MediaTrackModel> getTrackInfo(FragmentManager fragmentManager) {
        return new ArrayList<>();
    }

    public String toggleVlcAspectRatio() {
        aspectRatio = (aspectRatio + 1) % ASPECT_NAMES.length;
        return ASPECT_NAMES[aspectRatio];
    }

    public void hideShowPlayer(boolean hide) {
        playerHidden = hide;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void start() {
        if (mMediaPlayer == null || source == null || mMediaPlayer.isPlaying()) return;
        mMediaPlayer.play();
        if (vlcEventChangeListener != null) vlcEventChangeListener.onPlaying();
        handler.post(tickTask);
    }

    public void pause() {
        if (!isPlaying()) return;
        mMediaPlayer.pause();
        handler.removeCallbacks(tickTask);
        if (vlcEventChangeListener != null) vlcEventChangeListener.onPausePlaying();
    }

    public void playpauseonclick() {
        if (isPlaying()) pause();
        else start();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) mMediaPlayer.stop();
        stopped = true;
        if (vlcEventChangeListener != null) vlcEventChangeListener.onStopped();
    }

    public void reset() {
        if (mMediaPlayer != null) mMediaPlayer.setTime(0);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) mMediaPlayer.stop();
        mMediaPlayer = null;
        source = null;
    }

    /** Plays the source again after stop(); true when it does. */
    public boolean onResume() {
        if (!stopped || source == null || mMediaPlayer == null) return false;
        stopped = false;
        handler.post(beginTask);
        return true;
    }

    public void enableVolume() {
        muted = false;
    }

    public void disableVolume() {
        muted = true;
    }

    public void startwithmute() {
        muted = true;
    }

    public void hideControl(int what) {
        if (vlcEventChangeListener != null) vlcEventChangeListener.onHideController();
    }

    public void moveForward() {
        moveBy(STEP_MS);
    }

    public void moveBackward() {
        moveBy(-STEP_MS);
    }

    private void moveBy(long deltaMs) {
        if (mMediaPlayer == null || liveContent) return;
        mMediaPlayer.setTime(Math.max(0, mMediaPlayer.getTime() + deltaMs));
    }

    private void begin() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.play();
        if (vlcEventChangeListener != null) {
            vlcEventChangeListener.onStarted();
            vlcEventChangeListener.onPlaying();
            if (mMediaPlayer.getLength() > 0) vlcEventChangeListener.TotalTime(mMediaPlayer.getLength());
        }
        handler.post(tickTask);
    }

    private void tick() {
        if (!isPlaying()) return;
        long time = mMediaPlayer.getTime();
        if (vlcEventChangeListener != null) vlcEventChangeListener.RunningTime(time);
        if (mMediaPlayer.getLength() > 0 && time >= mMediaPlayer.getLength()) {
            mMediaPlayer.pause();
            if (vlcEventChangeListener != null) vlcEventChangeListener.onEndReached();
            return;
        }
        handler.postDelayed(tickTask, TICK_MS);
    }

    /** The media player under the view: it keeps the time, the length, the play state and the chosen tracks. */
    public static class MediaPlayer {

        private boolean playing;
        private long time;
        private long startedAt;
        private long length;
        private int spuTrack = -1;
        private int audioTrack = -1;
        private int videoTrack = -1;

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public long getTime() {
            if (!playing) return time;
            long current = time + SystemClock.uptimeMillis() - startedAt;
            return length > 0 ? Math.min(current, length) : current;
        }

        public void setTime(long time) {
            this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
            startedAt = SystemClock.uptimeMillis();
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setSpuTrack(int track) {
            spuTrack = track;
        }

        public void setAudioTrack(int track) {
            audioTrack = track;
        }

        public void setVideoTrack(int track) {
            videoTrack = track;
        }

        void play() {
            if (playing) return;
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }

        void pause() {
            if (!playing) return;
            time = getTime();
            playing = false;
        }

        void stop() {
            pause();
        }
    }

    public interface VlcEventChangeListener {
        void RunningTime(long time);

        void TotalTime(long length);

        void onEndReached();

        void onHideController();

        void onNext();

        void onPausePlaying();

        void onPlaying(Object... objects);

        void onPrevious();

        void onStarted();

        void onSwitchPlayer();

        void onStopped();

        void onVOut();
    }
}
