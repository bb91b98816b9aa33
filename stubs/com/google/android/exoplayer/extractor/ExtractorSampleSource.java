// Stand-in for ExoPlayer 1, which no registry here serves.
// It detects the format with javax.sound.sampled (WAV, AIFF, AU) and reads only the header.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class ExtractorSampleSource {

    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;

    /** Only the header is read, so the buffer size and the extractors are not used. */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
            int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    /** Gives the duration in ms; bytes that are not WAV, AIFF or AU are an IOException. */
    public long prepare() throws IOException {
        try (InputStream in = new BufferedInputStream(dataSource.open(uri),
                allocator.getIndividualAllocationLength())) {
            AudioInputStream audio = AudioSystem.getAudioInputStream(in);
            return (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e);
        }
    }
}
