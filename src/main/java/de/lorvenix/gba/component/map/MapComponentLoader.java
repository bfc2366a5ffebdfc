/*
 * Loads the map component named by a LoadComponentEvent and uses the local Paper book "map" as its
 * cache. Offline, the cached copy is returned as it is. Online, the server copy is fetched with a
 * blocking call, stamped with the fetch time and written over the cache entry.
 */
package de.lorvenix.gba.component.map;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.MapComponent;

import io.paperdb.Paper;

import java.util.Date;

public class MapComponentLoader extends AbstractComponentLoader<MapComponent> {

    public MapComponentLoader() {
        super(MapComponent.class);
    }

    @Override
    protected MapComponent loadComponent(LoadComponentEvent loadComponentEvent) throws Exception {
        MapComponent mapComponent = Paper.book("map").read(loadComponentEvent.componentRef);
        if (!application.weAreOnline()) {
            return mapComponent;
        }
        // lese vom server
        MapComponent srvCmp = Tellavio.getTellavioAPI().loadMapComponent(loadComponentEvent.componentRef).execute().body();
        // When online, the result is whatever the server body held, and the cache is rewritten
        // only when that body is non-null.
        if (srvCmp != null) {
            srvCmp.setLastServerUpdate(new Date());
            Paper.book("map").write(loadComponentEvent.componentRef, srvCmp);
        }
        return srvCmp;
    }
}
