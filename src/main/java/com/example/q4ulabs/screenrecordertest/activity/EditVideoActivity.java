/*
 * Trims a video with K4LVideoTrimmer and saves the trimmed file, either over the source or as a
 * new file. onCreate checks the "edit_video" extra and the file, reads the video's duration and
 * sets the trimmer to write into the source's folder. The trimmer reports the trimmed file through
 * getResult, which moves to the UI thread and shows the save dialog. Both buttons call saveFile,
 * which rejects a clip whose duration reads as "00 sec" and otherwise renames the trimmed file to
 * the chosen path, sets the result code and sends the app broadcast. cancelAction and the up arrow
 * just finish.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class EditVideoActivity extends BaseActivity implements OnTrimVideoListener {

    /**
     * New save path, set only by the create-new choice; the overwrite choice passes the source
     * path straight to saveFile.
     */
    String SAEPATH;
    SharedPreferences preferences;
    /**
     * Source video. Its path is both the overwrite target and the value each trim result is
     * compared with.
     */
    private Uri videoUri;
    private ProgressDialog saveprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);


        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(EditVideoActivity.this);

        // toolbar section
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.video_editor_name));
        Utility.changeToolbarFont(toolbar, this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Log.d("EditVideoActivity", "Test onCreatedhfgjdhf..");
        // Without the extra the screen shows a not-found toast and closes before any trimmer
        // setup.
        if (!getIntent().hasExtra("edit_video")) {
            Toast.makeText(EditVideoActivity.this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));


        File file = new File(videoUri.getPath());
        // The same toast and close happen when the extra's path names no file on disk.
        if (!file.exists()) {
            Toast.makeText(EditVideoActivity.this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        K4LVideoTrimmer mVideoTrimmer = ((K4LVideoTrimmer) findViewById(R.id.videoTimeLine));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this,  videoUri);

        // Duration metadata is in milliseconds. A video without a duration entry counts as 0.
        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The int cast holds durations up to Integer.MAX_VALUE milliseconds, about 24.8 days. An
        // entry that is not a number throws NumberFormatException.
        int duration = durationText == null ? 0 : (int) Long.parseLong(durationText);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Milliseconds become whole seconds plus 1000. A 65,400 ms video gives 65 + 1000 = 1065,
        // and a video with no duration entry gives 1000. This value becomes the trimmer's maximum
        // duration.
        duration=duration/1000+1000;
        Log.d("SCREENRECORDRING_LOG", duration + "");
        File cloneFile = new File(videoUri.getPath());
        Log.d("SCREENRECORDRING_LOG", "Edited file save name: " + cloneFile.getAbsolutePath() + "   " + videoUri);

        mVideoTrimmer.setOnTrimVideoListener(this);
        mVideoTrimmer.setVideoURI(videoUri);
        mVideoTrimmer.setMaxDuration(duration);

        // The trimmer writes its output into the source's folder. The trimmed file and the source
        // sit side by side there until saveFile moves or deletes the trimmed one.
        mVideoTrimmer.setDestinationPath(cloneFile.getParent() + "/");

        ((LinearLayout) findViewById(R.id.adsbanner)).addView(new AHandler().getBannerHeader(this));
    }


    /**
     * Shows the overwrite or create-new dialog for the trimmed file at uri. The later
     * setCancelable(true) overrides the earlier false, so the dialog can be dismissed. Dismissing
     * saves nothing and leaves the trimmed file in the source's folder.
     */
    private void confirmationSaving(final Uri uri) {
        final AlertDialog.Builder alertDialogMessage = new AlertDialog.Builder(EditVideoActivity.this)
                .setTitle(getResources().getString(R.string.save_file_in_location))
                .setMessage(getResources().getString(R.string.Overwrite_the_existing_file))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A trim result whose path matches the source, ignoring case, counts as no
                        // change: a toast shows and the screen closes without saving.
                        if (uri.getPath().equalsIgnoreCase(videoUri.getPath())) {
                            Toast.makeText(EditVideoActivity.this, "Can't able to edit as no changes performed on the file!!", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }

                        Log.d("EditVideoActivity", "hgfhsdgfhsgfs Test onClick..." + uri.getPath() + "  " + videoUri.getPath());

                        // saveFile renames the trimmed file over the source, which stays until
                        // then. saveFile already calls finish, so the finish below is a second call.
                        saveFile(videoUri.getPath(), uri);


                        finish();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.create_new), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The same no-change check guards the create-new choice.
                        if (uri.getPath().equalsIgnoreCase(videoUri.getPath())) {
                            Toast.makeText(EditVideoActivity.this, "Can't able to edit as no changes performed on the file!!", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }


                        // The folder comes from preferences and defaults to "screenRecording"
                        // under external storage, as in EditImageActivity.
                        String folderName = preferences.getString(getString(R.string.savelocation_key),
                                Environment.getExternalStorageDirectory() + File.separator
                                        + "screenRecording");
                        File destinationFile = new File(folderName);
                        // Make sure the save directory exists.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !destinationFile.isDirectory()) {
                            destinationFile.mkdirs();
                        }

                        String saveName = getFileSaveName();

                        // With default preferences the name is "recording_" plus eight date
                        // digits, "_" and six time digits, then ".mp4".
                        SAEPATH = folderName + File.separator + saveName + ".mp4";

                        saveFile(SAEPATH, uri);

                    }
                })
                .setCancelable(true);

        // showing the alert
        alertDialogMessage.show();

    }

    /**
     * Decides from the trimmed file's duration whether to keep it, then moves it to saepath. The
     * File is built from uri.toString(), so uri must be a plain path string for that File to name
     * the trimmed output.
     */
    private void saveFile(String saepath, Uri uri) {
        Log.d("SCREENRECORDRING_LOG", uri.getPath());
        File file = new File(uri.toString());

        long length = file.length() / 1024;
        String duration = Utility.fetchDuration(file.getPath());

        Log.d("EditVideoActivity", "Test saveFile..." + duration + "  " + file.length() + "  " + length + "  " + file + "  ");

        // Under one second, which fetchDuration gives as "00 sec", counts as too short. The
        // trimmed file is deleted and the source is kept.
        if (duration.equalsIgnoreCase("00 sec")) {
            Toast.makeText(this, "Too short edited duration, can't able to edit!!", Toast.LENGTH_SHORT).show();
            file.delete();
            Utility.deleteFileScanMedia(this, file);
        } else {
            Toast.makeText(this, "Edited Video saved successfully", Toast.LENGTH_LONG).show();
            // On the overwrite choice saepath is the source's own path, so the rename puts the
            // trimmed file in the source's place. On the create-new choice it moves the file into
            // the save folder.
            file.renameTo(new File(saepath));
            Utility.deleteFileScanMedia(this, new File(uri.toString()));
            List<String> filePathList = new ArrayList<>();
            filePathList.add(saepath);
            String[] scanPath = filePathList.toArray(new String[filePathList.size()]);

            // The result code is set only on a successful save.
            setResult(Const.VIDEO_EDIT_RESULT_CODE);
            Utility.onSendBroadcast(this);

        }
        // finish runs on both branches, so the screen closes whether or not the trim was kept.
        finish();
    }


    /**
     * The trimmer calls this with the trimmed file's URI. runOnUiThread makes sure the dialog is
     * built on the UI thread, whichever thread the trimmer calls from.
     */
    @Override
    public void getResult(final Uri uri) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                confirmationSaving(uri);
            }
        });


    }


    /**
     * Same naming as in EditImageActivity, but the default prefix is "recording". With default
     * preferences that gives 25 characters before the ".mp4" extension.
     */
    private String getFileSaveName() {
        String format = preferences.getString(getString(R.string.filename_key), "yyyyMMdd_HHmmss");
        String prefix = preferences.getString(getString(R.string.fileprefix_key), "recording");
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
        String dateString = simpleFormat.format(currentDate);
        return prefix + "_" + dateString;
    }

    /**
     * The trimmer's cancel closes the screen with no result code set.
     */
    @Override
    public void cancelAction() {
        finish();
    }


    /**
     * Asks the media scanner to index one path. Only when the scan completes does it set the edit
     * result code, send the app broadcast and close the screen.
     */
    private void indexFile(String filePath) {

        List<String> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        String[] scanPath = filePathList.toArray(new String[filePathList.size()]);

        MediaScannerConnection.scanFile(this, scanPath, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("SCREENRECORDRING_LOG", "hgfhsdgfhsgfs....: " + path);

                        setResult(Const.VIDEO_EDIT_RESULT_CODE);
                        Utility.onSendBroadcast(EditVideoActivity.this);
                        finish();

                    }
                });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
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

    @Override
    public void onError(String message) {

    }

    @Override
    public void onTrimStarted() {

    }



}
