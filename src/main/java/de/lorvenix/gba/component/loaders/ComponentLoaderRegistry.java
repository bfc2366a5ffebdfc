/*
 * Creates every loader once, through the static INSTANCE, so that each registers itself by
 * component type, and dispatches LoadComponentEvents to them. init must run first to subscribe the
 * registry to the default bus. Each load then runs on an EventBus async thread. Its result, or a
 * LoadComponentExceptionWrapper, is posted back on the bus for subscribers of that type.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import de.lorvenix.gba.component.bonusbooklet.BonusBookletLoader;
import de.lorvenix.gba.component.bonusbooklet.NewBonusBookletLoader;
import de.lorvenix.gba.component.bonuscampaign.BonusCampaignLoader;
import de.lorvenix.gba.component.chat.InteractiveListEntryLoader;
import de.lorvenix.gba.component.chat.InteractiveListLoader;
import de.lorvenix.gba.component.map.MapComponentLoader;
import de.lorvenix.gba.component.qrcodes.BarcodesLoader;
import de.lorvenix.gba.component.sportausweis.DSACardInstanceLoader;
import de.lorvenix.gba.component.sportausweis.DSACardListLoader;
import de.lorvenix.gba.component.sportausweis.DSADefaultIdCardLoader;
import de.lorvenix.gba.event.LoadComponentEvent;

import java.io.Serializable;

public class ComponentLoaderRegistry {
    private static ComponentLoaderRegistry INSTANCE = new ComponentLoaderRegistry();

    public static  void init(){
        EventBus.getDefault().register(INSTANCE);
    }


    /**
     * The new instances are not kept here; the loader map and the bus hold the references to them.
     */
    public ComponentLoaderRegistry(){
        new BarcodesLoader();
        new S3ObjectListingLoader();
        new DeviceInfoLoader();
        new GalleryComponentLoader();
        new ListComponentLoader();
        new BonusBookletLoader();
        new NewBonusBookletLoader();
        new CouponsLoader();
        new MapComponentLoader();
        new BonusCampaignLoader();
        new TwoShotComponentLoader();
        new ExecuteFullTextSearch();
        new DSADefaultIdCardLoader();
        new DSACardInstanceLoader();
        new DSACardListLoader();
        new ComponentActivator();
        new InteractiveListLoader();
        new InteractiveListEntryLoader();
    }


    /**
     * Logs exceptions thrown inside subscribers of the default bus, which greenrobot EventBus
     * reports as SubscriberExceptionEvent.
     */
    public void onEvent(SubscriberExceptionEvent evt){
        Log.e(ComponentLoaderRegistry.class.getSimpleName(), evt.toString(), evt.throwable);
    }


    public void onEventAsync(LoadComponentEvent event){
        // The lookup uses the exact class in the event. A type without a loader is ignored, and no
        // event is posted for it.
        AbstractComponentLoader loader = AbstractComponentLoader.loaderMap.get(event.componentType);
        if(loader != null){
            Serializable component = null;
            try {
                component = loader.loadComponent(event);
            } catch (Exception e) {
                Log.e(loader.getClass().getSimpleName(), "error loading component !", e);
                EventBus.getDefault().post(new LoadComponentExceptionWrapper(event, e));
            }
            // A null result, for example from an offline loader with an empty cache, posts
            // nothing, so listeners get no answer.
            if(component!=null){
                EventBus.getDefault().post(component);
            }
        }
    }


    public static AbstractComponentLoader<?> getLoaderFor(Class<?> type){
        return AbstractComponentLoader.loaderMap.get(type);
    }
}
