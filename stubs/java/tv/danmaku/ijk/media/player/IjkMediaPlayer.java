// Stand-in for the ijk player library's IjkMediaPlayer (tv.danmaku.ijk.media.player): decodes nothing. It keeps its state,
// position and duration and tells its listeners; the media's length is what setDuration was given (0: unknown, as for live).
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private final Runnable prepareTask = this::onPreparedDone;
    private final Runnable completionTask = this::onPlaybackDone;
    private final Runnable seekTask = this::onSeekDone;

    private SurfaceHolder display;
    private String dataSource;
    private Map<String, String> headers = Collections.emptyMap();
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    /**
     * The buffering, video size, error, info and timed text listeners are kept but never called
     * here, whereas the library's player reports those events while it plays.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    /**
     * Options are only stored and never read, so they change nothing, unlike the library, where
     * they configure the native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Not a library method; it stands in for the length the library learns by decoding the media.
     */
    public void setDuration(long durationMs) {
        duration = durationMs;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        dataSource = path;
        this.headers = headers == null ? Collections.emptyMap() : new HashMap<>(headers);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        // Only posts a task to the main looper that marks the player prepared, and nothing is
        // opened or read from the data source.
        handler.post(prepareTask);
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completionTask);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        display = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        long current = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(current, duration) : current;
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.post(seekTask);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0) handler.postDelayed(completionTask, duration - position);
    }

    private void onPreparedDone() {
        prepared = true;
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
    }

    private void onPlaybackDone() {
        position = duration;
        playing = false;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    private void onSeekDone() {
        if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
    }
}
