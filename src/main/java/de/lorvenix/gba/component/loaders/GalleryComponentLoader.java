/*
 * Serves gallery components from the "gallery" Paper book. It fetches from the server when nothing
 * is cached, a refresh is requested, or the book's "refresh" flag is set. A fetch that returns a
 * body replaces the cache entry, keeping device-collected images for client-side galleries.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.Gallery;

import io.paperdb.Paper;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class GalleryComponentLoader extends AbstractComponentLoader<Gallery> {

    public GalleryComponentLoader() {
        super(Gallery.class);
    }

    @Override
    public String getRestAPIUrl(String componentPath) {
        return super.getRestAPIUrl("gallery/"+componentPath);
    }

    @Override
    public Gallery loadComponent(LoadComponentEvent event) {
        boolean forceTellavioRequest = Paper.book("gallery").read("refresh", false) || event.needsRefresh;

        Gallery c = Paper.book("gallery").read(event.componentRef, null);

        forceTellavioRequest = forceTellavioRequest || c==null;
        // Offline, whatever is cached is returned, even null, whatever the refresh flags say.
        if(!application.weAreOnline()) return c;

        Call<Gallery> call = null;
        if(forceTellavioRequest) {
            call = Tellavio.getTellavioAPI().loadGalleryComponent(event.componentRef);
            try {
                Response<Gallery> response = call.execute();
                Gallery updated = response.body();
                if(updated!=null) {
                    updated.setLastServerUpdate(new Date());
                    // keep the images collected on the device
                    if(c!=null && c.clientSideGallery) {
                        updated.images = c.images;
                    }
                    Paper.book("gallery").write(event.componentRef, updated);
                    c = updated;
                }
            } catch (Throwable e) {
                // On failure the cached gallery is returned unchanged, possibly null.
                Log.e("Gallery loding prob: ", String.valueOf(e.getMessage()));
            }
        }
        return c;
    }
}
