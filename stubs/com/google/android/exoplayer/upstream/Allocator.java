// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

/** Hands out the size of the buffers that media is read into. */
public interface Allocator {

    int getIndividualAllocationLength();
}
