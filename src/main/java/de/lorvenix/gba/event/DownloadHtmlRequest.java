/*
 * Describes a request to fetch HTML from htmlUri, the only value the constructor needs.
 * Last-modified date, force-reload flag, user agent and target WebView start as null or false and
 * can be set afterwards. Every field has a getter and setter, so any value can be changed after
 * construction.
 */
package de.lorvenix.gba.event;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Date;

public class DownloadHtmlRequest {

    private Date lastModified;
    private boolean forceReload;
    private String userAgent;

    private Uri htmlUri;
    private WebView view;

    public DownloadHtmlRequest(Uri htmlUri) {
        this.htmlUri = htmlUri;
    }

    public Uri getHtmlUri() {
        return htmlUri;
    }

    public void setHtmlUri(Uri htmlUri) {
        this.htmlUri = htmlUri;
    }

    public WebView getView() {
        return view;
    }

    public void setView(WebView view) {
        this.view = view;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
