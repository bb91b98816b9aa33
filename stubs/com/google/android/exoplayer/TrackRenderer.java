// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer;

import java.io.IOException;

/** One track that the player plays. */
public abstract class TrackRenderer {

    /** Opens the media and gives its duration in ms. */
    abstract long prepare() throws IOException;
}
