/*
 * Playback starts only after the YouTube player reports its initialization to this activity, which
 * is its own listener. On success the player goes full screen and loads the video; on failure the
 * video id goes into a watch URL and the activity closes.
 */
package de.lorvenix.gba.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import de.lorvenix.gba.GbaApplication;

/**
 * Plays a YouTube video full screen (extra YOUTUBE_VIDEOID); when the player can't start, the
 * video opens in the browser.
 */
public class YouTubeVideoFullScreenActivity extends Activity implements YouTubePlayer.OnInitializedListener {

    public static final String VIDEO_ID = "YOUTUBE_VIDEOID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubePlayerView playerView = new YouTubePlayerView(this, null);
        setContentView(playerView);
        // The API key comes from the application object, so the application context must be a
        // GbaApplication.
        playerView.initialize(((GbaApplication) getApplicationContext()).getYoutubeAPIKey(), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setFullscreen(true);
        // A restored player keeps its video and position, so loading the video again would restart
        // it.
        if (!wasRestored)
            player.loadVideo(getIntent().getStringExtra(VIDEO_ID));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The video id from the extra is appended to the watch URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + getIntent().getStringExtra(VIDEO_ID))));
        finish();
    }
}
