/*
 * Shows one link in a web view under a toolbar coloured with the application's colour. The link,
 * an optional context id and an optional title come from the starting intent. WebViewCofigurer
 * sets up the web view with the current network info and this activity as the container, and then
 * the application's HTML loader loads the link. As a WebViewContainer, the activity supplies the
 * web view and a context cookie built from the context id.
 */
package de.lorvenix.gba.component.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.WebViewContainer;

import java.util.Collections;
import java.util.List;

/**
 * Lädt einen Link in einer Activity
 */
public class MapLinkActivity extends AppCompatActivity implements WebViewContainer {
    public static final String PARAM_LINK = "link";
    public static final String PARAM_CONTEXT_ID = "contextId";
    public static final String PARAM_TITLE = "title";
    WebView webView;
    String contextId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplinkcomponent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        GbaApplication application = (GbaApplication) getApplicationContext();
        toolbar.setBackgroundColor(application.getAppColor());
        // Shows the up arrow, using the black arrow when icons are inverted.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (application.isInvertedIcons()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        }

        webView = (WebView) findViewById(R.id.maplinkcomponent_webview);
        String link = this.getIntent().getStringExtra(PARAM_LINK);
        contextId = this.getIntent().getStringExtra(PARAM_CONTEXT_ID);
        // Without a title extra, the activity keeps its default title.
        if (this.getIntent().getStringExtra(PARAM_TITLE) != null) {
            this.setTitle(this.getIntent().getStringExtra(PARAM_TITLE));
        }
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that value is handed on
        // unchanged.
        NetworkInfo info = connManager.getActiveNetworkInfo();
        WebViewCofigurer.configureWebView(info, application, this, this,  true, false);
        application.getHtmlLoader().load(webView, link, false);
    }


    @Override
    public List<String> getContextCookies() {
        // A contextId of "abc" gives the single cookie "contextId=abc". Without a context id the
        // result is null.
        if (contextId != null) {
            return Collections.singletonList("contextId="+contextId);
        }
        return null;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
