/*
 * Plays one video from the address in the "URL" extra, with the platform's play, pause and seek
 * controls.
 */
package com.fenvetor.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "URL" extra full screen.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
        // start may run before the video is prepared; playback begins once it is.
        videoView.start();
    }
}
