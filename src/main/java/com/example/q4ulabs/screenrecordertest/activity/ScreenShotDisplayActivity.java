/*
 * Plays a zoom-in then zoom-out preview of a screenshot file and then closes. onCreate decodes the
 * file named by the "RECORDFILES" extra into the image view and starts the zoom-in. The zoom-in's
 * end starts the zoom-out. The zoom-out's end sends a broadcast with action "visible layout of
 * screenshot floatingwindow" and a true "screenshot_floatingwindow_callback_key_pref" extra, then
 * finishes. The listener chain fixes this order, so the broadcast goes out only after both
 * animations end.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qsoft.screcorder.R;

import java.io.File;

public class ScreenShotDisplayActivity extends Activity {
    /**
     * Both animations come from the app's anim resources and are chained through their listeners
     * below.
     */
    Animation zoomIn, zoomOut;
    private ImageView imageViewThumbnail;
    private Context context;
    private ContentResolver resolver;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_display);


        Log.d("SCREENRECORDRING_LOG", "Test onCreate..");


        if (context == null)
            context = this;

        zoomIn = AnimationUtils.loadAnimation(context, R.anim.anim_zoomin);
        zoomOut = AnimationUtils.loadAnimation(context, R.anim.anim_zoomout);

        imageViewThumbnail = (ImageView) findViewById(R.id.screenShotAnimate);

        if (resolver == null && context != null)
            resolver = context.getContentResolver();

        Intent myIntent = getIntent();
        if (myIntent != null) {

            // The extra holds a plain file path, not a URI string.
            String fullFilename = myIntent.getStringExtra("RECORDFILES");
            Log.d("MyReceiver", "RecordingServiceMyreceiver000..." + fullFilename);

            File screenshotFile = new File(fullFilename);
            Log.d("MyReceiver", "RecordingServiceMyreceiver111..." + screenshotFile);
            // If the file is missing, the animation runs on an empty view, so the broadcast is
            // still sent and the screen closes.
            if (screenshotFile.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeFile returns null for a file it cannot decode. The view is then left
                // without an image while the animations still run.
                Bitmap bitmap = BitmapFactory.decodeFile(screenshotFile.getAbsolutePath(), options);

                imageViewThumbnail.setImageBitmap(bitmap);

            }
            imageViewThumbnail.startAnimation(zoomIn);


            // The listener is attached just after startAnimation. The animation only advances on
            // later frames, so its end is still caught.
            zoomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    imageViewThumbnail.startAnimation(zoomOut);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            zoomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The intent names no package or component, so any receiver registered for
                    // this action gets it.
                    Intent intent = new Intent();
                    intent.setAction("visible layout of screenshot floatingwindow");
                    intent.putExtra("screenshot_floatingwindow_callback_key_pref", true);
                    sendBroadcast(intent);


                    finish();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }


    }


}
