package de.lorvenix.gba.component.loaders;

import android.net.Uri;
import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.S3Object;
import de.lorvenix.portal.dto.S3ObjectListing;

import io.paperdb.Paper;

import java.util.Date;

import retrofit2.Call;

/**
 * Loads the listing of all files in the app's S3 bucket and removes cached copies
 * of files that were modified since the last sync.
 */
public class S3ObjectListingLoader extends AbstractComponentLoader<S3ObjectListing> {
    static String CACHE_KEY = "lastBucketSync";


    public S3ObjectListingLoader() {
        super(S3ObjectListing.class);
    }


    @Override
    public S3ObjectListing loadComponent(LoadComponentEvent event) {
        Log.d(getClass().getSimpleName(), Thread.currentThread().getName() + " - syncing S3 objects in background");
        String appName = application.getAppId();
        // On the first run there is no stored time, so it defaults to now and nothing is evicted.
        Date lastRun = Paper.book().read(CACHE_KEY, new Date());
        S3ObjectListing listing = null;
        try {
            Call<S3ObjectListing> call = Tellavio.getTellavioAPI().getBucketListing(appName);
            listing = call.execute().body();
            for(S3Object object: listing.getObjects()) {
                // Only cached files changed after the previous run are deleted, so they are
                // downloaded again. Objects without a modification date are kept.
                if(object.getLastModified()!=null && object.getLastModified().after(lastRun)) {
                    Uri uri = Uri.parse(object.getUrl());
                    if(Cache.isCached(uri)) {
                        Cache.delete(uri);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("S3Listing", "error loading bucket listing", e);
            return listing;
        }
        // The sync time is stored after a run whose listing was processed; a failed run keeps
        // the previous time.
        Paper.book().write(CACHE_KEY, new Date());
        return listing;
    }
}
