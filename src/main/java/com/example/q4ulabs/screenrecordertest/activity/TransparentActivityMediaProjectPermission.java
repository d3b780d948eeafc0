package com.example.q4ulabs.screenrecordertest.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.service.FloatingControlServiceScreenShot;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.qsoft.screcorder.R;

/**
 * Asks for screen capture consent for the floating window and notification, and hands the result
 * to the service that asked: "WindowType" 0 starts recording, 1 a screenshot, 2 automatic
 * recording. No layout; the theme makes it transparent.
 */
public class TransparentActivityMediaProjectPermission extends BaseActivity {

    private int windowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowType = getIntent().getIntExtra("WindowType", 0);
        MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mgr.createScreenCaptureIntent(), Const.SCREEN_RECORD_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            showMessage(R.string.screen_recording_permission_denied);
            // Brings back the floating button that RecorderService_Default hid before opening this.
            Intent windowGone = new Intent("visible layout of screenshot floatingwindow_main");
            windowGone.putExtra("screenshot_floatingwindow_callback_key_pref_main", "DefaultRecordingWindowGone");
            sendBroadcast(windowGone);
        } else if (windowType == 1) {
            startService(new Intent(this, FloatingControlServiceScreenShot.class)
                    .putExtra("resultCode", resultCode)
                    .putExtra("resultIntent", intent));
        } else {
            Intent startIntent = new Intent(this, RecorderService_Default.class)
                    .putExtra("recorder_intent_result", resultCode)
                    .putExtra("recorder_intent_data", intent);
            startIntent.setAction(windowType == 2
                    ? "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_automatic_for_whatsapp"
                    : "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_floatingwindow");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
        }
        finish();
    }
}
