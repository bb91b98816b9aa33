// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Opens the bytes behind a Uri. */
public interface DataSource {

    InputStream open(Uri uri) throws IOException;
}
