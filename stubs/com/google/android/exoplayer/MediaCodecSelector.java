// Stand-in for ExoPlayer 1, which no registry here serves.
// The audio device is not rebuilt, so there is no codec to select.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
