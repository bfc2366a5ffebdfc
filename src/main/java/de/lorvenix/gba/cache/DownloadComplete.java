/*
 * Carries the Uri posted on the EventBus when a download batch finishes.
 */
package de.lorvenix.gba.cache;

import android.net.Uri;

public class DownloadComplete {
    public Uri uri;

    public DownloadComplete(Uri uri) {
        this.uri = uri;
    }
}
