/*
 * Each call to setVideoPath replaces any earlier ijk player with a new one, prepares it
 * asynchronously, and onPrepared starts it if targetPlaying is still set. The surface and the
 * player can appear in either order, so the surface callbacks and setVideoPath each attach the
 * display once the other side exists. While playing, progressTask reposts itself on the main
 * looper every second. Start, pause, completion, errors and release add or remove that task.
 * Player events reach the one listener through small forwarding lambdas, and size reports drive
 * the aspect-ratio sizing in onMeasure.
 */
package com.dorvobex.player.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Plays one URL through the ijk player on a SurfaceView and reports to its {@link PurpleListener}: preparation,
 * the duration, the position once a second while playing, buffering, completion and errors.
 */
public class PurpleVideoView extends FrameLayout {

    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static final long SEEK_STEP_MS = 10_000;
    private static final int ASPECT_FIT = 0;
    private static final int ASPECT_FILL = 1;
    /**
     * The order matches the aspectRatio values 0, 1 and 2. Zoom has no constant of its own, so
     * onMeasure treats any value that is neither Fit nor Fill as Zoom.
     */
    private static final String[] ASPECT_NAMES = {"Fit", "Fill", "Zoom"};

    private final SurfaceView surfaceView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable, so that removeCallbacks cancels exactly the pending report before a new
     * one is posted.
     */
    private final Runnable progressTask = this::reportProgress;

    private IMediaPlayer mediaPlayer;
    private PurpleListener listener;
    private SurfaceHolder surfaceHolder;
    /**
     * Set only by onPrepared and cleared by release. start and isPlaying check it, so nothing is
     * started or queried before preparation ends.
     */
    private boolean prepared;
    /**
     * What should happen once preparation ends. start sets it even before preparation, and
     * onPrepared then starts playback; pause, completion and errors clear it.
     */
    private boolean targetPlaying;
    private boolean liveContent;
    private boolean muted;
    private int aspectRatio = ASPECT_FIT;
    /**
     * Zero until the first size report. While either side is zero, onMeasure leaves the surface at
     * the full view size.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoSarNum;
    private int videoSarDen;

    public PurpleVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
        // Centre gravity places a surface that onMeasure makes larger than the view (Zoom) so that
        // it overflows equally on both sides.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public IMediaPlayer getMediaPLayer() {
        return mediaPlayer;
    }

    public void setPlayerListener(PurpleListener listener) {
        this.listener = listener;
    }

    public void setLiveContent(boolean liveContent) {
        this.liveContent = liveContent;
    }

    public void setVideoPath(String path, String userAgent) {
        setVideoPath(path, userAgent, null);
    }

    /**
     * Opens the path and plays it once it is prepared; decoding is by hardware unless the decoder
     * names software decoding.
     */
    public void setVideoPath(String path, String userAgent, String decoder) {
        release(false);
        targetPlaying = true;
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Locale.ROOT keeps the lowercase match independent of the device language, so "Software"
        // and "SOFT" both select software decoding.
        boolean software = decoder != null && decoder.toLowerCase(Locale.ROOT).contains("soft");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", software ? 0 : 1);
        Map<String, String> headers = new HashMap<>();
        if (userAgent != null) headers.put("User-Agent", userAgent);
        player.setDataSource(path, headers);
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(this::onCompletion);
        player.setOnErrorListener(this::onError);
        player.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
        player.setOnInfoListener((mp, what, extra) -> listener != null && listener.onInfo(mp, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferingUpdate(mp, percent);
        });
        player.setOnSeekCompleteListener(mp -> {
            if (listener != null) listener.onSeekComplete(mp);
        });
        player.setOnTimedTextListener((mp, text) -> {
            if (listener != null) listener.onTimedText(mp, text);
        });
        float volume = muted ? 0f : 1f;
        player.setVolume(volume, volume);
        if (surfaceHolder != null) player.setDisplay(surfaceHolder);
        mediaPlayer = player;
        player.prepareAsync();
    }

