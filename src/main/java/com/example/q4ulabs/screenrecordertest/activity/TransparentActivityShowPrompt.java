package com.example.q4ulabs.screenrecordertest.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shown when a recording stops: offers to play, share or delete the file saved in "RECORDFILES",
 * then closes. No layout; the theme makes it transparent.
 */
public class TransparentActivityShowPrompt extends BaseActivity {

    private File file;
    /**
     * Set while Utility's delete confirmation is up. Its "Yes" finishes this activity; any other
     * way out gives the focus back here, which finishes it too.
     */
    private boolean deleteAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = new File(getIntent().getStringExtra("RECORDFILES"));
        String[] choices = {getString(R.string.prompt_play), getString(R.string.prompt_share), getString(R.string.prompt_delete)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt_recording_saved)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // VideoActivity steps through the saved list, here just this file.
                                ArrayList<Video> videos = new ArrayList<>();
                                videos.add(new Video(file.getName(), file, null, null, null, null, null));
                                AppPreference.saveList(TransparentActivityShowPrompt.this, AppPreference.VIDEO_PLAYER_KEY_PREF, videos);
                                startActivity(new Intent(TransparentActivityShowPrompt.this, VideoActivity.class)
                                        .putExtra("video", file.getPath()));
                                break;
                            case 1:
                                Utility.shareVideo(TransparentActivityShowPrompt.this, file);
                                break;
                            case 2:
                                deleteAsked = true;
                                Utility.confirmDelete(TransparentActivityShowPrompt.this, file);
                                break;
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!deleteAsked) {
                            finish();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && deleteAsked) {
            finish();
        }
    }
}
