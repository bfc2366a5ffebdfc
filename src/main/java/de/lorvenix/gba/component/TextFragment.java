/*
 * Shows a text/image component: web content, an optional header image and optional audio. The
 * component is fetched by componentRef and stored for offline use, with the stored copy used when
 * the request fails. Either copy is posted on the event bus and rendered in onEventMainThread.
 * After a page has loaded, the share menu is filled from a share_url meta element, and a stored
 * navigation argument is dispatched into the page. The fragment also handles QR scan results, HTTP
 * auth with the device's credentials, fullscreen custom views and back navigation for the web view
 * it hosts.
 */
package de.lorvenix.gba.component;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.PageLoadFinishedEvent;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.component.qrcodes.BarcodeValidator;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.TextImageComponent;

import io.paperdb.Paper;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the WebViewContainer for its own web view, so the shared web view configuration can call
 * back into it.
 */
public class TextFragment extends FragmentWithAudioSupport implements WebViewContainer {

    /**
     * Set by the network callbacks and again by the event handler; it stays null until one of them
     * delivers a component.
     */
    private TextImageComponent textImageComponent;

    private WebView webView;

    private ImageView imageView;

    /**
     * Non-null only while a fullscreen custom view is shown; handleBackPressed uses it to close
     * that view first.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private View rootView;

    // Provides the share intent for the share menu item.
    ShareActionProvider mShareActionProvider;
    /**
     * Created in onCreateOptionsMenu; onPrepareOptionsMenu relies on it already being set.
     */
    private MenuItem shareMenuItem;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Both callbacks hide the progress indicator again, so it is cleared on success, on error
        // status and on failure.
        application.showGlobalProgress(true);
        // Success caches and posts the fresh component. Failure, or an error status, posts the
        // cached copy, if one was stored.
        Tellavio.getTellavioAPI().loadTextImageComponent(componentRef).enqueue(new Callback<TextImageComponent>() {
            @Override
            public void onResponse(Call<TextImageComponent> call, Response<TextImageComponent> response) {
                application.showGlobalProgress(false);
                if (response.isSuccessful()){
                    textImageComponent = response.body();
                    // Stores the fresh component under its reference; this is the copy that the
                    // failure path below reads back.
                    Paper.book("textImageComponent").write(componentRef,textImageComponent);
                    application.getEventBus().post(textImageComponent);
                } else {
                    // An error status is treated like a network failure, with a null throwable, so
                    // the stored copy is used.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TextImageComponent> call, Throwable t) {
                application.showGlobalProgress(false);
                // Nothing is posted when no copy was stored, so the screen stays empty.
                textImageComponent = Paper.book("textImageComponent").read(componentRef);
                if (textImageComponent != null)
                    application.getEventBus().post(textImageComponent);
            }
        });
    }


