/*
 * Event carrying the WebView and URL of a finished page load, posted from WebViewCofigurer's
 * onPageFinished.
 */
package de.lorvenix.gba;

import android.webkit.WebView;

public class PageLoadFinishedEvent {

    public String url;
    public WebView webview;

    public PageLoadFinishedEvent(WebView view, String url) {
        this.webview = view;
        this.url = url;
    }

}
