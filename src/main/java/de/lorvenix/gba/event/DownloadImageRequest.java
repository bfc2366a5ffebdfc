/*
 * Describes a request to load an image from imageUri, the only value the constructor needs. The
 * last-modified date, force-reload flag, target ImageView and ImageLoader listener start as null
 * or false and are set through setters. Each field has both a getter and a setter.
 */
package de.lorvenix.gba.event;

import android.net.Uri;
import android.widget.ImageView;

import de.lorvenix.gba.ImageLoader;

import java.util.Date;

public class DownloadImageRequest {

    private Uri imageUri;
    private Date lastModified;
    private boolean forceReload;
    private ImageView view;
    /**
     * Null unless setListener is called, so code that reads it must allow for null.
     */
    private ImageLoader.ImageLoadedListener listener;

    public DownloadImageRequest(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public ImageLoader.ImageLoadedListener getListener() {
        return listener;
    }

    public ImageView getView() {
        return view;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setListener(ImageLoader.ImageLoadedListener listener) {
        this.listener = listener;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

}
