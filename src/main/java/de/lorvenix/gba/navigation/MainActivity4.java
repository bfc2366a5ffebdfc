/*
 * onCreate takes the specification and device info from the launching intent, or else from Paper
 * storage, and applies colours. It then fills navigationItems with buildNavigation and opens one
 * entry with selectItem, which swaps the fragment in the content area and stores its position
 * under "lastPos". Activation results and admin mode rebuild that list, so list positions are only
 * valid until the next buildNavigation. Screens reach this activity by posting events on the
 * application's bus. Results of started activities and permission prompts are routed by request
 * code back onto the bus, to the page bridge or to the URL handler.
 */
package de.lorvenix.gba.navigation;

import android.Manifest;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.IGbaFragment;
import de.lorvenix.gba.WebViewJavascriptInterface;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.AppSwitcherFragment;
import de.lorvenix.gba.component.GbaMainActivity;
import de.lorvenix.gba.component.PushNotificationFragment;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.component.itemtracker.LocationReceiver;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.event.AudioServiceEvent;
import de.lorvenix.gba.event.CameraAccessGrantedEvent;
import de.lorvenix.gba.event.ExtStorageAccessGrantedEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.NavigationItemSelectedEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.ResumeEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.event.WifiStateAccessGrantedEvent;
import de.lorvenix.gba.exception.CustomUncaughtExceptionHandler;
import de.lorvenix.gba.utils.CameraHelper;
import de.lorvenix.gba.utils.InitiateScanEvent;
import de.lorvenix.gba.utils.MediaScanEvent;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.gba.utils.TakePhotoEvent;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.component.ComponentReference;
import de.lorvenix.portal.dto.component.ListComponent;
import de.tellavio.ActivateAdminModeEvent;
import io.paperdb.Paper;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main screen: a navigation drawer with one item per component of the project specification that
 * this device has, showing each item's screen. It also serves the requests the screens post on the
 * bus (component selection, activation, scans, photos, location) and hands activity and
 * permission results back to them.
 */
public class MainActivity4 extends AppCompatActivity implements GbaMainActivity {

    /**
     * Request codes for permission prompts; onRequestPermissionsResult compares requestCode
     * against each of them.
     */
    public static final int LOCATION_PERMISSION = 9865;
    public static final int CAMERA_PERMISSION = 9765;
    public static final int WIFI_PERMISSION = 9901;
    public static final int EXT_STORAGE_PERMISSION = 9665;

    /**
     * Set together with activeLocationOrigin when a web page asks for location.
     * onRequestPermissionsResult answers the callback and clears both, so one result is delivered
     * once.
     */
    public static GeolocationPermissions.Callback activeLocationPermissionsCallback;
    public static String activeLocationOrigin;

    GbaApplication appContext;
    /**
     * Maps component name to this device's ref; refilled from the device info on every
     * buildNavigation.
     */
    Map<String, String> componentRefMappings = new HashMap<>();

    private ProjectSpecification projectSpec;
    private DeviceInfo deviceInfo;
    private final List<NavigationItem> navigationItems = new ArrayList<>();
    private ArrayAdapter<NavigationItem> navigationAdapter;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * -1 until the first successful selectItem; getSelectedItem returns null until then.
     */
    private int currentPosition = -1;
    /**
     * Flips between 0 and 1 on each ShowIntermediateProgressEvent.
     */
    private int progressRequests = 0;
    private MediaPlayer audioPlayer;
    /**
     * True while a crop started from the image chooser is running, so its result goes to the page
     * bridge instead of the URL handler.
     */
    private boolean cropForPageBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (GbaApplication) getApplicationContext();
        setContentView(R.layout.main_activity);
        appContext.setGlobalProgress(findViewById(R.id.global_progress));

        // When the intent lacks the specification, the copy stored under the class's simple name
        // in the "global" book is used.
        projectSpec = (ProjectSpecification) getIntent().getSerializableExtra(SplashScreen.PROJECT_SPEC_DATA_KEY);
        if (projectSpec == null)
            projectSpec = Paper.book("global").read(ProjectSpecification.class.getSimpleName());
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(SplashScreen.DEVICE_INFO_DATA_KEY);
        if (deviceInfo == null)
            deviceInfo = Paper.book().read("deviceInfo");

