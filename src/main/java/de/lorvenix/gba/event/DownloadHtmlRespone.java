/*
 * Holds the result for one HTML URI: the source URI fixed by the constructor, a local URI and
 * WebView set later, and a public data string written without a setter.
 */
package de.lorvenix.gba.event;

import android.net.Uri;
import android.webkit.WebView;

public class DownloadHtmlRespone {

    private Uri htmlUri;
    private Uri localUri;
    private WebView view;
    public String data;

    public Uri getHtmlUri() {
        return htmlUri;
    }

    public void setHtmlUri(Uri htmlUri) {
        this.htmlUri = htmlUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public WebView getView() {
        return view;
    }

    public void setView(WebView view) {
        this.view = view;
    }

    public DownloadHtmlRespone(Uri htmlUri) {
        this.htmlUri = htmlUri;
    }
}
