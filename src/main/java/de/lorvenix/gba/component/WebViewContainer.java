/*
 * Defines what a screen hosting a web view exposes: the view itself, fullscreen custom view
 * handling, HTTP auth answers, back handling and extra cookies. TextFragment implements it and
 * passes itself to the web view configuration.
 */
package de.lorvenix.gba.component;

import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.List;

public interface WebViewContainer {

	public WebView getWebView();

	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	public void onHideCustomView();

	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
			String realm);

	/**
	 * Returns true when the container handled back itself, and false when the host should handle
	 * it.
	 */
	public boolean handleBackPressed();

	public List<String> getContextCookies();
}