        // applyAppState dereferences projectSpec, so it must run after the specification is found
        // above.
        applyAppState();
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(this, appContext));

        drawer = findViewById(R.id.main_drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, android.R.string.ok, android.R.string.cancel);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView navigationList = findViewById(R.id.main_navigation);
        navigationList.setBackgroundColor(appContext.getNavigationDrawerBackgroundColor());
        // The adapter is backed by navigationItems itself; buildNavigation edits that list in
        // place and then notifies the adapter.
        navigationAdapter = new ArrayAdapter<NavigationItem>(this, R.layout.navigation_item, navigationItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.navigation_item, parent, false);
                NavigationItem item = getItem(position);
                ((ImageView) row.findViewById(R.id.navigation_item_icon)).setImageDrawable(item.getIcon(MainActivity4.this));
                TextView title = row.findViewById(R.id.navigation_item_title);
                title.setText(item.getTitle());
                // Menu text colour is only applied when the project sets one, as a string
                // parseColor accepts, e.g. "#FF0000".
                if (appContext.getAppColorDTO() != null && StringUtils.isNotEmpty(appContext.getAppColorDTO().getAos_menuTextColor()))
                    title.setTextColor(android.graphics.Color.parseColor(appContext.getAppColorDTO().getAos_menuTextColor()));
                return row;
            }
        };
        navigationList.setAdapter(navigationAdapter);
        navigationList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            selectItem(position);
            drawer.closeDrawers();
        });
        // Must run before selectItem below, which indexes into navigationItems.
        buildNavigation();

        // Registered before the first selection, so events posted while the first screen starts
        // reach this activity.
        appContext.getEventBus().register(this);

        // Opens the component named by the intent, or else the stored position; see firstPosition.
        selectItem(firstPosition(getIntent().getStringExtra(SplashScreen.SELECTED_COMPONENT_ID)));

        String beaconId = getIntent().getStringExtra(SplashScreen.BEACON_ID);
        // A launch caused by a beacon also asks for that beacon's component to be activated.
        if (beaconId != null)
            activateByBeacon(beaconId);
        // Monitoring starts only when the app needs beacons and the Bluetooth check passes.
        if (appContext.needsBeaconSupport() && NavigationKt.verifyBluetooth(this))
            NavigationKt.startBeaconMonitoring(this);
    }

    /**
     * Sets what the screens read from the application: colours, screen size, and that the app
     * runs (beacon events are posted only then).
     */
    private void applyAppState() {
        appContext.setRestart(false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        appContext.setScreenWidth(metrics.widthPixels);
        appContext.setScreenHeight(metrics.heightPixels);
        // A specification without a colour gets a new Color, so the values below come from its
        // defaults.
        de.lorvenix.portal.dto.Color color = projectSpec.getAppColor() != null ? projectSpec.getAppColor() : new de.lorvenix.portal.dto.Color();
        appContext.setAppColorDTO(color);
        // Alpha is a fraction scaled to 0..255; for example 0.5 gives Math.round(127.5) = 128.
        appContext.setAppColor(android.graphics.Color.argb(Math.round(color.getAlpha() * 255), color.getR(), color.getG(), color.getB()));
        // The drawer keeps its current background unless the specification sets one.
        if (StringUtils.isNotEmpty(color.getAos_menuBgColor()))
            appContext.setNavigationDrawerBackgroundColor(android.graphics.Color.parseColor(color.getAos_menuBgColor()));
    }

    /**
     * One item per component of the specification that this device has (a ref in the device
     * info) and that has a screen; then the app switcher and, for admins, the push composer.
     */
    void buildNavigation() {
        // Cleared first so refs of components the new device info no longer has do not linger.
        componentRefMappings.clear();
        for (ComponentReference comp : deviceInfo.getComponents()) {
            componentRefMappings.put(comp.getName(), comp.getRef());
        }
        navigationItems.clear();
        List<ComponentReference> components = projectSpec.getComponents();
        // The specification index i becomes the item's order position.
        for (int i = 0; i < components.size(); i++) {
            NavigationItem item;
            try {
                item = NavigationKt.createNavigationItemFromComponentRef(this, components.get(i), i);
            } catch (Exception e) {
                // a screen loaded by class name (BlueCode) that this build lacks
                continue;
            }
            // Entries without a ref or a screen class are dropped, so list positions can differ
            // from specification indexes.
            if (item.getRef() != null && item.getFragmentClazz() != null)
                navigationItems.add(item);
        }
        // Extra entries always come after all component entries.
        if (appContext.isAppSwitchEnabled())
            navigationItems.add(extraItem("appswitcher", "App wechseln", AppSwitcherFragment.class));
        if (appContext.isAdminMode())
            navigationItems.add(extraItem("pushcomposer", "Push senden", PushNotificationFragment.class));
        navigationAdapter.notifyDataSetChanged();
    }

    private NavigationItem extraItem(String name, String title, Class<?> fragmentClazz) {
        // The name doubles as ref, so matches() finds the entry by either. With no icon name,
        // getIcon falls back to the info drawable. The order position is the list size, which is
        // the index the entry gets.
        NavigationItem item = new NavigationItem(name, name, getResources().getDrawable(R.drawable.info), null, null, title, navigationItems.size());
        item.setFragmentClazz(fragmentClazz);
        return item;
    }

    /**
     * The selected component (by name or ref), else the remembered position, else the first.
     */
    private int firstPosition(String selectedComponentId) {
        int position = indexOf(selectedComponentId);
        if (position >= 0)
            return position;
        // A stored position outside the current list, e.g. 5 with three entries, falls back to 0.
        int lastPos = Paper.book().read("lastPos", 0);
        return lastPos < navigationItems.size() ? lastPos : 0;
    }

    private int indexOf(String componentId) {
        // Returns the first match; a null id never matches, so it yields -1.
        for (int i = 0; i < navigationItems.size(); i++) {
            if (navigationItems.get(i).matches(componentId))
                return i;
        }
        return -1;
    }

    void selectItem(int position) {
        // Out-of-range positions are ignored, including -1 from indexOf.
        if (position < 0 || position >= navigationItems.size())
            return;
        NavigationItem item = navigationItems.get(position);
        Fragment fragment;
        try {
            // The screen class needs a public no-argument constructor; failure is rethrown
            // unchecked because nothing can be shown.
            fragment = (Fragment) item.getFragmentClazz().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot show " + item.getName(), e);
        }
        Bundle args = new Bundle();
        // These arguments are the only link between the new screen and its entry; they are set
        // before the fragment is attached.
        args.putString(GbaFragment.COMPONENT_REF_PARAM, item.getRef());
        args.putString(GbaFragment.COMPONENT_TITLE, item.getTitle());
        args.putString(GbaFragment.COMPONENT_NAME, item.getName());
        args.putInt(GbaFragment.COMPONENT_ICON, item.getIconResId(this));
        fragment.setArguments(args);
        // Posted before the transaction, so listeners learn the new item before its fragment is
        // attached.
        appContext.getEventBus().post(new NavigationItemSelectedEvent(item));
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        // Runs the replace at once, so the new fragment is attached when this method returns.
        getFragmentManager().executePendingTransactions();
        setTitle(item.getTitle());
        currentPosition = position;
        // Stored so that firstPosition reopens this entry on the next start.
        Paper.book().write("lastPos", position);
    }

    public NavigationItem getSelectedItem() {
        return currentPosition >= 0 ? navigationItems.get(currentPosition) : null;
    }

    public List<NavigationItem> getNavigationItems() {
        return navigationItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set before launching a scan or photo.
        appContext.setActivityStarted(false);
        appContext.getEventBus().post(new ResumeEvent());
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no handler can start audio after the player is released.
        appContext.getEventBus().unregister(this);
        if (audioPlayer != null)
            audioPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_content);
        // The activity handles back only when the web container reports that it did not.
        if (fragment instanceof WebViewContainer && ((WebViewContainer) fragment).handleBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void resetMenuIndexAndKillYourself() {
        // Reset so that the relaunched splash screen leads to the first entry.
        Paper.book().write("lastPos", 0);
        Intent intent = new Intent(this, SplashScreen.class);
        // Clears the task so this activity does not stay beneath the new start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(SelectComponentEvent event) {
        // Only non-null arguments overwrite the value stored under "lastNavArgs".
        if (event.args != null)
            Paper.book().write("lastNavArgs", event.args);
        int position = indexOf(event.componentId);
        // An id not in the current list is ignored.
        if (position >= 0)
            selectItem(position);
    }

    /**
     * A screen shows itself: take its orientation.
     */
    public void onEventMainThread(IGbaFragment fragment) {
        setRequestedOrientation(fragment.getRequestedOrientation());
    }

    /**
     * Opens the list component with the entry the link names selected.
     */
    public void onEventMainThread(OpenListDetailEvent event) {
        int position = indexOf(event.component);
        if (position < 0)
            return;
        // The load event carries the link event in its args and is posted before selectItem
        // creates the list screen.
        LoadComponentEvent load = new LoadComponentEvent(ListComponent.class, navigationItems.get(position).getRef());
        load.args.add(event);
        appContext.getEventBus().post(load);
        selectItem(position);
    }

    public void onEventMainThread(ComponentActivator.ComponentActivatorResponse response) {
        // On failure, show the unknown-code toast unless the activation is quiet.
        if (!response.success) {
            if (!response.quiet)
                appContext.showToast(this, getString(R.string.code_unknown), Gravity.CENTER);
            return;
        }
        // New device info is kept in memory and stored under "deviceInfo", the key onCreate falls
        // back to.
        if (response.deviceInfo != null) {
            deviceInfo = response.deviceInfo;
            Paper.book().write("deviceInfo", deviceInfo);
        }
        // The list is rebuilt after every success, even without new device info.
        buildNavigation();
        // A quiet activation only refreshes the menu; otherwise the activated component opens if
        // it is in the list.
        if (!response.quiet && response.activatedComponent != null) {
            int position = indexOf(response.activatedComponent);
            if (position >= 0)
                selectItem(position);
        }
    }

    public void onEventMainThread(ShowIntermediateProgressEvent event) {
        // The first event gives 1 and shows the progress, the next gives 0 and hides it. Show and
        // hide requests therefore have to alternate.
        progressRequests = (progressRequests + 1) % 2;
        appContext.showGlobalProgress(progressRequests == 1);
    }

    public void onEventMainThread(Beacon beacon) {
        // Beacons seen by monitoring are handled like a launch from a beacon.
        activateByBeacon(beacon.getId());
    }

    private void activateByBeacon(String beaconId) {
        // The beacon id goes where a component ref would go, and the activator type goes in args.
        LoadComponentEvent event = new LoadComponentEvent(ComponentActivator.ComponentActivatorResponse.class, beaconId);
        event.args.add(ComponentActivator.TYPE_BEACON);
        appContext.getEventBus().post(event);
    }

    public void onEventMainThread(ActivateAdminModeEvent event) {
        // Admin mode is set at once, but the rebuild is posted to the main looper so it runs after
        // every subscriber has handled this event.
        appContext.setAdminMode(true);
        // the application stores the app switch setting on the same event
        new Handler().post(this::buildNavigation);
    }

    /**
     * Location updates go to the LocationReceiver, which posts them; a single request asks for
     * the last known location.
     */
    @SuppressWarnings("MissingPermission")
    public void onEventMainThread(RequestLocationEvent event) {
        // Without fine location permission, the request is dropped without notice.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;
        if (event.startListener) {
            // Asks for high-accuracy updates about every 10 seconds, at most every 5.
            LocationRequest request = LocationRequest.create().setInterval(10000).setFastestInterval(5000)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Updates go to the PendingIntent from locationIntent(), the same one
            // StopLocationTrackingEvent uses to remove them.
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(request, locationIntent());
        } else {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(location -> {
                // When no location is known yet, nothing is posted.
                if (location != null)
                    appContext.getEventBus().post(new LocationUpdateEvent(location));
            });
        }
    }

    public void onEventMainThread(StopLocationTrackingEvent event) {
        // Removal matches because locationIntent() builds an equal PendingIntent: same service and
        // request code 0.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationIntent());
    }

    private PendingIntent locationIntent() {
        Intent intent = new Intent(this, LocationReceiver.class);
        // FLAG_UPDATE_CURRENT reuses an existing matching intent; FLAG_MUTABLE lets the location
        // service add the result extras.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void onEventMainThread(TakePhotoEvent event) {
        // Marks that another activity is being launched; onActivityResult and onResume clear the
        // mark.
        appContext.setActivityStarted(true);
        CameraHelper.takePhoto(this, event);
    }

    public void onEventMainThread(InitiateScanEvent event) {
        appContext.setActivityStarted(true);
        new IntentIntegrator(this).initiateScan();
    }

    public void onEventMainThread(MediaScanEvent event) {
        // Makes the saved JPEG known to the media store; no completion callback is given.
        MediaScannerConnection.scanFile(this, new String[]{event.file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * broadcast:// links: play the stream at the URL, any other action stops it.
     */
    public void onEventMainThread(AudioServiceEvent event) {
        // Any earlier stream is released first, so at most one player exists.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        // Only "play" with a URL starts a new stream; any other action leaves playback stopped.
        if ("play".equals(event.getAction()) && event.getUrl() != null) {
            try {
                audioPlayer = new MediaPlayer();
                audioPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                audioPlayer.setDataSource(event.getUrl());
                // Playback begins when the asynchronous preparation finishes, so buffering does
                // not block the main thread.
                audioPlayer.setOnPreparedListener(MediaPlayer::start);
                audioPlayer.prepareAsync();
            } catch (Exception e) {
                // A failure while setting up the player shows the default error toast, and nothing
                // plays.
                appContext.showToast(this, getString(R.string.default_error), Gravity.CENTER);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity clears the launch mark, whatever its request code.
        appContext.setActivityStarted(false);
        // Scan and file chooser results are handled before the RESULT_OK check, so they also
        // receive cancellations; the scan is posted only when it has contents.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null)
                appContext.getEventBus().post(result);
        } else if (requestCode == WebViewJavascriptInterface.FILE_CHOOSER_RESULT) {
            if (resultCode == RESULT_OK)
                WebViewJavascriptInterface.instance.processFileChooserResult(data);
        } else if (resultCode != RESULT_OK) {
            // a cancelled crop ends the page bridge's crop too
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
                cropForPageBridge = false;
            // From here on, every branch sees only RESULT_OK.
            return;
        } else if (requestCode == CameraHelper.TAKE_PHOTO_REQUEST) {
            // The photo result goes back on the bus for the screen that asked for it.
            appContext.getEventBus().post(CameraHelper.takePhotoResult(this, data));
        } else if (requestCode == WebViewJavascriptInterface.CAMERA_RESULT) {
            WebViewJavascriptInterface.instance.processCameraResult(data);
        } else if (requestCode == WebViewJavascriptInterface.FILE_ATTACHMENT_PICKER_RESULT) {
            WebViewJavascriptInterface.instance.processAttachmentPickerResult(data);
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // only the page bridge picks this way
            cropForPageBridge = true;
            // The picked image goes straight into the cropper; the flag sends that crop's result
            // to the page bridge.
            CropImage.activity(CropImage.getPickImageResultUri(this, data)).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && cropForPageBridge) {
            // Cleared before delivery, so a later crop goes to the URL handler unless another pick
            // sets the flag again.
            cropForPageBridge = false;
            WebViewJavascriptInterface.instance.processCropResult(CropImage.getActivityResult(data));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crops not started from the chooser go to the URL handler.
            SpecialUrlHandler.processCameraResult(appContext, CropImage.getActivityResult(data));
        } else if (requestCode == SpecialUrlHandler.IMAGE_CHOOSER_RESULT) {
            SpecialUrlHandler.processSelectedImageResult(this, data);
        } else if (requestCode == SpecialUrlHandler.CAMERA_RESULT) {
            SpecialUrlHandler.processCameraResult(data);
        } else if (requestCode == ListDetailActivity.REQUEST_CODE && data != null && data.getStringExtra("componentId") != null) {
            // A component named by the detail screen is posted as a selection, so it goes through
            // the SelectComponentEvent handler.
            appContext.getEventBus().post(new SelectComponentEvent(data.getStringExtra("componentId")));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwards the result to EasyPermissions, so its callbacks on this activity run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // granted is true only with at least one result and every result PERMISSION_GRANTED. An
        // empty array, as from a cancelled prompt, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == LOCATION_PERMISSION) {
            if (activeLocationPermissionsCallback != null) {
                // The web page is answered whether or not access was granted, and the false
                // argument means the choice is not retained.
                activeLocationPermissionsCallback.invoke(activeLocationOrigin, granted, false);
                activeLocationPermissionsCallback = null;
                activeLocationOrigin = null;
            }
        } else if (!granted) {
            // Other denied requests post nothing.
            return;
        } else if (requestCode == CAMERA_PERMISSION) {
            appContext.getEventBus().post(new CameraAccessGrantedEvent());
        } else if (requestCode == WIFI_PERMISSION) {
            appContext.getEventBus().post(new WifiStateAccessGrantedEvent());
        } else if (requestCode == EXT_STORAGE_PERMISSION) {
            appContext.getEventBus().post(new ExtStorageAccessGrantedEvent());
        }
    }
}
