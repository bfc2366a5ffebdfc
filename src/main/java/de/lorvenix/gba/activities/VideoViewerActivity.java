/*
 * Takes the file path from the VIDEO_PATH extra and starts playback at once in a VideoView with
 * standard media controls.
 */
package de.lorvenix.gba.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import de.lorvenix.R;

/**
 * Plays a downloaded video file full screen.
 */
public class VideoViewerActivity extends Activity {

    public static final String VIDEO_PATH = "videoPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);
        VideoView videoView = findViewById(R.id.video_view);
        // The MediaController adds pause, seek and resume controls when the video is tapped.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(VIDEO_PATH));
        videoView.start();
    }
}
