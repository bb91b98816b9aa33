// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the file at the Uri's path. */
public final class FileDataSource implements DataSource {

    @Override
    public InputStream open(Uri uri) throws IOException {
        return new FileInputStream(uri.getPath());
    }
}
