/*
 * Shows one image file full screen, with actions to view it in another app, share it, delete it,
 * crop it or show its details. onCreate takes the file from the "edit_image_uri_for_croping" extra
 * and keeps it in the file field, which every later action reads. The three bottom buttons share
 * one Animation and run their action only when it ends, through startAnimationOnView. The toolbar
 * menu runs the same share, delete and details actions at once. Editing hands both the file's URI
 * and its absolute path to EditImageActivity, which uses the path as the overwrite target.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adshandler.AHandler;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DisplayImageActivity extends BaseActivity implements View.OnClickListener {

    ImageView editImage, back_arrow;
    RelativeLayout share_Btn, edit_Btn, delete_Btn;
    String data;
    Animation animation;
    LinearLayout adsbanner;
    /**
     * First entry of the list stored under "video_player_key_pref"; only the details menu action
     * reads it.
     */
    private Video videoFile;
    private Uri imageUri;
    private File file;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_edit_image);
        // The extra is a URI string such as the one built with Uri.fromFile at the edit step. Only
        // its path is kept, as the File that every action works on.
        imageUri = Uri.parse(getIntent().getStringExtra("edit_image_uri_for_croping"));
        file = new File(imageUri.getPath());
        String name = file.getName();
        Log.d("EditImageActivity", "screenShot overwritte111.." + data);

        // The stored list must hold at least one entry, since get(0) is called without a size
        // check.
        videoFile = AppPreference.getList(this, "video_player_key_pref", Video.class).get(0);


        // toolbar section
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty file name leaves the toolbar with its layout's default title.
        if(name!=null && name.length()>0){
            toolbar.setTitle(name);

        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        Utility.changeToolbarFont(toolbar, this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        editImage = (ImageView) findViewById(R.id.edit_image);
        editImage.setOnClickListener(this);

        share_Btn = (RelativeLayout) findViewById(R.id.share_button);
        share_Btn.setOnClickListener(this);

        delete_Btn = (RelativeLayout) findViewById(R.id.delete_button);
        delete_Btn.setOnClickListener(this);

        edit_Btn = (RelativeLayout) findViewById(R.id.edit_button);
        edit_Btn.setOnClickListener(this);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.edit_page_button_anim);

        // NO_CACHE skips both the memory-cache lookup and the store. An image that the editor has
        // rewritten under the same path is therefore read again from disk.
        Picasso.with(this).load(Uri.fromFile(file)).memoryPolicy(MemoryPolicy.NO_CACHE).into(editImage);

        ((LinearLayout) findViewById(R.id.bannerads)).addView(new AHandler().getBannerHeader(this));
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filemenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;

            // Menu actions run at once, with no button animation, on the same file as the bottom
            // buttons.
            case R.id.action_share:

                Utility.shareVideo(this, file);
                return true;
            case R.id.action_delete:

                Utility.confirmDelete(this, file);
                return true;
            case R.id.action_property:

                Utility.fileProperties("Image Details", this, videoFile);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts the shared animation on the tapped view and runs the action named by Type when it
     * ends. Type is compared without case against "delete", "edit" and "share"; any other value
     * does nothing. setAnimationListener replaces the previous listener, and all buttons share one
     * Animation, so the action that runs is the one from the latest tap.
     */
    private void startAnimationOnView(Animation zoomin, final String Type, View view) {
        view.startAnimation(zoomin);
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (Type.equalsIgnoreCase("delete")) {
                    Utility.confirmDelete(DisplayImageActivity.this, file);


                } else if (Type.equalsIgnoreCase("edit")) {
                    Intent editIntent = new Intent(DisplayImageActivity.this, EditImageActivity.class);
                    // The URI string feeds the cropper. The absolute path is where
                    // EditImageActivity writes the cropped image when the user picks the overwrite
                    // button.
                    editIntent.putExtra("edit_image_uri_for_croping", Uri.fromFile(file).toString());
                    editIntent.putExtra("edit_image_uri_for_croping_return_savepath", file.getAbsolutePath());
                    Log.d("SCREENRECORDRING_LOG", "Uri: " + Uri.fromFile(file));
                    startActivity(editIntent);
                } else if (Type.equalsIgnoreCase("share")) {
                    Utility.shareVideo(DisplayImageActivity.this, file);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edit_image:
                // Handing the file to another app needs a content URI from the app's FileProvider,
                // whose authority is the package name plus ".provider". The read-grant flag lets
                // the receiving viewer open it.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                startActivity(new Intent().setAction(Intent.ACTION_VIEW)
                    .setType("image/*")
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setData(photoURI));

                break;
            case R.id.share_button:
                startAnimationOnView(animation, "share", v);
                break;
            case R.id.delete_button:
                startAnimationOnView(animation, "delete", v);
                break;
            case R.id.edit_button:
                startAnimationOnView(animation, "edit", v);
                break;
        }

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new AHandler().onAHandlerDestroy();
    }
}