    /**
     * Renders a component posted on the event bus. The isAdded check drops results that arrive
     * after the fragment was detached, since the steps below need its activity and view. Loads the
     * content URL into the web view, shows or hides the image and prepares audio when an audio URL
     * exists.
     */
    public void onEventMainThread(TextImageComponent _textImageComponent) {
        if (!isAdded()){
            return;
        }
        this.textImageComponent = _textImageComponent;
        if (textImageComponent == null) {
            return;
        }
        if (textImageComponent.isFacebookEnabled() && textImageComponent.getContentUrl()!=null) {
            // Rebuilds the options menu so onPrepareOptionsMenu can show the share item for this
            // component.
            getActivity().invalidateOptionsMenu();
        }
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; it is passed on as-is to the web view
        // configuration.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        WebViewCofigurer.configureWebView(activeNetwork, application, getActivity(), this, textImageComponent.isZoomEnabled(), textImageComponent.isZoomEnabled());

        application.getHtmlLoader().load(webView, textImageComponent.getContentUrl(), true);

        if (StringUtils.isBlank(textImageComponent.getImageUrl())) {
            // A blank image URL hides the image view instead of loading into it.
            getView().findViewById(R.id.textimagecomponent_image).setVisibility(View.GONE);
        } else {
            application.getImageLoader().load(imageView, textImageComponent.getImageUrl(), false);
        }

        if (StringUtils.isNotBlank(textImageComponent.getAudioUrl()))
            prepareSong(textImageComponent.getAudioUrl());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.textimage_actionbar, menu);
        shareMenuItem = menu.findItem(R.id.menu_item_share);
        // The share item's action provider receives its share intent only after a page has loaded.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                return false;
            }
        });

    }

    /**
     * Hides the share item by default and shows it only once a share-enabled component has been
     * delivered.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        shareMenuItem.setVisible(false);
        if (textImageComponent != null && textImageComponent.isFacebookEnabled()) {
            shareMenuItem.setVisible(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.textimagecomponent, container, false);

        imageView = rootView.findViewById(R.id.textimagecomponent_image);

        webView = rootView.findViewById(R.id.textimagecomponent_webview);

        // Posts the fragment itself on the event bus once its views exist.
        application.getEventBus().post(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public WebView getWebView() {
        return webView;
    }


    /**
     * After a page finishes loading, builds the share intent from the page's share_url meta
     * element and dispatches a pending navigation argument into the page.
     */
    public void onEventMainThread(final PageLoadFinishedEvent evt) {
        // only this screen's page
        if (evt.webview != webView || !textImageComponent.isFacebookEnabled()) {
            return;
        }

        // evaluateJavascript delivers its result as a JSON-encoded value, so a string arrives
        // wrapped in double quotes.
        webView.evaluateJavascript("document.getElementsByName('share_url')[0].getAttribute('content')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                String link = evt.url;
                s = StringUtils.removeEnd(StringUtils.removeStart(s, "\""), "\"");
                if (StringUtils.startsWith(s, "http")) {
                    link = s;
                }
                Intent myShareIntent = new Intent(Intent.ACTION_SEND);
                myShareIntent.setType("text/plain");
                myShareIntent.putExtra(Intent.EXTRA_TEXT, link);
                myShareIntent.putExtra(Intent.EXTRA_TITLE, link);
                mShareActionProvider.setShareIntent(myShareIntent);
            }
        });

        // A one-shot value from the default book: it is deleted before use, so it is dispatched
        // only once, into the first page that finishes loading.
        String lastNavArgs = Paper.book().read("lastNavArgs", null);
        if (lastNavArgs != null) {
            Paper.book().delete("lastNavArgs");
            // escape the value so it stays inside the JavaScript string literal
            String escapedArgs = lastNavArgs.replace("\\", "\\\\").replace("'", "\\'");
            String jsString = "javascript:window.dispatchEvent(new CustomEvent('openConversation',{detail:{profile:'" + escapedArgs + "'}}))";
            webView.loadUrl(jsString);
        }

    }


    /**
     * Wird abgefeuert wenn ein QR Code gescannt wurde.
     */
    public void onEventMainThread(IntentResult scanResult) {
        // Handles a scanned QR code only when a QR activator is waiting; otherwise the result is
        // ignored.
        if (!isAdded()){
            return;
        }
        if (SpecialUrlHandler.lastQRActivator == null) {
            return;
        }
        try {
            // Decoding comes first; if it throws, the toast is shown and the pending activator
            // stays set for the next scan.
            Map decoded = BarcodeValidator.decode(scanResult.getContents());

            String qrActivator = SpecialUrlHandler.lastQRActivator;
            // Cleared before posting, so one scan activates only one component.
            SpecialUrlHandler.lastQRActivator = null;

            // Asks for activation of the waiting component by QR type, passing the id from the
            // decoded code.
            LoadComponentEvent evt = new LoadComponentEvent(ComponentActivator.ComponentActivatorResponse.class, qrActivator);
            evt.args.add(ComponentActivator.TYPE_QR);
            evt.args.add(decoded.get("id"));
            application.getEventBus().post(evt);
        } catch (Exception e) {
            application.showToast(getActivity(), "Fehlerhafter Barcode!", Gravity.CENTER);
        }
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
        // Answers every auth challenge with the device UUID and the connect token of the device
        // info stored under "deviceInfo" in the default book.
        DeviceInfo deviceInfo = Paper.book().read("deviceInfo");
        handler.proceed(application.getDeviceUUID(), deviceInfo.getConnectToken());
    }

    /**
     * Back handling in priority order: close a fullscreen custom view, then go back in web
     * history. Returning false lets the host activity handle back itself.
     */
    public boolean handleBackPressed() {
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            return true;
        } else if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps the page for a fullscreen view from the web view: the action bar and text container
     * are hidden and the view is placed in the fullscreen frame.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mCustomViewCallback = callback;

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        rootView.findViewById(R.id.textViewContainer).setVisibility(View.GONE);
        FrameLayout v = rootView.findViewById(R.id.fullscreen_custom_content);
        v.addView(view);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses onShowCustomView; clearing the callback returns back handling to the web history.
     */
    public void onHideCustomView() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        rootView.findViewById(R.id.textViewContainer).setVisibility(View.VISIBLE);
        FrameLayout v = rootView.findViewById(R.id.fullscreen_custom_content);
        v.removeAllViews();
        v.setVisibility(View.GONE);
        mCustomViewCallback = null;
    }


    @Override
    public List<String> getContextCookies() {
        // Returns null; this screen supplies no extra cookies.
        return null;
    }


    @Override
    public int getRequestedOrientation() {

        // Allows sensor rotation only when the application permits it; otherwise the inherited
        // orientation is kept.
        if (application.isRotationAllowed()) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            return super.getRequestedOrientation();
        }
    }

}