    public boolean isPlaying() {
        // This is false while the player is still preparing, so playpauseonclick then calls start
        // instead of pause.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        targetPlaying = true;
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) startPlayer();
    }

    public void pause() {
        // Cleared even when nothing is playing, so a pause during preparation stops onPrepared
        // from starting playback.
        targetPlaying = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            if (listener != null) listener.onPausePlaying();
        }
    }

    public void resume() {
        if (mediaPlayer != null) start();
    }

    public void playpauseonclick() {
        if (isPlaying()) pause();
        else start();
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) mediaPlayer.seekTo(msec);
    }

    public void moveForward() {
        seekBy(SEEK_STEP_MS);
    }

    public void moveBackward() {
        seekBy(-SEEK_STEP_MS);
    }

    public void stopPlayback() {
        if (mediaPlayer != null) mediaPlayer.stop();
        release(true);
    }

    public void release(boolean clearTargetState) {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (clearTargetState) targetPlaying = false;
    }

    public void enableVolume() {
        muted = false;
        if (mediaPlayer != null) mediaPlayer.setVolume(1f, 1f);
    }

    public void disableVolume() {
        muted = true;
        if (mediaPlayer != null) mediaPlayer.setVolume(0f, 0f);
    }

    /** The view draws no controller of its own; the listener hears that the controller is hidden. */
    public void hideControl() {
        if (listener != null) listener.onHideController();
    }

    public void hideShowPlayer(boolean hide) {
        surfaceView.setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    /** Steps Fit, Fill, Zoom and back to Fit, and returns the new mode's name. */
    public String toggleAspectRatio() {
        // From Zoom (2) the step gives (2 + 1) % 3 = 0, which is Fit. requestLayout makes
        // onMeasure resize the surface for the new mode.
        aspectRatio = (aspectRatio + 1) % ASPECT_NAMES.length;
        requestLayout();
        return ASPECT_NAMES[aspectRatio];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio != ASPECT_FILL && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // The sample aspect ratio turns stored pixels into the displayed shape: 720x576 with
            // 16:15 gives 720 * 16/15 / 576 = 1.333. A missing ratio counts as square pixels.
            float pixelRatio = videoSarNum > 0 && videoSarDen > 0 ? (float) videoSarNum / videoSarDen : 1f;
            float videoRatio = videoWidth * pixelRatio / videoHeight;
            boolean videoIsWider = videoRatio > (float) width / height;
            // Fit shrinks the side that would overflow, and Zoom grows the side that would fall
            // short. On a 1920x1080 view, a video with ratio 1.333 is not wider, so Fit gives
            // 1440x1080 and Zoom gives 1920x1440, centred and taller than the view.
            if (videoIsWider == (aspectRatio == ASPECT_FIT)) {
                height = Math.round(width / videoRatio);
            } else {
                width = Math.round(height * videoRatio);
            }
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Removing before posting keeps exactly one report loop running. The first report runs on the
     * next pass of the main loop.
     */
    private void startPlayer() {
        mediaPlayer.start();
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (listener != null) listener.onPlaying();
    }

    private void seekBy(long deltaMs) {
        if (mediaPlayer == null || liveContent) return;
        // Only the lower end is clamped. From 4000 ms a backward step asks for 0, while a forward
        // step past the end is passed on unchanged.
        mediaPlayer.seekTo(Math.max(0, mediaPlayer.getCurrentPosition() + deltaMs));
    }

    private void reportProgress() {
        // This ends the loop: no repost happens once the player is gone or has stopped playing, so
        // startPlayer must post the task again.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
        long position = mediaPlayer.getCurrentPosition();
        if (listener != null) {
            listener.RunningTime(position);
            // The same position as RunningTime, narrowed to int. Beyond about 24.8 days in
            // milliseconds it would wrap.
            listener.SeekbarProgress((int) position);
        }
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
    }

    private void onPrepared(IMediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
            if (mp.getDuration() > 0) listener.TotalTime(mp.getDuration());
        }
        if (targetPlaying) startPlayer();
    }

    private void onCompletion(IMediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        targetPlaying = false;
        if (listener != null) listener.onCompletion(mp);
    }

    private boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        targetPlaying = false;
        return listener != null && listener.onError(mp, what, extra);
    }

    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        videoSarNum = sarNum;
        videoSarDen = sarDen;
        requestLayout();
        if (listener != null) listener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
    }

    /**
     * This view calls RunningTime and SeekbarProgress together once a second, TotalTime once after
     * preparation, and onPlaying (with no arguments) and onPausePlaying when it starts or pauses
     * playback.
     */
    public interface PurpleListener {
        void RunningTime(long time);

        void SeekbarProgress(int progress);

        void TotalTime(long duration);

        void onCompletion(IMediaPlayer mp);

        boolean onError(IMediaPlayer mp, int what, int extra);

        boolean onInfo(IMediaPlayer mp, int what, int extra);

        void onNext();

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onExit(boolean exit);

        void onHideController();

        void onPausePlaying();

        void onPrepared(IMediaPlayer mp);

        void onPlaying(Object... objects);

        void onPrevious();

        void onSeekComplete(IMediaPlayer mp);

        void onSwitchPlayer();

        void onTimedText(IMediaPlayer mp, IjkTimedText text);

        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
