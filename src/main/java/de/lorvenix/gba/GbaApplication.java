/*
 * Application object that sets up the process-wide services in onCreate: image and HTML loaders,
 * the Paper key-value store, a DataStore, the Tellavio client, Firebase and, on Android O or
 * later, two notification channels. It then registers itself on the default EventBus and posts
 * itself there. Most configuration getters read manifest meta-data, and many let a value saved in
 * the Paper "config" book override it. Runtime flags live in the "appState" book. EventBus
 * handlers fetch project metadata, resend a changed push token, save app-switch and admin
 * settings, start beacon monitoring and show push notifications. Every getter that reads metadata
 * depends on onCreate having filled it in.
 */
package de.lorvenix.gba;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import de.tellavio.ActivateAdminModeEvent;
import de.tellavio.AppSwitchRequest;
import de.greenrobot.event.EventBus;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.loaders.ComponentLoaderRegistry;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.PushTokenChangedEvent;
import de.lorvenix.gba.ibeacon.BeaconMonitoringService;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.push.AsyncPushNotification;
import de.lorvenix.gba.push.NotificationUtilImpl16;
import de.lorvenix.gba.push.NotificationUtilImpl26;
import de.lorvenix.gba.services.DataStore;
import de.lorvenix.gba.services.UploadImageService;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.Beacons;
import de.lorvenix.portal.dto.Color;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectMetadata;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.component.BonusBooklet;
import de.lorvenix.portal.dto.component.ComponentReference;
import de.lorvenix.portal.dto.component.ComponentType;
import de.lorvenix.portal.dto.component.CouponsContainer;
import de.lorvenix.portal.dto.component.RecommendationComponent;
import de.lorvenix.portal.dto.component.WikitudeARComponent;

import io.paperdb.Paper;

