/*
 * Shows one list entry in detail: HTML content in a WebView, an optional header image, optional
 * audio, an optional video button and a Facebook share menu item. The entry comes from the
 * fragment arguments under "listEntry" and is read in onActivityCreated before updateUI builds the
 * screen. For video, the play button either posts DownloadComplete right away when the file is
 * cached or starts a download dialog. onEventMainThread then opens the viewer or prepares audio
 * when an event's URI matches this entry. As a WebViewContainer, it exposes the WebView and a
 * context cookie carrying the entry id.
 */
package de.lorvenix.gba.component;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.lorvenix.R;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.activities.FacebookShareActivity;
import de.lorvenix.gba.activities.VideoViewerActivity;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.cache.DownloadComplete;
import de.lorvenix.gba.cache.DownloadDialogUtil;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ListEntry;

import java.util.Collections;
import java.util.List;

public class ListDetailFragment extends FragmentWithAudioSupport implements WebViewContainer {

    /**
     * Every other method reads this field, so it must be set before the menu, updateUI or any
     * event uses it.
     */
    private ListEntry listEntry;
    private WebView webView;

    private MenuItem facebookMenuItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before setHasOptionsMenu(true), because onCreateOptionsMenu reads listEntry.
        listEntry = (ListEntry) getArguments().get("listEntry");
        setHasOptionsMenu(true);
        updateUI();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Added hidden, and made visible below only when sharing is enabled and a content URL
        // exists.
        facebookMenuItem = menu.add(getString(R.string.listdetailfragment_share_facebook));
        facebookMenuItem.setVisible(false);
        facebookMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent facebookShare = new Intent(getActivity(), FacebookShareActivity.class);
                facebookShare.putExtra("url", listEntry.getContentUrl());
                // Without a title, the share activity receives only the URL.
                if(listEntry.getTitle() != null) {
                    facebookShare.putExtra("title", listEntry.getTitle());
                }
                application.setActivityStarted(true);
                // The share result returns under request code 8263.
                startActivityForResult(facebookShare, 8263);
                return true;
            }
        });
        facebookMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        facebookMenuItem.setIcon(R.drawable.facebook);
        if (listEntry.isFacebookEnabled() && listEntry.getContentUrl() != null) {
            facebookMenuItem.setVisible(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application.getEventBus().post(this);
        return inflater.inflate(R.layout.textimagecomponent, container, false);
    }

    void updateUI() {
        if (!isAdded()) {
            return;
        }
        // getActiveNetworkInfo returns null when there is no active network, and that value is
        // passed on to the configurer unchanged.
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // Kept in a field so getWebView can return it; it is null until updateUI has run.
        webView = (WebView) getView().findViewById(R.id.textimagecomponent_webview);
        WebViewCofigurer.configureWebView(activeNetwork, application, getActivity(), this, listEntry.isZoomEnabled(), listEntry.isAndroidWidescreenEnabled());

        getActivity().setProgressBarIndeterminateVisibility(true);

        application.getHtmlLoader().load(webView, listEntry.getContentUrl(), false);

        ImageView imageView = (ImageView) getView().findViewById(R.id.textimagecomponent_image);
        // Without an image URL the view is set to GONE, so it takes no space in the layout.
        if (StringUtils.isNotBlank(listEntry.getImageUrl())) {
            application.getImageLoader().load(imageView, listEntry.getImageUrl(), false);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(listEntry.getAudioUrl())) {
            prepareSong(listEntry.getAudioUrl());
        }

        // The play button is made visible only when a video URL is present.
        if (StringUtils.isNotBlank(listEntry.videoDownloadUrl)) {
            FloatingActionButton playVideoButton = (FloatingActionButton) getView().findViewById(R.id.play_video_button);
            playVideoButton.setVisibility(View.VISIBLE);
            playVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(listEntry.videoDownloadUrl);
                    // For a cached file the event is posted at once, so playback goes through the
                    // same handler used for finished downloads.
                    if (Cache.isCached(uri)) {
                        application.getEventBus().post(new DownloadComplete(uri));
                    } else {
                        new DownloadDialogUtil(getActivity()).start(uri);
                    }
                }
            });
        }
    }

    @Override
    public void onEventMainThread(DownloadComplete downloadComplete) {
        // Matching uses equality of the parsed URIs; an event for another entry's file fails both
        // checks, and the two checks are independent, so identical video and audio URLs would
        // trigger both.
        if (StringUtils.isNotBlank(listEntry.videoDownloadUrl) && downloadComplete.uri.equals(Uri.parse(listEntry.videoDownloadUrl))) {
            // The absolute path of the cached file is passed to the viewer in the VIDEO_PATH
            // extra.
            String fileName = Cache.getCachedFile(downloadComplete.uri).getAbsolutePath();
            Intent intent = new Intent(getActivity(), VideoViewerActivity.class);
            intent.putExtra(VideoViewerActivity.VIDEO_PATH, fileName);
            startActivity(intent);
        }
        if (StringUtils.isNotBlank(listEntry.getAudioUrl()) && downloadComplete.uri.equals(Uri.parse(listEntry.getAudioUrl()))) {
            prepareSong(listEntry.getAudioUrl());
        }
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public List<String> getContextCookies() {
        // For example, an entry with id 42 produces the single cookie "contextId=42".
        return Collections.singletonList("contextId=" + listEntry.getId());
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false, so the back press is left for the caller to handle.
        return false;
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

}
