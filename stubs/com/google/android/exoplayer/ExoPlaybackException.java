// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer;

/** What the player reports to its listeners when the media cannot be played. */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
