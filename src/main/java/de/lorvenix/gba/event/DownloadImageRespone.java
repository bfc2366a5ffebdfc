/*
 * Holds the result for one image URI, which is fixed by the constructor. The loaded
 * BitmapDrawable, the target ImageView and the ImageLoader listener are set afterwards and stay
 * null until then. All three can be read back through getters.
 */
package de.lorvenix.gba.event;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import de.lorvenix.gba.ImageLoader;

public class DownloadImageRespone {

    private Uri imageUri;
    private BitmapDrawable drawable;
    private ImageView view;
    private ImageLoader.ImageLoadedListener listener;



    public DownloadImageRespone(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public ImageLoader.ImageLoadedListener getListener() {
        return listener;
    }

    public void setListener(ImageLoader.ImageLoadedListener listener) {
        this.listener = listener;
    }
}
