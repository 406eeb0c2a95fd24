/*
 * Plays the video at the path in the intent's "path" extra inside a VideoView, with a
 * MediaController anchored to it for play, pause and seek, and starts playback as soon as the
 * activity is created.
 */
package com.lorbero.weblib.resource.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorbero.weblib.R;

/**
 * 视频播放：plays the file in the "path" extra with the system media controls.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
