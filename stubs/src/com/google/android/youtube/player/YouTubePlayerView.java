/*
 * Plain stand-in for the YouTube Android Player API (com.google.android.youtube.player): the
 * player lives in the YouTube app, a host program this machine lacks. Without that app,
 * initialising reports SERVICE_MISSING; with it, a player that shows which video it plays.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (!YouTubeIntents.canResolvePlayVideoIntent(getContext())) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                setText("YouTube-Video " + videoId);
            }

            @Override
            public void setFullscreen(boolean fullscreen) {
            }
        }, false);
    }
}