import org.altbeacon.beacon.BeaconManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GbaApplication extends Application  {

    /**
     * Key names used for both manifest meta-data lookups and the Paper "config" book.
     */
    static final String appName = "appName";

    static final String appGroupId = "appGroupId";

    static final String appconfig_appUser = "appconfig_appUser";
    static final String appconfig_app_password = "appconfig_app_password";

    static final String trustedServer = "trustedServer";

    /**
     * Activity class exposed so other code can refer to the app's main screen.
     */
    public static final Class<?> MAINCLASS = MainActivity4.class;

    /**
     * Request code that identifies the coarse-location permission request when its result comes
     * back.
     */
    public static final int COARSE_LOCATION_PERMISSION = 10001;

    /**
     * Holds the <application> meta-data read in onCreate. It stays null if the package lookup
     * fails or the manifest declares no meta-data, and the getters that read it then throw.
     */
    private Bundle metadata;
    private ImageLoader imageLoader;
    private HtmlLoader htmlLoader;
    private Drawable appIcon;
    /**
     * Stays 0 until setAppColor is called; showToast paints its background with this value unless
     * appColorDTO supplies a menu colour.
     */
    private int appColor = 0;
    private Color appColorDTO;
    /**
     * Navigation drawer background; black until a caller sets it.
     */
    private int navigationBackgroundColor = android.graphics.Color.BLACK;
    private int screenWidth;
    private int screenHeight;
    /**
     * Must be set through setGlobalProgress before showGlobalProgress is called.
     */
    private View globalProgress;
    private DataStore store;
    private GoogleApiClient googleApiClient;
    private Tellavio tellavio;
    /**
     * Starts as an empty Beacons. Each Beacons event replaces it as a whole, and findBeaconById
     * looks ids up in it.
     */
    private Beacons knownBeacons = new Beacons();


    /**
     * Only passes the base context to the superclass.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {

        imageLoader = new ImageLoader(this);
        htmlLoader = new HtmlLoader(this);
        // Paper.init has to run before any Paper.book call. The accessors below and the event
        // handlers depend on those calls.
        Paper.init(this);

        // The instance is not kept; only its construction with this context happens here.
        new UploadImageService(this);

        String pkgName = getPackageName();

        // A failure here is only logged, which leaves appIcon and metadata null.
        try {
            PackageManager packageManager = getPackageManager();
            appIcon = packageManager.getApplicationIcon(pkgName);
            ApplicationInfo app = packageManager
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            metadata = app.metaData;
        } catch (Exception e) {
            Log.e(GbaApplication.class.getSimpleName(), e.toString());
        }

        store = new DataStore(this);

        // Registration comes before the post at the end so that this object's onEvent handlers are
        // already active.
        getEventBus().register(this);

        ComponentLoaderRegistry.init();

        tellavio = new Tellavio(this);

        // Firebase must be initialised before getInstanceID, getDeviceUUID or getPushToken are
        // used.
        FirebaseApp.initializeApp(this);

        // Setup notification channels
        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.O) {
            // Channel ids come from the package name: a package p gets p.channel.default and
            // p.channel.chat. Creating a channel that already exists only updates it, so running
            // this on every start is harmless.
            final String defaultChannelId = getPackageName() + ".channel.default";
            final String chatChannelId = getPackageName() + ".channel.chat";
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel =
                    new NotificationChannel(defaultChannelId,
                            "Allgemeines", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            // The variable is reused for the second, chat-specific channel, which gets the same
            // settings.
            notificationChannel =
                    new NotificationChannel(chatChannelId,
                            "Chat", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        // Posts the fully set-up application as an event to any subscriber for GbaApplication.
        getEventBus().post(this);


        // The superclass onCreate runs last, after all of the setup above.
        super.onCreate();
    }

    /**
     * Ignores the sound id and always returns the default channel id created in onCreate.
     */
    public String getChannelForSoundId(String defaultSound) {
        return getPackageName() + ".channel.default";
    }

    /**
     * EventBus runs this on a background thread, so the blocking execute() does not stall the UI.
     * Only ProjectMetadata requests are handled. On a non-2xx response, body() is null and null is
     * posted. An exception means nothing is posted.
     */
    public void onEventAsync(LoadComponentEvent componentEvent) {
        if (componentEvent.componentType.equals(ProjectMetadata.class)) {
            Call<ProjectMetadata> metaData = Tellavio.getTellavioAPI().getCurrentAppMetaData();
            try {
                Response<ProjectMetadata> response = metaData.execute();
                ProjectMetadata projectMetadata = response.body();
                getEventBus().post(projectMetadata);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * No active network counts as offline; otherwise the result is whether that network is
     * connected.
     */
    public boolean weAreOnline() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            return false;
        else
            return activeNetworkInfo.isConnected();
    }

    public boolean isCachingDisabled() {
        // Bundle.getBoolean returns false for a missing key, so this flag and the next ones are
        // off unless the manifest turns them on.
        return metadata.getBoolean("disable-caching");
    }

    public boolean isRotationAllowed() {
        return metadata.getBoolean("allow-rotation");
    }

    public boolean isEnforceLandscapeGallery() {
        // Always false, whatever the configuration.
        return false;
    }

    public boolean isDeepLinkingEnabled() {
        return metadata.getBoolean("enable-deeplinks");
    }

    public String getYoutubeAPIKey() {
        return metadata.getString("youtubeAPIKey");
    }

    public boolean weHaveWiFI() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public boolean isPreviewApp() {
        // True only for the two preview package names.
        return getPackageName().equals("de.tellavio.project.previewapp") || getPackageName().equals("ch.ic4app.preview");
    }

    public String getWifiIpAddr() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        String ipString = String.format("%d.%d.%d.%d",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

        return ipString;
    }

    public void setAdminMode(boolean b) {
        // The "appState" book holds runtime flags; admin mode reads as false until it is written.
        Paper.book("appState").write("admin", b);
    }

    public boolean isAdminMode() {
        return Paper.book("appState").read("admin", false);
    }


    public boolean isActivityStarted() {
        return Paper.book("appState").read("activity", false);
    }

    public void setActivityStarted(boolean b) {
        Paper.book("appState").write("activity", b);
    }


    public boolean isRestart() {
        // Defaults to true, so a run with nothing saved counts as a restart.
        return Paper.book("appState").read("restart", true);
    }

    public void setRestart(boolean b) {
        Paper.book("appState").write("restart", b);
    }


    public FirebaseInstanceId getInstanceID() {
        return FirebaseInstanceId.getInstance();
    }

    public String getDeviceUUID() {
        // Both values come from the Firebase instance id. getToken returns null until a token has
        // been generated.
        return getInstanceID().getId();
    }

    public String getPushToken() {
        return getInstanceID().getToken();
    }

    public boolean isIntentAvailable(Intent intent) {
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity accepts the intent with the default category.
        return list.size() > 0;
    }



    public void onEventMainThread(final PushTokenChangedEvent event) {
        Log.d("START", "FCM updated push token for this device");
        // The Handler is created on the main thread, so the Runnable runs on the main looper 10
        // 000 ms later. The token is taken from the event at that time. A failed send is ignored,
        // and an exception while building the call is only printed.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Tellavio.getTellavioAPI().assignFCMToken(event.token).enqueue(new Callback<DeviceInfo>() {
                        @Override
                        public void onResponse(Call<DeviceInfo> call, Response<DeviceInfo> response) {
                            Log.d("START", "push token send to server.");
                        }

                        @Override
                        public void onFailure(Call<DeviceInfo> call, Throwable t) {

                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 10000);
    }

    public String getPortalUser() {
        // Portal credentials are kept in the "config" book; both read as null when unset.
        return Paper.book("config").read("tellavio_user", null);
    }

    public void setPortalUserName(String user) {
        Paper.book("config").write("tellavio_user", user);
    }

    public String getPortalPassword() {
        return Paper.book("config").read("tellavio_password", null);
    }

    public void setPortalPassword(String password) {
        Paper.book("config").write("tellavio_password", password);
    }

    /**
     * Clears admin mode, the credentials and the app-switch flag. It then restores the group id
     * from the manifest, restarts at SplashScreen and ends the process.
     */
    public void resetApp() {
        setAdminMode(false);
        Paper.book("config").delete("tellavio_user");
        Paper.book("config").delete("tellavio_password");
        Paper.book("config").delete("appSwitch");

        // reset current app
        String appId = getAppGroupId();
        Paper.book("splash").delete(appId);
        Paper.book("config").write("appGroupId", metadata.getString("appGroupId"));
        // "appName" is also given the manifest's appGroupId value, which makes the restarted app's
        // name fall back to its group id.
        Paper.book("config").write("appName", metadata.getString("appGroupId"));
        Paper.book().write("lastPos", 0);

        Intent intent = new Intent(this, SplashScreen.class);
        // NEW_TASK is required to start an activity from an Application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ends the process right away, so only the SplashScreen start launches the app again.
        System.exit(0);
    }

    public void onEvent(ActivateAdminModeEvent activateAdminModeEvent) {
        // Saves the switcher setting that isAppSwitchEnabled reads later.
        Paper.book("config").write("appSwitch", activateAdminModeEvent.getAppswitcherEnabled());
    }

    public void onEventMainThread(AppSwitchRequest appSwitchRequest) {

        // persist switched app appId in the settings
        Paper.book("config").write("appGroupId", appSwitchRequest.getMetadata().getAppId());
        Paper.book("config").write("appName", appSwitchRequest.getMetadata().getAos_appname());

        // kill old app -> will start new app
        appSwitchRequest.getMainActivity().resetMenuIndexAndKillYourself();
    }

    public void preloadComponents(final ProjectSpecification spec, final DeviceInfo deviceInfo,
                                  final PreloadCallback preloadCallback) {
        // total is counted before the online check. When offline, the method returns before any
        // progress call.
        int total = deviceInfo.getComponents().size();
        if (!weAreOnline())
            return;

        // Progress starts at 0. Every branch below adds one, so the last call reports total of
        // total. For the components [Booklet, Coupons, Coupons] the calls are (3,0), (3,1), (3,2),
        // (3,3), and one CouponsContainer event follows. The count covers components handled by
        // the loop, not loads that have finished.
        preloadCallback.progress(total, 0);
        int count = 0;
        boolean preloadCoupons = false;

        for (ComponentReference componentDTO : deviceInfo.getComponents()) {
            if (componentDTO.getType().equals(ComponentType.Wikitude_AR)) {
                getEventBus().post(new LoadComponentEvent(WikitudeARComponent.class, componentDTO.getRef()));
                count++;
                preloadCallback.progress(total, count);
            } else if (componentDTO.getType().equals(ComponentType.Booklet)) {
                getEventBus().post(new LoadComponentEvent(BonusBooklet.class, componentDTO.getRef()));
                count++;
                preloadCallback.progress(total, count);
            } else if (componentDTO.getType().equals(ComponentType.Coupons)) {
                // Coupons are loaded once after the loop
                count++;
                preloadCallback.progress(total, count);
                preloadCoupons = true;

            } else if (componentDTO.getType().equals(ComponentType.Recommendation)) {
                getEventBus().post(new LoadComponentEvent(RecommendationComponent.class, componentDTO.getRef()));
                count++;
                preloadCallback.progress(total, count);
            } else {
                // Default -> do nothing
                count++;
                preloadCallback.progress(total, count);

            }
        }

        if (preloadCoupons) {
            // A single container event without a ref, however many Coupons references there were.
            getEventBus().post(new LoadComponentEvent(CouponsContainer.class));

        }


    }


    /**
     * Replaces the whole known beacon set and starts the monitoring service. If the service is
     * already running, startService hands it the new intent again.
     */
    public void onEvent(Beacons beaconDtos) {
        knownBeacons = beaconDtos;

        // start automatic beacon monitoring
        Intent service = new Intent(this, BeaconMonitoringService.class);
        startService(service);
    }

    /**
     * Runs on an EventBus background thread. The notification helper depends on the SDK level:
     * Android O and later use the channel-aware version.
     */
    public void onEventBackgroundThread(AsyncPushNotification pushNotification) {
        (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                ? new NotificationUtilImpl26()
                : new NotificationUtilImpl16())
                .showNotification(this,
                pushNotification.message,
                pushNotification.playSound,
                pushNotification.soundId,
                pushNotification.pIntent,
                pushNotification.imageURL, pushNotification.isChatReelated);
    }

    public String getAppUser() {
        return metadata.getString(appconfig_appUser);
    }

    public String getTrustedServer() {
        // A value saved in the "config" book wins over the manifest value. isInvertedIcons,
        // splashScreenBackgroundColor and isShowAppName follow the same pattern.
        return Paper.book("config").read(trustedServer, metadata.getString(trustedServer));
    }

    public boolean isInvertedIcons() {
        return Paper.book("config").read("invertedIcons", metadata.getBoolean("invertedIcons", false));
    }

    public String splashScreenBackgroundColor() {
        // The manifest holds the hex value without '#'. For example, "1A2B3C" becomes "#1A2B3C",
        // and a missing value gives "#000000". A value saved under "splash-background" is returned
        // as it is, so it must already include the '#'.
        String col = "#"+metadata.getString("splash-background", "000000");
        return Paper.book("config").read("splash-background",col);
    }

    public boolean isShowAppName() {
        // Unlike the other flags, this one defaults to true when the manifest does not set it.
        return Paper.book("config").read("showAppName", metadata.getBoolean("showAppName", true));
    }

    public String getAppCDNRootUrl() {
        // Uses getAppId, which falls back to the group id. For example, an S3 root R and an app id
        // a give R/a.
        return metadata.getString("appconfig_s3url") + "/" + getAppId();
    }

    public String getCDNRootUrl() {
        return metadata.getString("appconfig_s3url");
    }

    public String getServerUrl() {
        // The manifest can override the REST base URL; otherwise the built-in default is used.
        // getServerSearchUrl follows the same pattern.
        return metadata.getString("tellavio.REST.URL","https://portal.example/rest-api/");
    }


    public String getChatServerBaseUrl() {
        return metadata.getString("tellavio.chat.baseUrl");
    }


    public String getFileShareServerBaseUrl() {
        return metadata.getString("tellavio.fileshare.baseUrl");
    }

    public String getServerSearchUrl() {
        return metadata.getString("tellavio.search.URL","https://search.portal.example/");
    }

    public DataStore getStore() {
        return store;
    }

    public String getAppGroupId() {
        // The saved group id from an app switch or resetApp wins over the manifest value.
        return Paper.book("config").read("appGroupId", metadata.getString("appGroupId"));
    }

    public String getAppIconUrl() {
        return metadata.getString("appconfig_s3url") + "/" + getAppGroupId() + "/metadata/aosHighResolutionIcon.png";
    }

    public String getAppName() {
        // Falls back to the group id when no name is saved; getAppId falls back in the same way.
        return Paper.book("config").read("appName", getAppGroupId());
    }

    public String getAppId() {
        return Paper.book("config").read("appId", getAppGroupId());
    }

    public void setAppId(String appId) {
        Paper.book("config").write("appId", appId);
    }

    public String getConnectToken() {
        return Paper.book("config").read("connectToken", null);
    }

    public void setConnectToken(String token) {
        Paper.book("config").write("connectToken", token);
    }

    public String getAppPassword() {
        return metadata.getString(appconfig_app_password);
    }

    public boolean needsBeaconSupport() {
        return metadata.getBoolean("beacon_support", false);
    }

    public String getAppConfigUrl() {
        // An explicit appconfig_url wins; otherwise the URL is built as
        // <s3url>/<groupId>/config.json.
        String tmp = metadata.getString("appconfig_url");
        if (tmp != null)
            return tmp;

        return metadata.getString("appconfig_s3url") + "/" + getAppGroupId() + "/config.json";
    }

    public BeaconManager getBeaconManager() {
        return BeaconManager.getInstanceForApplication(this);
    }

    public String getAppPushId() {
        return metadata.getString("appconfig_app_push_projectId", "PUSH_PROJECT_ID_PLACEHOLDER");
    }

    public int getAppColor() {
        return appColor;
    }

    public int getNavigationDrawerBackgroundColor() {
        return navigationBackgroundColor;
    }

    public void setNavigationDrawerBackgroundColor(int navigationBarBackgroundColor) {
        this.navigationBackgroundColor = navigationBarBackgroundColor;
    }

    public void setAppColor(int appColor) {
        this.appColor = appColor;
    }

    public void setAppColorDTO(Color color) {
        this.appColorDTO = color;
    }

    public Color getAppColorDTO() {
        return appColorDTO;
    }

    /**
     * Get Screenwidth
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }


    /**
     * Get ScreenHeight
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * get the default event bus
     */
    public EventBus getEventBus() {
        // The one process-wide default bus. Fragments and this application all post and subscribe
        // on it.
        return EventBus.getDefault();
    }

    public int getAppIconRes() {
        // Resolved by name at run time; getIdentifier returns 0 when the resource does not exist.
        return getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
    }

    /**
     * get app icon bitmap from the drawable resources
     */
    public Bitmap getAppIcon() {
        int id = getResources().getIdentifier("appicon", "drawable", getPackageName());
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * get app version from manifest
     */
    public String getAppVersion() {
        String version;
        try {
            // Falls back to "" when the package lookup fails; getAppVersionNumber returns -1 in
            // that case.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return version;
    }

    /**
     * get app version code from manifest
     */
    public int getAppVersionNumber() {
        int version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = -1;
        }
        return version;
    }

    public boolean isAppSwitchEnabled() {
        // Reads false until an ActivateAdminModeEvent has saved a value.
        Boolean switchActivated = Paper.book("config").read("appSwitch", false);
        return switchActivated;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public HtmlLoader getHtmlLoader() {
        return htmlLoader;
    }


    public Beacon findBeaconById(String beaconId) {

        // Looks the id up in the beacon set from the most recent Beacons event.
        return knownBeacons.map.get(beaconId);
    }


    public void setGlobalProgress(View progressBar) {
        this.globalProgress = progressBar;
    }

    public void showGlobalProgress(boolean showProgress) {
        // setGlobalProgress must have been called first. GONE also frees the view's layout space.
        if (showProgress)
            globalProgress.setVisibility(View.VISIBLE);
        else
            globalProgress.setVisibility(View.GONE);
    }

    public void showToast(Activity context, String toastMessage, int position) {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.wrong_pin_toast,
                null);

        // Eight values give an x and y radius for each of the four corners, so every corner is
        // rounded by 30 px.
        float[] radius = new float[8];
        radius[0] = 30;
        radius[1] = 30;
        radius[2] = 30;
        radius[3] = 30;
        radius[4] = 30;
        radius[5] = 30;
        radius[6] = 30;
        radius[7] = 30;
        final ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radius, null,
                null));
        // appColor is the fallback; a non-empty menu background colour from appColorDTO replaces
        // it. appColorDTO must already be set, and parseColor throws IllegalArgumentException on a
        // malformed colour string.
        shape.getPaint().setColor(appColor);
        if (StringUtils.isNotEmpty(appColorDTO.getAos_menuBgColor())) {
            int color = android.graphics.Color.parseColor(appColorDTO.getAos_menuBgColor());
            shape.getPaint().setColor(color);
        }
        layout.setBackgroundDrawable(shape);

        TextView text = (TextView) layout.findViewById(R.id.toastText);
        // White text unless appColorDTO gives a menu text colour, which goes through the same
        // parseColor step.
        text.setTextColor(android.graphics.Color.WHITE);
        if (StringUtils.isNotEmpty(appColorDTO.getAos_menuTextColor())) {
            int color = android.graphics.Color.parseColor(appColorDTO.getAos_menuTextColor());
            text.setTextColor(color);
        }
        text.setText(toastMessage);

        ImageView iv = (ImageView) layout.findViewById(R.id.toastImage);
        iv.setBackgroundDrawable(appIcon);

        Toast toast = new Toast(context);
        // position is a Gravity value and is applied without offsets.
        toast.setGravity(position, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


}
