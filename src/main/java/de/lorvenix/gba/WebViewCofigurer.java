/*
 * Prepares a WebView held by a WebViewContainer. If a ProjectSpecification is stored,
 * configureWebView first writes appId, deviceId and token cookies for the portal and the trusted
 * server. It then applies WebSettings and installs a chrome client for geolocation, file choosing
 * and fullscreen views. A view client routes links, limits HTTP auth to isOwnHost, serves embedded
 * jQuery files from assets and swaps failed loads for a bundled error page. Finally it binds the
 * shared WebViewJavascriptInterface as App and picks the cache mode from the active network.
 */
package de.lorvenix.gba;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewCofigurer {

    /**
     * Whether a host is one of the app's own servers: portal, CDN, trusted server, chat or file
     * share.
     */
    public static boolean isOwnHost(GbaApplication appContext, String host) {
        // Hosts are compared exactly, not by suffix: if the portal's host is p.example, then
        // p.example matches but x.p.example does not. Unset URLs are skipped, and a null host
        // becomes the text null, which no parsed server host equals.
        for (String own : Arrays.asList(appContext.getServerUrl(), appContext.getCDNRootUrl(), appContext.getTrustedServer(),
                appContext.getChatServerBaseUrl(), appContext.getFileShareServerBaseUrl())) {
            if (own != null && String.valueOf(host).equals(Uri.parse(own).getHost()))
                return true;
        }
        return false;
    }

    /**
     * Matched against the end of each request URL in shouldInterceptRequest, whatever the host; a
     * matching file is answered from the app's assets instead of the network.
     */
    static List<String> embeddedAssets = Arrays.asList("jquery.mobile-1.4.5.min.css", "jquery.mobile-1.4.5.min.js", "jquery.ui.touch-punch.min.js", "jquery-3.4.1.min.js");

    public static WebSettings configureWebViewWithDefaults(final Activity activity, final WebViewContainer webViewContainer) {
        NetworkInfo activeNetwork = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        GbaApplication appContext = (GbaApplication) activity.getApplicationContext();
        configureWebView(activeNetwork, appContext, activity, webViewContainer, false, false);
        return webViewContainer.getWebView().getSettings();
    }

    /**
     * Konfiguriert den Cache für jeweilige Online Status
     */
    public static void configureWebView(final NetworkInfo activeNetwork, final GbaApplication appContext, final Activity activity, final WebViewContainer webViewContainer, boolean displayZoomControls, boolean useWideViewPort) {

        WebView webView = webViewContainer.getWebView();

        // Without a stored project specification no cookies are written, but every setting below
        // is still applied.
        final ProjectSpecification projectSpecification = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
        if (projectSpecification != null) {
            URL surl;
            try {
                surl = new URL(appContext.getServerUrl());
                String deviceId = appContext.getDeviceUUID();
                String appIdCookieString = "appId=" + projectSpecification.getName() + "; domain=" + surl.getHost() + "; path=" + "/";
                String deviceIdCookieString = "deviceId=" + deviceId + "; domain=" + surl.getHost() + "; path=" + "/";
                // CookieSyncManager must exist before getInstance is called for the sync at the
                // end of this block.
                CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, apps targeting it refuse third-party cookies by default;
                    // this turns them on for this view.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                String url = surl.toString();
                cookieManager.setCookie(surl.toString(), appIdCookieString);
                cookieManager.setCookie(surl.toString(), deviceIdCookieString);

                DeviceInfo di = Paper.book().read("deviceInfo");
                // The connect token goes only to the portal; the trusted server receives the web
                // token instead.
                if (di != null && di.getConnectToken() != null) {
                    String connecTokenCookieString = "connectToken=" + di.getConnectToken() +
                            "; domain=" + surl.getHost() + "; path=" + "/";
                    cookieManager.setCookie(surl.toString(), connecTokenCookieString);
                }

                if (appContext.getTrustedServer() != null) {
                    // A malformed trusted-server URL throws here; because the catch covers the
                    // whole block, the context cookies and the sync below are then skipped.
                    URL ts = new URL(appContext.getTrustedServer());

                    String trustedDeviceIdCookieString = "deviceId=" + deviceId + "; domain=" + ts.getHost() + "; path=" + "/";
                    cookieManager.setCookie(appContext.getTrustedServer(), trustedDeviceIdCookieString);

                    String trustedAppIdCookieString = "appId=" + projectSpecification.getName() + "; domain=" + ts.getHost() + "; path=" + "/";
                    cookieManager.setCookie(appContext.getTrustedServer(), trustedAppIdCookieString);

                    if (di != null && di.getWebToken() != null) {
                        String trustedWebTokenCookieString = "webToken=" + di.getWebToken().getTokenValue() +
                                "; domain=" + ts.getHost() + "; path=" + "/";
                        cookieManager.setCookie(appContext.getTrustedServer(), trustedWebTokenCookieString);
                    }
                }

                // Container cookies are taken as ready name=value text; only the domain and path
                // are appended, always for the portal host.
                if (webViewContainer.getContextCookies() != null) {
                    for (String s : webViewContainer.getContextCookies()) {
                        String contextCookieString = s + "; domain=" + surl.getHost() + "; path=" + "/";
                        cookieManager.setCookie(url, contextCookieString);
                    }
                }

                CookieSyncManager.getInstance().sync();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(displayZoomControls);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(appContext.getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        // This mode is provisional: the end of the method sets the cache mode again from
        // activeNetwork, and that value stays.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!appContext.weAreOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(useWideViewPort);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load HTTP subresources on Lollipop and later, where WebView blocks
            // them by default.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // With the permission granted, the origin is allowed and the answer is retained.
                // Otherwise the callback and origin are parked in MainActivity4's static fields
                // before the request is made under LOCATION_PERMISSION.
                if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Already have permission, do the thing
                    callback.invoke(origin, true, true);
                } else {
                    MainActivity4.activeLocationPermissionsCallback = callback;
                    MainActivity4.activeLocationOrigin = origin;
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt",
                            MainActivity4.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Needs instance to have been created by getInstance, which happens below when App
                // is bound; returning true tells WebView the result will come through
                // valueCallback.
                WebViewJavascriptInterface.instance.showFileChooser(valueCallback);
                appContext.setActivityStarted(true);
                return true;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                webViewContainer.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                webViewContainer.onHideCustomView();
            }
        });

        // A static switch: remote debugging is turned on for every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(true);
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                appContext.showGlobalProgress(false);
                // Subscribers on the app's event bus get the view and URL of each finished page.
                appContext.getEventBus().post(new PageLoadFinishedEvent(view, url));
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Only the app's own servers reach the container, which may answer with the
                // device's credentials.
                if (!isOwnHost(appContext, host)) {
                    handler.cancel();
                    return;
                }
                webViewContainer.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if( SpecialUrlHandler.canHandle(url)) {
                    if( SpecialUrlHandler.handle(url, view.getTitle(), activity, view) ) {
                        // When handle returns true the current page is reloaded; either way true
                        // is returned, so the WebView never navigates to the special URL itself.
                        view.reload();
                    }
                    return true;
                }
                // Links to other sites open outside the app, so their scripts never reach App.
                String host = Uri.parse(url).getHost();
                // On a page at p.example, a link to q.example opens in a custom tab, while a link
                // to the same host or to an own host returns false and loads here. URLs without a
                // host, such as mailto:, also fall through. If the view has no URL yet, any host
                // outside isOwnHost counts as foreign.
                if (host != null && !host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost()) && !isOwnHost(appContext, host)) {
                    appContext.setActivityStarted(true);
                    SpecialUrlHandler.openInCromeTab(activity, Uri.parse(url));
                    return true;
                }

                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d("WebView", "checking if url is known: " + url);
                try {
                    for (String asset : embeddedAssets) {
                        if (url.endsWith(asset)) {
                            Log.d("WebView", "using embedded version: " + asset);

                            // Every listed asset ends in css or js, so the suffix decides between
                            // the two MIME types.
                            String mimeType = asset.endsWith("css") ? "text/css" : "application/javascript";

                            return new WebResourceResponse(
                                    mimeType,
                                    "utf-8",
                                    appContext.getAssets().open(asset));
                        }
                    }
                } catch (Exception e) {
                    // A missing asset lands here and null is returned, so WebView fetches the URL
                    // from the network as usual.
                    Log.e("WebView", "problem loading embedded resource", e);
                }
                return null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A cleartext refusal only shows a toast and leaves the view as it is; any other
                // error replaces the page with the bundled connection-problem page.
                if (description != null && description.startsWith("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
                    Toast.makeText(activity, "HTTP Verbindungen sind in dieser Android Version nicht mehr zulässig!", Toast.LENGTH_LONG).show();
                    return;
                }
                view.loadUrl("file:///android_asset/Verbindungsprobleme.html");
            }

        });
        // Removing first means that configuring the same WebView again binds App once; getInstance
        // also rebinds the shared object to this activity and view.
        webView.removeJavascriptInterface("App");
        webView.addJavascriptInterface(WebViewJavascriptInterface.getInstance(appContext, activity, webView), "App");

        // With a connected network the cache is bypassed; with no network or no connection, cached
        // resources are used whenever present.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }


}
