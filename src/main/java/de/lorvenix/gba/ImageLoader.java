/*
 * Loads images into ImageViews through Glide, keeping a disk copy of each downloaded image in
 * Cache and reusing it on later loads. loadWithListener swaps a cached URI for its local file and
 * tells MyViewTarget not to write it again. Otherwise the target saves the decoded bitmap as a PNG
 * named after the URI's last path segment and registers it in Cache. DownloadImageRespone events
 * from the event bus go either to their listener or into an in-memory LRU cache keyed by URI path,
 * and from there onto their view.
 */
package de.lorvenix.gba;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.event.DownloadImageRespone;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageLoader {

    private final LruCache<String, BitmapDrawable> memoryCache;
    private GbaApplication appContext;

    ImageLoader(GbaApplication appContext) {
        this.appContext = appContext;
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = ((ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes, so this takes a quarter of it in bytes: a memory class
        // of 64 gives 16,777,216 bytes.
        final int memoryCacheSize = 1024 * 1024 * memClass / 4;

        memoryCache = new LruCache<String, BitmapDrawable>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable bitmap) {
                // Measuring entries in bytes makes the limit above a byte budget; a 1000 by 500
                // ARGB_8888 bitmap counts as 2,000,000.
                return bitmap.getBitmap().getByteCount();
            }
        };


        if( !appContext.getEventBus().isRegistered(this)) {
            appContext.getEventBus().register(this);
        }
    }


    public void onEventMainThread(DownloadImageRespone imageResult) {
        if (imageResult.getDrawable() == null)
            return;
        String id = imageResult.getImageUri().getPath();


        // With a listener, the drawable skips the memory cache and the view is left to the
        // listener.
        if (imageResult.getListener() != null ) {
            imageResult.getListener().onImageLoaded(imageResult.getDrawable(), imageResult.getView());
        } else {
            memoryCache.put(id, imageResult.getDrawable());
            if( imageResult.getView() != null ) {
                imageResult.getView().setImageDrawable(memoryCache.get(id));
            }
        }

    }

    public void load(ImageView view, String imageUri, boolean forceReload) {
        loadWithListener(view, imageUri, forceReload, null);
    }


    public void loadWithListener(ImageView view, String imageUri, boolean forceReload, final ImageLoadedListener listener) {
       Uri uri = Uri.parse(imageUri);
        // The target keeps the original URI, so its later Cache.put stores under the remote key
        // even after uri is switched to the local file below.
        MyViewTarget target = new MyViewTarget(uri, view, appContext, listener);

        if( Cache.isCached(uri)) {
            uri = Uri.fromFile(Cache.getCachedFile(uri));
            target.doCache = false;
        }

        Glide.with(appContext)
                .load(uri)
                .asBitmap()
                .into(target);

    }

    public static class MyViewTarget extends BitmapImageViewTarget {

        private final ImageLoadedListener listener;
        private Uri imageUri;
        private Context context;
        public boolean doCache = true;

        public MyViewTarget(Uri imageUri, ImageView view, Context context, final ImageLoadedListener listener) {
            super(view);

            this.imageUri = imageUri;
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            super.onResourceReady(bitmap, glideAnimation);
           BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
           if( doCache ) {
               File destinationFile = new File(context.getCacheDir(), imageUri.getLastPathSegment());
               try {
                   // PNG is lossless, so the quality of 100 has no effect; any write failure is
                   // swallowed and the listener below is still called.
                   drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(destinationFile));
                   Cache.put(imageUri, destinationFile.getAbsolutePath());
               } catch (Exception e) {

               }
           }

            if( listener != null ) {
                // view is the ImageView held by the Glide target, which already shows the bitmap
                // through super.onResourceReady.
                listener.onImageLoaded(drawable, view);
            }
        }
    }

    private ConcurrentMap<String, Date> objectVersions = new ConcurrentHashMap<String, Date>();



    public interface ImageLoadedListener {

        public void onImageLoaded(BitmapDrawable drawable, ImageView view);

    }



}
