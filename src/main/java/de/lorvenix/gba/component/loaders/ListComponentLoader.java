/*
 * Loads list components by ref and caches them in the "listComponent" book. Without a refresh, a
 * cached list is returned, marked with the point of interest from an optional OpenListDetailEvent
 * argument. Otherwise the server list is fetched, its widescreen flag is copied to every entry,
 * and the list is stamped and cached.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.component.ListComponent;

import io.paperdb.Paper;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class ListComponentLoader extends AbstractComponentLoader<ListComponent> {

    public ListComponentLoader() {
        super(ListComponent.class);
    }

    @Override
    public String getRestAPIUrl(String componentPath) {
        return super.getRestAPIUrl(componentPath);
    }

    @Override
    public ListComponent loadComponent(LoadComponentEvent event) {
        boolean forceTellavioRequest = event.needsRefresh;
        ListComponent c = Paper.book("listComponent").read(event.componentRef);
        // The offline check comes first, so offline the selected point is not applied even when an
        // OpenListDetailEvent is given.
        if(!application.weAreOnline()) return c;
        if(!forceTellavioRequest) {
            OpenListDetailEvent listDetailEvent = null;
            if(event.args.size()>0) {
                listDetailEvent = (OpenListDetailEvent) event.args.get(0);
            }
            if(listDetailEvent!=null && c!=null) {
                // The selection is set only on the object just read and is not written back to the
                // book.
                c.setSelectedPoiId(listDetailEvent.poiId);
            }
            if(c!=null){
                return c;
            }
        }
        Call<ListComponent> call = null;
        try {
            call = Tellavio.getTellavioAPI().loadListComponent(event.componentRef);
            Response<ListComponent> response = call.execute();
            ListComponent fresh = response.body();
            // error responses carry no body, and the cached list stays
            if (fresh == null)
                return c;
            c = fresh;
            for(ListEntry entry: c.getEntries()){
                entry.setAndroidWidescreenEnabled(c.isAndroidWidescreenEnabled());
            }
            c.setLastServerUpdate(new Date());
            Paper.book("listComponent").write(event.componentRef, c);
        } catch (Throwable e) {
            Log.e("error loading list " + event.componentRef, e.getLocalizedMessage(), e);
        }
        return c;
    }



}
