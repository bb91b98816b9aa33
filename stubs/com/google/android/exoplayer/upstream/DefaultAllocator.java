// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

/**
 * Keeps only the size; ExoPlayer's allocator also hands out buffers.
 */
public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
