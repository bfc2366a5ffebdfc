/*
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
 * player lives in the YouTube app, a host program this machine lacks. The player handed to
 * OnInitializedListener.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
