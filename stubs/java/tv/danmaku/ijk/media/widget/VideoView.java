// A plain stand-in for ijkplayer's VideoView, not the real library.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A plain stand-in for ijkplayer's VideoView, not the real decoder or screen. It reads the local
 * path or http(s) URL on a worker thread, reporting buffering start, percentages and end, then
 * prepared (or MEDIA_ERROR_UNKNOWN when the source cannot be read). The duration is one millisecond per byte
 * read; the position runs with SystemClock.uptimeMillis while playing. Listeners are called on
 * the main thread.
 */
public class VideoView extends View {
    private static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1,
            STATE_PREPARED = 2, STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_COMPLETED = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() { };
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    /** Bumped by each open and stop; a worker or callback of an older generation stays silent. */
    private volatile int generation;
    private int state = STATE_IDLE;
    private boolean playWhenPrepared;
    private int duration;
    /** Position when the clock was last started, or the held position when not playing. */
    private int position;
    private long startedAt;

    private final Runnable completion = () -> {
        if (state == STATE_PLAYING) {
            position = duration;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    /** Drops any earlier source and starts reading this one on a worker thread. */
    public void setVideoPath(final String path) {
        stopPlayback();
        final int gen = generation;
        state = STATE_PREPARING;
        new Thread(() -> read(path, gen)).start();
    }

    private void read(String path, final int gen) {
        try {
            InputStream in;
            long total;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                URLConnection conn = new URL(path).openConnection();
                in = conn.getInputStream();
                total = conn.getContentLengthLong();
            } else {
                in = new FileInputStream(path);
                total = new java.io.File(path).length();
            }
            postInfo(gen, MediaPlayer.MEDIA_INFO_BUFFERING_START);
            long count = 0;
            int nextStep = 10;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (gen != generation) {
                        return;
                    }
                    count += n;
                    int percent = total > 0 ? (int) Math.min(99, count * 100 / total) : 0;
                    if (percent >= nextStep) {
                        postBuffering(gen, percent);
                        nextStep = percent / 10 * 10 + 10;
                    }
                }
            } finally {
                in.close();
            }
            postBuffering(gen, 100);
            postInfo(gen, MediaPlayer.MEDIA_INFO_BUFFERING_END);
            final int bytes = (int) Math.min(Integer.MAX_VALUE, count);
            post(gen, () -> prepared(gen, bytes));
        } catch (IOException | RuntimeException e) {
            post(gen, () -> {
                state = STATE_ERROR;
                playWhenPrepared = false;
                if (onErrorListener != null) {
                    onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    private void prepared(int gen, int bytes) {
        duration = bytes;
        position = 0;
        state = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(player);
        }
        if (playWhenPrepared && gen == generation && state == STATE_PREPARED) {
            start();
        }
    }

    private void post(final int gen, final Runnable r) {
        handler.post(() -> {
            if (gen == generation) {
                r.run();
            }
        });
    }

    private void postInfo(int gen, final int what) {
        post(gen, () -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(player, what, 0);
            }
        });
    }

    private void postBuffering(int gen, final int percent) {
        post(gen, () -> {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(player, percent);
            }
        });
    }

    /** Plays; before prepared it means "play when prepared". At the end it plays from 0 again. */
    public void start() {
        if (state == STATE_PREPARING) {
            playWhenPrepared = true;
        } else if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            if (position >= duration) {
                position = 0;
            }
            state = STATE_PLAYING;
            runClock();
        }
    }

    /** Runs the clock from the held position and schedules completion at the duration. */
    private void runClock() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - position);
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            position = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(completion);
        } else if (state == STATE_PREPARING) {
            playWhenPrepared = false;
        }
    }

    public void resume() {
        start();
    }

    /** Moves the position (clamped to the duration) and reports the seek as complete. */
    public void seekTo(int msec) {
        if (state < STATE_PREPARED) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (state == STATE_PLAYING) {
            runClock();
        }
        post(generation, () -> {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(player);
            }
        });
    }

    /** Stops and silences any worker and pending callback. */
    public void stopPlayback() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        playWhenPrepared = false;
        duration = 0;
        position = 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        if (state != STATE_PLAYING) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return (int) Math.min(duration, now);
    }

    public int getDuration() {
        return duration;
    }

    /** -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. */
    public int getCurState() {
        return state;
    }

    /** The view drawn into a bitmap of its size, at least 1x1. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
