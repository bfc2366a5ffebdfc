/*
 * Base for loaders that each produce one serializable component type. Constructing a loader puts
 * it in a shared map keyed by that type and subscribes it to the default event bus. Through
 * onEvent it then receives the application object, which supplies server URLs and the device id.
 * The application stays null until a GbaApplication is posted to the bus. Subclasses implement
 * loadComponent.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.greenrobot.event.EventBus;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractComponentLoader<C extends Serializable> {
    static final Map<Class, AbstractComponentLoader> loaderMap = new HashMap<>();

    protected Class<C> cmpType;

    protected GbaApplication application;
    protected String deviceUUID;



    public AbstractComponentLoader(Class<C> cmpType) {
        this.cmpType = cmpType;
        // A later loader built for the same class replaces the earlier one in the map.
        loaderMap.put(cmpType, this);
        EventBus.getDefault().register(this);
    }


    public void onEvent(GbaApplication application) {
        this.application = application;
        this.deviceUUID = application.getDeviceUUID();
    }

    protected String getRestAPIUrl(String componentPath){
        Log.d(AbstractComponentLoader.class.getSimpleName(), "prepare request to: "+application.getServerUrl() + componentPath);
        return application.getServerUrl() + componentPath;
    }


    protected abstract C loadComponent(LoadComponentEvent event) throws Exception;

}
