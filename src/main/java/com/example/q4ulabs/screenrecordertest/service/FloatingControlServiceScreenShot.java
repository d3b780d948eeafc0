/*
 * Runs a draggable floating button that takes a screenshot, or grabs a frame from the recorder
 * while a recording is in progress. onStartCommand keeps the screen-capture consent from the
 * starting intent, registers a receiver and places the controls through FloatingViewManager. A
 * finished touch near the corner calls TakeScreenShot, which hides the controls and sends the
 * capture to RecorderService or ScreenshotService. In this file only the receiver makes the
 * controls visible again, and broadcasts on "refresh_from_other_activity" plus a preference flag
 * tell the rest of the app whether the button is showing.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

@SuppressWarnings("ALL")

public class FloatingControlServiceScreenShot extends Service implements FloatingViewListener {

    /**
     * Key under which the starter passes a Rect of the screen area clear of display cutouts;
     * FloatingWindowCameraService reads the same key.
     */
    public static final String EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area";
    private RelativeLayout floatingControls;
    private SharedPreferences pref;
    private MyReceiver myReceiver;
    private AppPreference appPreference;
    /**
     * Consent intent from the screen-capture permission, forwarded with resultCode to
     * ScreenshotService on every tap; while it is null the controls are never built.
     */
    private Intent data;
    private float resultCode;
    private RecorderService recorderService;

    @Override
    public void onCreate() {

        super.onCreate();

        // Tells listeners that the screenshot button elsewhere should look inactive while this
        // floating control exists; onFinishFloatingView sends the matching "fabActive".
        Intent resultIntent = new Intent();
        resultIntent.setAction("refresh_from_other_activity");
        resultIntent.putExtra("fab_screenshot_button_visibility_from_other_activity", "fabInactive");
        sendBroadcast(resultIntent);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Created lazily here because onFinishFloatingView and the receiver both read it later.
        if (appPreference == null)
            appPreference = AppPreference.getInstance(this);

        // Both values are kept so that every tap can pass them unchanged to ScreenshotService. A
        // sticky restart brings a null intent, and with it no consent.
        if (intent != null) {
            data = intent.getParcelableExtra("resultIntent");
            resultCode = intent.getIntExtra("resultCode", -1);
        }

        // Without consent nothing is shown and the service stops itself, though START_STICKY is
        // still returned below.
        if (data != null) {

            recorderService = RecorderService.getInstance(this);

            // The null check keeps repeated start commands from registering a second receiver,
            // since onDestroy unregisters only the one held in this field.
            if (myReceiver == null) {
                myReceiver = new MyReceiver();
                registerReceiver(myReceiver, new IntentFilter("visible layout of screenshot floatingwindow"));
            }
            // Cleared in onFinishFloatingView, so other code can check whether the floating
            // control is up.
            appPreference.setBoolean("FloatingControlServiceScreenShot_running", true);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

            floatingControls = (RelativeLayout) inflater.inflate(R.layout.layout_floating_controls_screenshot, null);
            floatingControls.setGravity(Gravity.CENTER);

            pref = PreferenceManager.getDefaultSharedPreferences(this);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            FloatingViewManager floatingViewManager = new FloatingViewManager(this, this);
            floatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
            floatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

            // If the intent carries no such Rect, setSafeInsetRect receives null.
            final Rect rect = intent.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA);
            floatingViewManager.setSafeInsetRect(rect);

            final FloatingViewManager.Options options = new FloatingViewManager.Options();
            // Lets the view be dragged 16 dp past the screen edge; a density of 2.75 gives (int)
            // 44.0 = 44 pixels.
            options.overMargin = (int) (16 * displayMetrics.density);

            floatingViewManager.addViewToWindow(floatingControls, options);

        } else {

            Toast.makeText(this, "Unable to start service!!", Toast.LENGTH_SHORT).show();
            stopSelf();

        }

        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d("FloatingContceSot", "Test onDestroyscreenshot...");
        if (myReceiver != null)
            unregisterReceiver(myReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("SCREENRECORDRING_LOG", "Binding successful!");
        return null;
    }

    @Override
    public void onFinishFloatingView() {

        System.out.println("Test onDestroyscreenshot1111...");

        Intent resultIntent = new Intent();
        resultIntent.setAction("refresh_from_other_activity");
        resultIntent.putExtra("fab_screenshot_button_visibility_from_other_activity", "fabActive");
        sendBroadcast(resultIntent);

        // Reached when the floating view is dismissed: the button elsewhere is made active again,
        // the running flag is cleared and the service stops.
        appPreference.setBoolean("FloatingControlServiceScreenShot_running", false);
        stopSelf();

    }

    @Override
    public void onTouchFinished(boolean isFinishing, float x, float y) {

        // Capture fires only when both coordinates reported at the end of the touch are at most
        // 10, so (4, 8) captures and (4, 11) does not.
        if (x <= 10 && y <= 10) {
            TakeScreenShot();
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("SCREENRECORDRING_LOG", "Unbinding and stopping service");
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Shows the hidden controls again when a broadcast on this action carries the boolean extra
     * set to true, then, if floating_control_key_pref is on, tells the main floating menu to show
     * with "MenuVisibilty". A missing extra counts as false and changes nothing.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("visible layout of screenshot floatingwindow")) {

                if (intent.getBooleanExtra("screenshot_floatingwindow_callback_key_pref", false)) {

                    Log.d("ScreenshotService", "FloatingControl screenShotCapturescreenShotGOne..");
                    floatingControls.setVisibility(View.VISIBLE);

                    if (appPreference.getBoolean("floating_control_key_pref", false)) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("visible layout of screenshot floatingwindow_main");
                        resultIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "MenuVisibilty");
                        sendBroadcast(resultIntent);
                    }

                }

            }

        }

    }

    /**
     * Hides the main floating menu by broadcast and these controls locally; they stay hidden until
     * MyReceiver is told to show them.
     */
    private void TakeScreenShot() {

        Intent resultIntent = new Intent();
        resultIntent.setAction("visible layout of screenshot floatingwindow_main");
        resultIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "MenuGoneVisibilty");
        sendBroadcast(resultIntent);

        floatingControls.setVisibility(View.GONE);

        Log.d("ScreenshotService", "FloatingControl ServiceScreenShothhhhh.." + recorderService.isRecorderServiceRunning + "  " + recorderService.isRecording);

        // Both flags must be true to take the frame from the running recording; otherwise a still
        // screenshot is requested from ScreenshotService with the stored consent. Either path
        // vibrates for 100 ms.
        if (recorderService.isRecorderServiceRunning && recorderService.isRecording) { /* screenrecording*/

            recorderService.screenShotCapture();
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

        } else {  /*screenshot*/

            Intent takeScreenShot = new Intent(this, ScreenshotService.class)
                    .setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshottake");
            takeScreenShot.putExtra("resultCode", resultCode);
            takeScreenShot.putExtra("resultIntent", data);
            startService(takeScreenShot);

            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

        }


    }


}
