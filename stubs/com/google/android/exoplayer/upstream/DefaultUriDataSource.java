// Stand-in for ExoPlayer 1, which no registry here serves.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Opens file://, bare paths, asset://, content:// and http(s):// (a GET with the user agent). */
public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme();
        switch (scheme) {
            // Here /android_asset/ paths stay files; ExoPlayer's reads them as assets.
            case "file":
                return new FileDataSource().open(uri);
            case "asset":
                return new AssetDataSource(context).open(uri);
            case "content":
                return context.getContentResolver().openInputStream(uri);
            case "http":
            case "https":
                URLConnection connection = new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                return connection.getInputStream();
            // Other schemes throw here, whereas ExoPlayer's falls back to HTTP.
            default:
                throw new IOException("Unsupported scheme: " + scheme);
        }
    }
}
