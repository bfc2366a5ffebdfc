package de.lorvenix.gba.component.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.event.WifiStateAccessGrantedEvent;
import de.lorvenix.gba.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WifiConnectFragment
        extends GbaFragment implements WebViewContainer {


    private static final String TAG = WifiConnectFragment.class.getSimpleName();
    /**
     * Request code passed to EasyPermissions when the three permissions are requested in
     * onEventMainThread.
     */
    public static final int WIFI_ACCESS_AND_CHANGE = 9901;
    private WebView webView;
    private WifiManager wifiManager;
    /**
     * Null until onEventMainThread receives the API result; refreshView and connectToNetwork read
     * it.
     */
    private WIFIConnectComponent component;
    /**
     * Replaced by startScan and again on each scan-results broadcast.
     */
    private List<ScanResult> lastScanResults = new ArrayList<>();

    public WifiConnectFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The scan's receivers end with the page they report to.
     */
    @Override
    public void onDestroyView() {
        // Both receivers are registered on the application context, so they outlive this view
        // unless they are removed here.
        try {
            application.unregisterReceiver(wifiScanReceiver);
            application.unregisterReceiver(connectivityChangedReceiver);
        } catch (IllegalArgumentException e) {
            // no scan was started, so nothing was registered
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Gibt das Layout dieses Fragments zurück
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }


    /**
     * Behandelt das Fragment, nachdem die View erstellt wurde.
     * Bindet die Ressourcen des Layouts an Java-Objekte an.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialisiert die zentrale WebView, um Inhalte anzuzeigen
        webView = view.findViewById(R.id.profile_webview);
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must stay enabled, because setConnectionStatus drives the page through
        // javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("wifi-connect://")) {
                    String uuid = StringUtils.removeStart(url, "wifi-connect://");
                    connectToNetwork(uuid);
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished load clears the status; firstLoad is declared further
                // down and starts as true.
                if (firstLoad) {
                    setConnectionStatus("");
                    firstLoad = false;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

        // Both callbacks hide the progress again, so it cannot stay visible after the request
        // ends.
        application.showGlobalProgress(true);

        Tellavio.getTellavioAPI().loadWIFIConnectComponent(componentRef).enqueue(new Callback<WIFIConnectComponent>() {
            @Override
            public void onResponse(Call<WIFIConnectComponent> call, Response<WIFIConnectComponent> response) {
                application.showGlobalProgress(false);
                // error responses carry no body
                if (response.body() != null)
                    application.getEventBus().post(response.body());
            }

            @Override
            public void onFailure(Call<WIFIConnectComponent> call, Throwable t) {
                // On failure component stays null, so neither the scan nor the page load starts.
                application.showGlobalProgress(false);
            }
        });

    }

    /**
     * Reads the results the system already holds instead of starting a scan; newer results arrive
     * through wifiScanReceiver.
     */
    void startScan() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        application.registerReceiver(wifiScanReceiver, filter);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        application.registerReceiver(connectivityChangedReceiver, connectivityFilter);

        lastScanResults = wifiManager.getScanResults();

        // Needs component to be set, because the page URL comes from it.
        refreshView();
    }

    private void setConnectionStatus(String status) {
        // The status is placed inside a single-quoted JavaScript string, so "WiFi" becomes
        // javascript:setConnectionStatus('WiFi'); this class passes only "WiFi" or "".
        webView.loadUrl("javascript:setConnectionStatus('"+status+"')");
    }

    private void connectToNetwork(String uuid) {

        // Without CHANGE_WIFI_STATE the method returns at once and the page gets no status update.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CHANGE_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            return;
        }

        WIFIConnectEntry entry = null;

        // The first entry whose uuid equals the one taken from the URL is used.
        for (WIFIConnectEntry e : component.getWifiNetworkInfos() ) {
            if (e.getUuid().equals(uuid)) {
                entry = e;
                break;
            }
        }

        if (entry == null) {
            // no network with given uuid found - this should not happen!!!
            return;
        }

        wifiManager.disconnect();

        String selectedSSID = entry.ssid;

        // remove existing configurations of this network before adding it again
        // With WiFi switched off there is no list of configured networks.
        List<WifiConfiguration> existing = wifiManager.getConfiguredNetworks();
        // Saved SSIDs are stored in double quotes, so an entry ssid of home is compared as
        // "\"home\"".
        for ( WifiConfiguration config : existing == null ? new ArrayList<WifiConfiguration>() : existing) {
            if (config.SSID != null && config.SSID.equals("\"" + selectedSSID + "\"")) {
                wifiManager.removeNetwork(config.networkId);
            }
        }

        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + entry.ssid + "\"";
        // Android reads a quoted preSharedKey as a plain passphrase rather than as a hex key.
        conf.preSharedKey = "\"" + entry.getPassphrase() + "\"";


        // The id returned here is not kept; the loop below finds the new network again by its
        // quoted SSID.
        wifiManager.addNetwork(conf);

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // enableNetwork with true disables the other networks. The status is set to "WiFi" at
        // once, before the connection exists, and connectivityChangedReceiver corrects it on the
        // next broadcast.
        for( WifiConfiguration config : configuredNetworks == null ? new ArrayList<WifiConfiguration>() : configuredNetworks ) {
            if (config.SSID != null && config.SSID.equals("\"" + selectedSSID + "\"")) {
                wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();
                setConnectionStatus("WiFi");
            }
        }


    }

    public void onEventMainThread(WIFIConnectComponent c) {
        // Stored before the permission check, so a scan started later by
        // WifiStateAccessGrantedEvent still finds the component.
        component = c;

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE };
        Activity activity = getActivity();

        // True only if all three permissions are granted; if even one is missing, all three are
        // requested again.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            // Already have permission, do the thing
            startScan();
        } else {
                // Request the permissions
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(activity, WIFI_ACCESS_AND_CHANGE, perms)
                                .setRationale("Wir benötigen Zugriff auf die sichtbaren WiFi-Netzwerke im Umreis")
                                .build()
                );

        }

    }

    boolean firstLoad = true;


    private void refreshView() {
        webView.loadUrl(component.getDynamicPageUrl());
    }

    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Replaces the whole list on every SCAN_RESULTS_AVAILABLE_ACTION broadcast.
            lastScanResults = wifiManager.getScanResults();
            Log.d(TAG, "new wifi scan: " + lastScanResults.size());

        }
    };
    BroadcastReceiver connectivityChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Log.d(TAG, "detected network state change");

            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // "WiFi" only when the active network is Wi-Fi and connected or connecting; mobile
            // data or no network clears the status.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                    && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                setConnectionStatus("WiFi");
            } else {
                setConnectionStatus("");

            }
        }
    };

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public List<String> getContextCookies() {
        return null;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public boolean handleBackPressed() {
        // Returning false leaves the back press to the caller.
        return false;
    }

    /**
     * Relies on onEventMainThread having already stored the component, since the permission
     * request starts there.
     */
    public void onEventMainThread(WifiStateAccessGrantedEvent evt) {
        startScan();
    }

}
