/*
 * Holds a single public Uri, set through its constructor.
 */
package de.lorvenix.gba.cache;

import android.net.Uri;

public class StartDownload {
    public Uri uri;

    public StartDownload(Uri uri) {
        this.uri = uri;
    }
}
