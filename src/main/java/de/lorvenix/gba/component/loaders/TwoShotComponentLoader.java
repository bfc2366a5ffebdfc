/*
 * Returns the cached two-shot image provider for a ref unless a refresh is requested or none is
 * cached. Otherwise it fetches the provider online, stamps it and writes it to the
 * "twoShotImageProvider" book.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.TwoShotImageProvider;
import de.lorvenix.gba.event.LoadComponentEvent;

import io.paperdb.Paper;

import java.util.Date;

import retrofit2.Call;

public class TwoShotComponentLoader extends AbstractComponentLoader<TwoShotImageProvider> {

    public TwoShotComponentLoader() {
        super(TwoShotImageProvider.class);
    }

    @Override
    protected TwoShotImageProvider loadComponent(LoadComponentEvent event) throws Exception {
        String apiUrl = getRestAPIUrl("twoShotImageProvider/" + event.componentRef);
        boolean forceTellavioRequest = event.needsRefresh;

        TwoShotImageProvider provider = Paper.book("twoShotImageProvider").read(event.componentRef);

        if(!forceTellavioRequest && provider!=null) return provider;
        if(!application.weAreOnline()) return provider;

        Call<TwoShotImageProvider> call = Tellavio.getTellavioAPI().loadTwoShotImageProvider(event.componentRef);
        // A null body throws on the next line. The exception propagates to the registry, which
        // posts it as a LoadComponentExceptionWrapper.
        provider = call.execute().body();
        provider.setLastServerUpdate(new Date());
        Paper.book("twoShotImageProvider").write(event.componentRef, provider);
        return provider;
    }
}
