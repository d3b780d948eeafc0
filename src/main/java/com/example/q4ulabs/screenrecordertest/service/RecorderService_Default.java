/*
 * Runs as a foreground service that owns the app's single persistent notification and a floating
 * overlay menu, and receives every notification button tap back as an action in onStartCommand.
 * Recording controls such as pause, resume, stop, camera and in-recording screenshots are
 * forwarded to the shared RecorderService through addAction. New recordings and idle screenshots
 * are started by opening TransparentActivityMediaProjectPermission. The two start actions carrying
 * a result code and data intent initialize RecorderService and begin recording. A broadcast
 * receiver registered in onCreate reacts to overlay callbacks by toggling overlay buttons and
 * switching the notification between its idle and recording layouts. All notifications share one
 * ID and one reused RemoteViews field, and elapsedTime with startTime keep the notification timer
 * free of paused time.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityMediaProjectPermission;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.model.SystemOverlayMenuServiceRecording;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.util.ArrayList;
import java.util.List;

public class RecorderService_Default extends Service {


    /**
     * Custom layout shared by every notification builder here. The idle and recording builders
     * replace it, while the pause/resume builder and its callers reuse and edit it, so an icon
     * change made before building survives into the posted notification.
     */
    private RemoteViews remoteViews;

    /**
     * Assigned only by the two start actions that carry a projection result, and cleared after
     * stop. Resume, pause, camera and in-recording screenshot call it directly, so they depend on
     * an earlier start in this service instance.
     */
    private RecorderService recorderService;

    /**
     * Overlay menu built on the first non-null start intent and destroyed in closeService or
     * onDestroy. The receiver and several actions read its public buttons, and the receiver treats
     * null as "not set up" and returns.
     */
    private SystemOverlayMenuServiceRecording floatingControlService;

    /**
     * Milliseconds recorded in segments that ended with a pause. For example, recording for 10 s
     * and then pausing gives elapsedTime = 10000. On resume the notification's base becomes now -
     * 10000, so its chronometer continues from 0:10 instead of 0:00.
     */
    private long elapsedTime = 0;

    /**
     * Set in onStartCommand before floatingControlService is created, so any path that finds the
     * overlay non-null can also read preferences.
     */
    private AppPreference appPreference;
    /**
     * Registered in onCreate and unregistered in onDestroy, once each per service instance.
     */
    private MyReceiver myReceiver;
    /**
     * Cached lazily by getManager; use that method rather than this field.
     */
    private NotificationManager mNotificationManager;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; commands arrive only as start intents and through the local
        // broadcast.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist only from API 26. The "RECORDING" channel must exist before
        // startForeground posts on it, which is why this runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }

        // Enters the foreground at once with a minimal icon-only notification. onStartCommand
        // later replaces it under the same ID with the full control layout.
        startNotificationForeGround(createRecordingNotificationPrimary().build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);

        myReceiver = new MyReceiver();
        // Only one action is filtered. The string extra
        // screenshot_floatingwindow_callback_key_pref_main then selects what the receiver does.
        IntentFilter receiverFilter = new IntentFilter("visible layout of screenshot floatingwindow_main");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the flag overload is available; NOT_EXPORTED keeps broadcasts from other
            // apps from reaching this receiver.
            registerReceiver(myReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, receiverFilter);
        }
    }


    /**
     * Sets up on first use, then dispatches on the intent's action. Each notification button is a
     * PendingIntent back to this service, so every tap ends up here. Unknown or missing actions do
     * nothing beyond the setup.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it recreates this START_STICKY service
        // after killing it. That case toasts and stops the service instead of dispatching.
        if (intent != null) {
            if (appPreference == null) {
                appPreference = AppPreference.getInstance(this);
            }
            if (floatingControlService == null) {
                // Runs only on the first intent. It replaces the placeholder foreground
                // notification with the idle layout, then builds the overlay and calls its
                // onCreate before onStartCommand. Later intents reuse the same overlay.
                updateNotification(createRecordingNotification().build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
                floatingControlService = new SystemOverlayMenuServiceRecording(RecorderService_Default.this);
                floatingControlService.onCreate();
                floatingControlService.onStartCommand();
            }
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording":
                        startRecording();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording":
                        resumeScreenRecording();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording":
                        pauseScreenRecording();
                        break;
                    // Stop is queued only while recording (see stopScreenSharing). The reference
                    // is then dropped, so the next result-carrying start fetches the singleton
                    // again and re-runs its onCreate and onStartCommand.
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording":
                        Log.d("RecorderService_Default", "Test onStartCommand recorderService.." + recorderService);
                        stopScreenSharing();
                        recorderService = null;
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera":
                        startCamera();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot":

                        // A screenshot tap is refused with a toast while the screenshot overlay
                        // service runs. During an active recording RecorderService takes the shot;
                        // otherwise the permission activity is opened for a screenshot.
                        if (!Utility.isMyServiceRunning(FloatingControlServiceScreenShot.class, RecorderService_Default.this)) {
                            if (RecorderService.getInstance(this).isRecorderServiceRunning) {
                                startScreenShotRecordeing();
                            } else {
                                startScreenShot();
                            }
                        } else {
                            Toast.makeText(RecorderService_Default.this, "" + getResources().getString(R.string.SCREENSHOT_ALREADY_RECORDING), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.appeDeafaultwindow":
                        launchAppDashboard();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.closeDeafaultwindow":
                        closeService();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_floatingwindow":
                        // Carries a projection result: the data intent plus a result code that
                        // defaults to -1 when absent. RecorderService is initialized with both and
                        // only then told to start, so the two calls must stay in this order.
                        Intent data = intent.getParcelableExtra("recorder_intent_data");
                        int resultCode = intent.getIntExtra("recorder_intent_result", -1);
                        recorderService = RecorderService.getInstance(this);
                        recorderService.onCreate();
                        recorderService.onStartCommand(data, resultCode);
                        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording");
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.whatsapp_auto":
                        startRecordingAutoWhatsApp();
                        break;
                    case "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_automatic_for_whatsapp":
                        // Same sequence as the floatingwindow start. The only difference is the
                        // action passed to addAction, which lets RecorderService tell an automatic
                        // recording from a manual one.
                        Intent data_autoWhatsApp = intent.getParcelableExtra("recorder_intent_data");
                        int resultCode_autoWhatsApp = intent.getIntExtra("recorder_intent_result", -1);
                        recorderService = RecorderService.getInstance(this);
                        recorderService.onCreate();
                        recorderService.onStartCommand(data_autoWhatsApp, resultCode_autoWhatsApp);
                        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_automatic_for_whatsapp");
                        break;
                }
            }
        } else {
            Toast.makeText(this, "Unable to start service!!", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        // Asks the system to recreate the service after it is killed. The recreated service
        // receives a null intent and therefore takes the stop branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RecorderService_Default", "RecorderService_Default destroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(myReceiver);
        if (floatingControlService != null) {
            floatingControlService.onDestroy();
        }

        // Clearing the reference makes any late broadcast return early in MyReceiver.
        floatingControlService = null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only logs; removing the app's task leaves this service and its overlay running.
        Log.d("RecorderService_Default", "Test onTaskRemoved.." + floatingControlService + "  " + Utility.isMyServiceRunning(RecorderService_Default.class, this));

    }

    /**
     * A service has no activity task of its own, so NEW_TASK is required for startActivity from
     * this context.
     */
    private void launchAppDashboard() {
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Mirrors startRecording but sends WindowType 2. The overlay's top-center button is hidden
     * while the permission activity is up, and the DefaultRecordingWindowGone or MenuVisibilty
     * callbacks show it again.
     */
    private void startRecordingAutoWhatsApp() {
        if (appPreference.getBoolean("floating_control_key_pref", false)) {
            SystemOverlayMenuServiceRecording.isStartRecording = true;
        }
        floatingControlService.topCenterButton.setVisibility(View.GONE);

        Intent myIntent = new Intent(RecorderService_Default.this, TransparentActivityMediaProjectPermission.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // WindowType tells the permission activity which request this is. In this service
        // startRecording sends 0, startScreenShot sends 1 and this method sends 2.
        myIntent.putExtra("WindowType", 2);
        startActivity(myIntent);

    }

    /**
     * Sets the overlay's static isStartRecording flag only when the floating-control preference is
     * on, then hides the top-center button and opens the permission activity with WindowType 0.
     */
    private void startRecording() {
        if (appPreference.getBoolean("floating_control_key_pref", false)) {
            SystemOverlayMenuServiceRecording.isStartRecording = true;
        }
        floatingControlService.topCenterButton.setVisibility(View.GONE);

        Intent myIntent = new Intent(RecorderService_Default.this, TransparentActivityMediaProjectPermission.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        myIntent.putExtra("WindowType", 0);
        startActivity(myIntent);
    }


    /**
     * Switches the notification back to its recording state and starts a new timing segment. It
     * relies on recorderService and floatingControlService being set by earlier start actions.
     */
    private void resumeScreenRecording() {
        Intent pauseIntent = new Intent(this, RecorderService_Default.class);
        pauseIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
        // Request code 0 is shared by every PendingIntent in this class. They stay distinct
        // because their actions differ, and Intent matching compares actions.
        final PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        // A freshly inflated layout already shows its default icon, so only an existing layout,
        // which shows resume after a pause, has its button switched back to pause.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording);
        } else {
            remoteViews.setImageViewResource(R.id.puseresume, R.drawable.ic_pause_red_24dp);
            remoteViews.setTextViewText(R.id.puseresumetext, getResources().getString(R.string.screen_recording_notification_action_pause));
        }
        // The chronometer base is set to now - elapsedTime so the displayed time continues from
        // where the pause stopped it. The PendingIntent that gets bound is the pause one, so the
        // next tap pauses.
        updateNotification(createRecordingNotificationPauseResume(new NotificationCompat.Action(android.R.drawable.ic_media_pause, getString(R.string.screen_recording_notification_action_pause), pausePendingIntent), pausePendingIntent).setUsesChronometer(true).setWhen(System.currentTimeMillis() - elapsedTime).build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
        Toast.makeText(this, R.string.screen_recording_resumed_toast, Toast.LENGTH_SHORT).show();
        // update layout state
        setRecordingState(Const.RecordingState.RECORDING);
        // start timer
        startTime = System.currentTimeMillis();
        // Forwarded last, after the notification, overlay button and segment start are updated.
        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording");

    }

    /**
     * Mirrors resume: the button shows play, the bound target becomes resume, and the finished
     * segment is added to elapsedTime.
     */
    private void pauseScreenRecording() {
        Intent resumeIntent = new Intent(this, RecorderService_Default.class);
        resumeIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording");
        PendingIntent pauseResumePendingIntent = PendingIntent.getService(this, 0, resumeIntent, 0);

        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording);
        } else {
            remoteViews.setImageViewResource(R.id.puseresume, R.drawable.ic_play_arrow_red_24dp);
            remoteViews.setTextViewText(R.id.puseresumetext, getResources().getString(R.string.screen_recording_notification_action_resume));
        }
        // The chronometer is turned off so the notification timer stops counting while paused.
        updateNotification(createRecordingNotificationPauseResume(new NotificationCompat.Action(android.R.drawable.ic_media_play, getString(R.string.screen_recording_notification_action_resume), pauseResumePendingIntent), pauseResumePendingIntent).setUsesChronometer(false).build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
        Toast.makeText(this, R.string.screen_recording_paused_toast, Toast.LENGTH_SHORT).show();
        // Adds the segment that just ended. For example, with startTime = 1000 and a pause at
        // 7000, elapsedTime grows by 6000. startTime itself is reset by resume or by
        // bindStartRecordingNotification.
        elapsedTime += (System.currentTimeMillis() - startTime);
        setRecordingState(Const.RecordingState.PAUSED);
        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
    }


    /**
     * Only queues the stop; RecorderService itself performs it.
     */
    private void stopScreenSharing() {
        // Stop is the only recorder action guarded against a null reference; a stop with nothing
        // recording (none started, or its start failed) does nothing.
        if (recorderService != null && RecorderService.isRecording)
            recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording");
    }

    /**
     * Forwarded without a null check, so a recording must have been started through this service.
     */
    private void startCamera() {
        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera");
    }

    /**
     * Used when no recording is active: the permission activity is opened with WindowType 1 for a
     * one-off capture.
     */
    private void startScreenShot() {
        Intent myIntent = new Intent(RecorderService_Default.this, TransparentActivityMediaProjectPermission.class);
        myIntent.putExtra("WindowType", 1);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(myIntent);

    }

    /**
     * During a recording the screenshot is taken by RecorderService, which already holds the
     * projection.
     */
    private void startScreenShotRecordeing() {
        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
    }

    /**
     * Tears down the overlay, leaves the foreground while removing its notification, cancels that
     * ID explicitly and stops. Because the overlay is nulled here, the onDestroy that follows does
     * not destroy it a second time.
     */
    private void closeService() {

        if (floatingControlService != null) {
            floatingControlService.onDestroy();
        }
        floatingControlService = null;
        stopForeground(true);
        getManager().cancel(Const.SCREEN_RECORDER_NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Keeps the overlay's pause button in step with the notification. Paused shows the resume
     * drawable, recording shows the pause drawable, and other states leave it unchanged.
     */
    private void setRecordingState(Const.RecordingState state) {
        switch (state) {
            case PAUSED:
                floatingControlService.btnPause.setImageDrawable(getResources().getDrawable(R.drawable.floating_btn_resume));
                break;
            case RECORDING:
                floatingControlService.btnPause.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                break;
        }
    }

    /**
     * Inner (non-static) receiver, so it reads and changes the service's overlay and notification
     * directly. Every callback first closes an open top-center menu and then branches on the
     * callback string, ignoring case.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action_flag = intent.getAction();

            // Broadcasts before the first start intent, or after close or destroy, are ignored.
            if (floatingControlService == null) {
                return;
            }

            if (floatingControlService.topCenterMenu != null && floatingControlService.topCenterMenu.isOpen()) {
                floatingControlService.topCenterMenu.close(false);

            }
            if ("visible layout of screenshot floatingwindow_main".equalsIgnoreCase(action_flag)) {
                String callback = intent.getStringExtra("screenshot_floatingwindow_callback_key_pref_main");
                // The recording window is now shown. The overlay flag is set, and the floating
                // view is refreshed only when the floating-control preference is on.
                if ("DefaultRecordingWindow".equalsIgnoreCase(callback)) {
                    SystemOverlayMenuServiceRecording.isStartRecording = true;
                    if (appPreference.getBoolean("floating_control_key_pref", false)) {
                        floatingControlService.updateFloatingWindowView();
                    }

                } else if ("DefaultRecordingWindowGone".equalsIgnoreCase(callback)) {

                    // Returns to idle: the flag is cleared, the menu button and main overlay view
                    // are restored, and the idle notification layout replaces the recording one.
                    SystemOverlayMenuServiceRecording.isStartRecording = false;
                    floatingControlService.topCenterButton.setVisibility(View.VISIBLE);
                    floatingControlService.updateFloatingWindowMain();
                    updateNotification(createRecordingNotification().build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
                } else if ("MenuGoneVisibilty".equalsIgnoreCase(callback)) {
                    floatingControlService.topCenterButton.setVisibility(View.GONE);
                } else if ("MenuVisibilty".equalsIgnoreCase(callback)) {
                    floatingControlService.topCenterButton.setVisibility(View.VISIBLE);
                } else if ("finished".equalsIgnoreCase(callback)) {
                    floatingControlService.topCenterButton.setVisibility(View.VISIBLE);
                } else if ("recordingNotification".equalsIgnoreCase(callback)) {
                    // Posts the in-recording notification and resets the pause bookkeeping for a
                    // new recording.
                    bindStartRecordingNotification();// static recording notification
                }

            }
        }
    }

    private void startNotificationForeGround(Notification notification, int id) {
        // Reuses the same ID as later updates, so every updateNotification call replaces this
        // foreground notification rather than adding a second one.
        startForeground(id, notification);
    }

    /**
     * Posts the notification 100 ms later through a Handler on the calling thread's looper;
     * lifecycle and receiver callbacks run on the main thread. Updates requested in one pass keep
     * their order, because each uses the same delay.
     */
    private void updateNotification(final Notification notification, final int ID) {
        Log.d("MyReceiver", "Test bindStartRecordingNotification..." + notification + "  " + ID);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getManager().notify(ID, notification);
            }
        }, 100);

    }

    /**
     * Minimal builder used only for the immediate startForeground call in onCreate.
     */
    private NotificationCompat.Builder createRecordingNotificationPrimary() {
        return new NotificationCompat.Builder(this, "RECORDING")
                .setSmallIcon(R.drawable.status_app_icon)
                .setPriority(3);
    }

    /**
     * Idle layout with start, dashboard, screenshot and close targets, each a service
     * PendingIntent whose action onStartCommand dispatches. It always inflates a new layout into
     * remoteViews, discarding any recording layout.
     */
    private NotificationCompat.Builder createRecordingNotification() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording_deafault);
        Intent startIntent = new Intent(this, RecorderService_Default.class);
        startIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording");
        PendingIntent startPendingIntent = PendingIntent.getService(this, 0, startIntent, 0);

        Intent launchAppIntent = new Intent(this, RecorderService_Default.class);
        launchAppIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.appeDeafaultwindow");
        PendingIntent launchapp = PendingIntent.getService(this, 0, launchAppIntent, 0);

        Intent screenshot = new Intent(this, RecorderService_Default.class);
        screenshot.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
        PendingIntent screenshotap = PendingIntent.getService(this, 0, screenshot, 0);

        Intent closeapp = new Intent(this, RecorderService_Default.class);
        closeapp.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.closeDeafaultwindow");
        PendingIntent closeapppi = PendingIntent.getService(this, 0, closeapp, 0);


        remoteViews.setOnClickPendingIntent(app.pnd.adshandler.R.id.start, startPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.dashboard, launchapp);
        remoteViews.setOnClickPendingIntent(R.id.screenShot, screenshotap);
        remoteViews.setOnClickPendingIntent(R.id.close, closeapppi);

        return new NotificationCompat.Builder(this, "RECORDING")
                .setContentTitle(getResources().getString(R.string.screen_recording_notification_title))
                .setTicker(getResources().getString(R.string.screen_recording_notification_title))
                .setSmallIcon(R.drawable.status_app_icon)
                .setUsesChronometer(true)
                .setOngoing(true)
                .setCustomBigContentView(remoteViews)
                .setCustomContentView(remoteViews)
                .setPriority(3);
    }

    /**
     * Reuses the current remoteViews so that icon and text changes made by resume or pause
     * persist. A layout is inflated only when none exists, using the older-device variant before
     * API 24. The pause/resume target is bound only when one is given.
     */
    private NotificationCompat.Builder createRecordingNotificationPauseResume(NotificationCompat.Action action, PendingIntent pausePendingIntent) {
        if (remoteViews == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording);
            } else {
                remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording_mi);
            }

        }

        Intent stopIntent = new Intent(this, RecorderService_Default.class);
        stopIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Intent cameraIntent = new Intent(this, RecorderService_Default.class);
        cameraIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera");
        PendingIntent cameraPendingIntent = PendingIntent.getService(this, 0, cameraIntent, 0);

        Intent screenshotIntent = new Intent(this, RecorderService_Default.class);
        screenshotIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
        PendingIntent screenshotPenIntent = PendingIntent.getService(this, 0, screenshotIntent, 0);

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);


        remoteViews.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.camera, cameraPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.screenShot, screenshotPenIntent);
        if (pausePendingIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.pauseResume, pausePendingIntent);
        }

        return new NotificationCompat.Builder(this, "RECORDING")
                .setContentTitle(getResources().getString(R.string.screen_recording_notification_title))
                .setTicker(getResources().getString(R.string.screen_recording_notification_title))
                .setSmallIcon(R.drawable.status_app_icon)
                .setUsesChronometer(true)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setPriority(3);

    }

    /**
     * Builds the recording layout from scratch, so a new recording never inherits a paused icon.
     * It binds stop, camera and screenshot, plus the pause target when one is given.
     */
    private NotificationCompat.Builder createRecordingNotification(NotificationCompat.Action action, PendingIntent pausePendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording);
        } else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording_mi);
        }
        Intent stopIntent = new Intent(this, RecorderService_Default.class);
        stopIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Intent cameraIntent = new Intent(this, RecorderService_Default.class);
        cameraIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera");
        PendingIntent cameraPendingIntent = PendingIntent.getService(this, 0, cameraIntent, 0);

        Intent screenshotIntent = new Intent(this, RecorderService_Default.class);
        screenshotIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
        PendingIntent screenshotPenIntent = PendingIntent.getService(this, 0, screenshotIntent, 0);

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);


        remoteViews.setOnClickPendingIntent(R.id.stop, stopPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.camera, cameraPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.screenShot, screenshotPenIntent);
        remoteViews.setOnClickPendingIntent(R.id.pauseResume, screenshotPenIntent);
        if (pausePendingIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.pauseResume, pausePendingIntent);
        }

        return new NotificationCompat.Builder(this, "RECORDING")
                .setContentTitle(getResources().getString(R.string.screen_recording_notification_title))
                .setTicker(getResources().getString(R.string.screen_recording_notification_title))
                .setSmallIcon(R.drawable.status_app_icon)
                .setUsesChronometer(true)
                .setOngoing(true)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setPriority(3);

    }

    /**
     * Platform Notification.Builder counterpart of the idle builder. The channel constructor
     * requires API 26; it binds the same four targets and sets no priority, since channels govern
     * importance from API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder createRecordingNotificationOreo() {

        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_recording_deafault);
        Intent startIntent = new Intent(this, RecorderService_Default.class);
        startIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording");
        PendingIntent startPendingIntent = PendingIntent.getService(this, 0, startIntent, 0);

        Intent launchAppIntent = new Intent(this, RecorderService_Default.class);
        launchAppIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.appeDeafaultwindow");
        PendingIntent launchapp = PendingIntent.getService(this, 0, launchAppIntent, 0);

        Intent screenshot = new Intent(this, RecorderService_Default.class);
        screenshot.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
        PendingIntent screenshotap = PendingIntent.getService(this, 0, screenshot, 0);

        Intent closeapp = new Intent(this, RecorderService_Default.class);
        closeapp.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.closeDeafaultwindow");
        PendingIntent closeapppi = PendingIntent.getService(this, 0, closeapp, 0);


        remoteViews.setOnClickPendingIntent(app.pnd.adshandler.R.id.start, startPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.dashboard, launchapp);
        remoteViews.setOnClickPendingIntent(R.id.screenShot, screenshotap);
        remoteViews.setOnClickPendingIntent(R.id.close, closeapppi);

        return new Notification.Builder(this, "RECORDING")
                .setContentTitle(getResources().getString(R.string.screen_recording_notification_title))
                .setTicker(getResources().getString(R.string.screen_recording_notification_title))
                .setSmallIcon(R.drawable.status_app_icon)
                .setUsesChronometer(true)
                .setOngoing(true)
                .setCustomBigContentView(remoteViews)
                .setCustomContentView(remoteViews);

    }

    /**
     * Wall-clock start of the current recording segment. It is set when the recording notification
     * is bound and again on resume, and pause subtracts it from the current time.
     */
    private long startTime;

    /**
     * Posts the in-recording notification. Only API 24+ gets a pause target. startTime marks the
     * start of the first segment, which pause measures from, and the new recording's paused total
     * starts at 0.
     */
    private void bindStartRecordingNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent pauseIntent = new Intent(this, RecorderService_Default.class);
            pauseIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
            PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
            updateNotification(createRecordingNotification(new NotificationCompat.Action(R.id.pauseResume, getString(R.string.screen_recording_notification_action_pause), pausePendingIntent), pausePendingIntent).build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
        } else {
            updateNotification(createRecordingNotification(null, null).build(), Const.SCREEN_RECORDER_NOTIFICATION_ID);
        }
        startTime = System.currentTimeMillis();
        elapsedTime = 0;
    }

    /**
     * Creates the single "RECORDING" channel that every builder here names. Creating an existing
     * channel again does not change its lights, vibration or importance, so those settings keep
     * their first values.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // create notification channels
        List<NotificationChannel> channels = new ArrayList<>();
        NotificationChannel persistentChannel = new NotificationChannel("RECORDING",
                "Persistent notification shown when recording screen or when waiting for shake gesture",
                NotificationManager.IMPORTANCE_DEFAULT);
        persistentChannel.enableLights(true);
        persistentChannel.setLightColor(Color.RED);
        persistentChannel.setShowBadge(true);
        persistentChannel.enableVibration(true);
        persistentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channels.add(persistentChannel);

        getManager().createNotificationChannels(channels);
    }


    /**
     * Fetches the system service once and caches it; callers include onCreate's channel setup, the
     * delayed updates and closeService.
     */
    private NotificationManager getManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }
}
