/*
 * Returns the cached device info unless a refresh is requested. Otherwise it sends a connect
 * request built from application values and the platform build values. A received result is cached
 * under "deviceInfo", and its app id and connect token are copied into the application for later
 * requests.
 */
package de.lorvenix.gba.component.loaders;

import android.os.Build;
import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Connects this device with the tellavio platform (push token, device id, device
 * and app details) and caches the device info returned by the server.
 */
public class DeviceInfoLoader extends AbstractComponentLoader<DeviceInfo> {

    static DeviceInfoLoader INSTANCE;

    public static DeviceInfoLoader getInstance() {
        return INSTANCE;
    }

    public DeviceInfoLoader() {
        super(DeviceInfo.class);
        INSTANCE = this;
    }

    @Override
    public DeviceInfo loadComponent(LoadComponentEvent event) {
        String apiUrl = getRestAPIUrl("connected");
        boolean forceTellavioRequest = event.needsRefresh;
        DeviceInfo info = Paper.book().read("deviceInfo");
        if(!forceTellavioRequest && info!=null) {
            return info;
        }
        // Offline, the cached value is returned, possibly null, even when a refresh was requested.
        if(!application.weAreOnline()) return info;
        DeviceInfo request = new DeviceInfo();
        request.setAppId(application.getAppId());
        // An optional ProjectSpecification argument overrides the application's app id for this
        // request. Any other argument type throws a ClassCastException, which the registry
        // reports.
        if(event.args.size()>0) {
            request.setAppId(((ProjectSpecification)event.args.get(0)).getId());
        }
        request.setAosPushToken(application.getPushToken());
        request.setDeviceId(application.getDeviceUUID());
        request.setClearCache(false);
        request.setDeviceModel(Build.MODEL);
        request.setDeviceName(Build.DEVICE);
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setAppVersion(application.getAppVersionNumber());
        request.setDeviceSystem("Android " +  Build.VERSION.SDK_INT + " (" +Build.VERSION.RELEASE +")");
        request.setLocale(Locale.getDefault().toString());
        // The privacy acceptance values are read from the book named by the current app id and
        // sent only if a date was stored there. The version read falls back to a default when it
        // is missing.
        if(Paper.book(application.getAppId()).contains("privacy_statement_accepted_date")) {
            request.setDataPrivacyStatementAcceptedDate(Paper.book(application.getAppId()).read("privacy_statement_accepted_date"));
            request.setDataPrivacyStatementAcceptedVersion(Paper.book(application.getAppId()).read("privacy_statement_accepted_version",""));
        }

        Response<DeviceInfo> resp = null;
        try {
            Call<DeviceInfo> call = Tellavio.getTellavioAPI().connect(request);
            resp = call.execute();
            info = resp.body();
        } catch (Throwable e) {
            Log.getStackTraceString(e);
        }
        // If the call throws, info still holds the cached value, which is written back and
        // returned. A null body instead returns null and leaves the cache untouched.
        if (info == null) {
            return null;
        }
        Paper.book().write("deviceInfo", info);
        // Changing the app id here also changes which book later privacy reads use.
        application.setAppId(info.getAppId());
        application.setConnectToken(info.getConnectToken());
        return info;
    }

}
