// Stand-in for ExoPlayer 1, which no registry here serves.
// The audio device is not rebuilt: nothing is heard, and the position follows SystemClock.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the first renderer given to prepare. Every callback comes on the Looper of the thread that
 * made the player.
 */
public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final Handler handler = new Handler();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endTask = () -> update(getPlayWhenReady(), STATE_ENDED);
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long durationMs = UNKNOWN_TIME;
    // The position at the clock time sinceMs; it advances from there while playing.
    private long positionMs;
    private long sinceMs;

    /** Reads the media on the player's Looper, then reports STATE_READY or the error. */
    public void prepare(TrackRenderer... renderers) {
        handler.post(() -> {
            try {
                durationMs = renderers[0].prepare();
                update(playWhenReady, STATE_READY);
            } catch (IOException e) {
                ExoPlaybackException error = new ExoPlaybackException(e);
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, state);
    }

    /** Seeking away from the end makes the player ready again. */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        sinceMs = SystemClock.elapsedRealtime();
        update(playWhenReady, state == STATE_ENDED ? STATE_READY : state);
    }

    public long getCurrentPosition() {
        if (!playWhenReady || state != STATE_READY) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - sinceMs);
    }

    public long getDuration() {
        return durationMs;
    }

    /** After stop no callback comes and the position is 0. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        positionMs = 0;
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private void update(boolean playWhenReady, int state) {
        positionMs = getCurrentPosition();
        sinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        handler.removeCallbacks(endTask);
        if (playWhenReady && state == STATE_READY) {
            handler.postDelayed(endTask, durationMs - positionMs);
        }
        if (state != this.state) {
            this.state = state;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
