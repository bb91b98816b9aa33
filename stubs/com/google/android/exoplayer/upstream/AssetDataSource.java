// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads the app's asset named by the Uri's path, with or without a leading slash. */
public final class AssetDataSource implements DataSource {

    private final Context context;

    public AssetDataSource(Context context) {
        this.context = context;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String path = uri.getPath();
        return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
}
