package com.example.q4ulabs.screenrecordertest.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import app.adshandler.AHandler;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.github.rtoshiro.view.video.VideoMediaControls;
import com.qsoft.screcorder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays the video whose path is in "video". Previous and next step through the list saved under
 * AppPreference.VIDEO_PLAYER_KEY_PREF, skipping entries without a file (section headers).
 */
public class VideoActivity extends BaseActivity implements VideoMediaControls {

    private VideoView videoView;
    private final ArrayList<Video> videos = new ArrayList<>();
    private int position;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // toolbar section
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.changeToolbarFont(toolbar, this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String path = getIntent().getStringExtra("video");
        for (Video video : AppPreference.getList(this, AppPreference.VIDEO_PLAYER_KEY_PREF, Video.class)) {
            if (video.getFile() != null) {
                if (video.getFile().getPath().equals(path)) {
                    position = videos.size();
                }
                videos.add(video);
            }
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // The first listener is for next, the second for previous.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVideoFile();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevVideoFile();
            }
        });
        videoView.setMediaController(mediaController);
        playVideo(path);

        ((LinearLayout) findViewById(R.id.adsbanner)).addView(new AHandler().getBannerHeader(this));
    }

    /**
     * Takes a path rather than the list's File: Gson leaves a File's transient prefix unset, so
     * that File is not absolute and Uri.fromFile would prefix the working directory to it.
     */
    private void playVideo(String path) {
        file = new File(path);
        getSupportActionBar().setTitle(file.getName());
        videoView.setVideoPath(file.getPath());
        videoView.start();
    }

    @Override
    public void prevVideoFile() {
        if (position > 0) {
            position--;
            playVideo(videos.get(position).getFile().getPath());
        }
    }

    @Override
    public void nextVideoFile() {
        if (position < videos.size() - 1) {
            position++;
            playVideo(videos.get(position).getFile().getPath());
        }
    }

    @Override
    public void editVideoFile() {
        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra("edit_video", Uri.fromFile(file).toString());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit_video:
                editVideoFile();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new AHandler().onAHandlerDestroy();
    }
}
