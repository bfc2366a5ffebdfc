/*
 * Shows this device user's profile page in a web view and reloads it after an activation code is
 * accepted. Once the view exists, loadProfile fetches the profile component for componentRef and
 * loads its URL. An activation request sends the code and, on success, calls loadProfile again.
 * The fragment also acts as the web view's container, supplying its sign-in credentials and back
 * navigation.
 */
package de.tellavio.component.member;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.List;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.WebViewContainer;
import de.tellavio.api.ProfileComponent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile component: shows the profile page and associates the profile by an activation code
 * (profile-activation:// links post a ProfileActivationRequest).
 */
public class UserProfileFragment extends GbaFragment implements WebViewContainer {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before the configurer is handed this container, whose getWebView returns this field.
        webView = view.findViewById(R.id.profile_webview);
        WebViewCofigurer.configureWebViewWithDefaults(getActivity(), this);
        loadProfile();
    }

    /**
     * The global progress shows until the asynchronous call answers, and both callbacks hide it,
     * so a failure doesn't leave it on. A page loads only when the body and its profileUrl are
     * present; on an error status Retrofit's body() is null and the web view keeps its current
     * page.
     */
    private void loadProfile() {
        application.showGlobalProgress(true);
        Tellavio.getTellavioAPI().loadProfileComponent(componentRef).enqueue(new Callback<ProfileComponent>() {
            @Override
            public void onResponse(Call<ProfileComponent> call, Response<ProfileComponent> response) {
                application.showGlobalProgress(false);
                if (response.body() != null && response.body().getProfileUrl() != null) {
                    webView.loadUrl(response.body().getProfileUrl());
                }
            }

            @Override
            public void onFailure(Call<ProfileComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });
    }

    /**
     * Sends a UserProfile that carries only the code, along with the app id and device UUID. Any
     * successful status toasts the request's own message and reloads the profile, any other status
     * toasts code_unknown, and a network failure shows nothing.
     */
    public void onEventMainThread(final ProfileActivationRequest request) {
        UserProfile profile = new UserProfile();
        profile.setActivationCode(request.getCode());
        Tellavio.getTellavioAPI().associateProfileByCode(profile, application.getAppId(), application.getDeviceUUID()).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                // The answer can arrive after the fragment is detached; getString and the toast
                // need its activity, so the answer is dropped then.
                if (getActivity() == null)
                    return;
                if (response.isSuccessful()) {
                    application.showToast(getActivity(), getString(request.getSuccessMessageResId()), Gravity.CENTER);
                    loadProfile();
                } else {
                    application.showToast(getActivity(), getString(R.string.code_unknown), Gravity.CENTER);
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
            }
        });
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.proceed(application.getDeviceUUID(), application.getConnectToken());
    }

    @Override
    public boolean handleBackPressed() {
        // False leaves the back press to the caller once the web view has no history to go back
        // to.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public List<String> getContextCookies() {
        return null;
    }
}
