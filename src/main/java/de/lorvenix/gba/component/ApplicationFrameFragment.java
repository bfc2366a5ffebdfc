/*
 * Shows an application component's signed URL in a WebView. Once the view exists, the WebView is
 * set up through WebViewCofigurer using the active network info, with this fragment as its
 * WebViewContainer. The Tellavio API is then asked asynchronously for the component identified by
 * componentRef, the app id and the device UUID. A response with a body is posted to the event bus,
 * and onEventMainThread stores it and loads its signed URL. The container callbacks do nothing,
 * back presses are not consumed and no context cookies are supplied.
 */
package de.lorvenix.gba.component;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.tellavio.api.ApplicationComponent;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationFrameFragment extends GbaFragment implements WebViewContainer{

  private WebView webView;
  private ApplicationComponent resourceManagementComponent;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.resourcemanangement_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    webView = (WebView) view.findViewById(R.id.webview);
    ConnectivityManager cm =
            (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, and that null is passed on to
    // the configurer as it is.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    WebViewCofigurer.configureWebView(activeNetwork, application, getActivity(), this,true, true);

    Tellavio.getTellavioAPI().loadApplicationComponent(componentRef,application.getAppId(),application.getDeviceUUID()).enqueue(new Callback<ApplicationComponent>() {
      @Override
      public void onResponse(Call<ApplicationComponent> call, Response<ApplicationComponent> response) {
        ApplicationComponent result = response.body();
        // The component reaches onEventMainThread through the bus rather than being loaded here;
        // error responses carry no body.
        if (result != null)
          application.getEventBus().post(result);
      }

      @Override
      public void onFailure(Call<ApplicationComponent> call, Throwable t) {
      }
    });
  }

  public void onEventMainThread(ApplicationComponent result){
    resourceManagementComponent = result;

    // Every component that arrives replaces the page currently loaded in the WebView.
    webView.loadUrl(result.getSignedUrl());
  }

  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
  }

  @Override
  public void onHideCustomView() {
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
  }

  @Override
  public boolean handleBackPressed() {
    return false;
  }

  @Override
  public WebView getWebView() {
    return webView;
  }

  @Override
  public List<String> getContextCookies() {
    return null;
  }
}
