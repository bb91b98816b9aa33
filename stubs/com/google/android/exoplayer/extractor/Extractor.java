// Stand-in for ExoPlayer 1, which no registry here serves.
// The controller passes none, so ExtractorSampleSource always uses its default detection.
package com.google.android.exoplayer.extractor;

public interface Extractor {
}
