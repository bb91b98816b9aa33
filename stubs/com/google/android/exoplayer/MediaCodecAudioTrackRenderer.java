// Stand-in for ExoPlayer 1, which no registry here serves.
// The audio device is not rebuilt: it reads only the source's length, and nothing is heard.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

public final class MediaCodecAudioTrackRenderer extends TrackRenderer {

    private final ExtractorSampleSource source;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }

    @Override
    long prepare() throws IOException {
        return source.prepare();
    }
}
