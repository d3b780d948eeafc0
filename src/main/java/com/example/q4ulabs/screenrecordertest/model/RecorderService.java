/*
 * Drives screen recording and mid-recording screenshots from one shared object that a host service
 * feeds with its lifecycle calls. The host must call onCreate, then onStartCommand with the
 * screen-capture consent result, and only then addAction with action strings. A start action loads
 * preferences through getValues, can run a countdown, and reaches startRecording, which feeds a
 * MediaProjection virtual display into a MediaRecorder surface while a one-second ticker
 * broadcasts elapsed time. Stopping releases the recorder and projection, then media-scans the
 * file; scan completion posts the share notification and calls onDestroy. Screenshots reuse the
 * live projection and come back through processImage, which writes a PNG on a worker thread.
 */
package com.example.q4ulabs.screenrecordertest.model;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.activity.ScreenShotDisplayActivity;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityShowPrompt;
import com.example.q4ulabs.screenrecordertest.listeners.ProcessImageListener;
import com.example.q4ulabs.screenrecordertest.screenshotutils.ImageTransmogrifierActivity;
import com.example.q4ulabs.screenrecordertest.service.FloatingControlServiceScreenShot;
import com.example.q4ulabs.screenrecordertest.service.FloatingWindowCameraService;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;


public class RecorderService implements MediaRecorder.OnInfoListener, CountDownAnimation.CountDownListener, ProcessImageListener {
    /**
     * Maps each Surface rotation constant to an orientation hint in degrees; for example,
     * ROTATION_90 maps to 0 and ROTATION_180 maps to 270.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Static, so every instance sees it; addAction reads it to refuse a second start, and
     * MyReceiver reads it so it only takes a screenshot while a recording is live.
     */
    public static boolean isRecording;

    private Intent floatingControlsIntentCamera;
    private Intent intentTime;
    private long recordingStartTime;

    private final Context mContext;

    /**
     * The consent Intent and result code from onStartCommand; startRecording passes them to
     * getMediaProjection, and startScreenShot forwards them to the screenshot service.
     */
    private Intent data;

    /**
     * WIDTH and HEIGHT come from the chosen resolution string in setWidthHeight, not from the
     * display; DENSITY_DPI comes from the real display metrics.
     */
    private int WIDTH;

    private int HEIGHT;

    private int FPS;

    private int BITRATE;

    private int DENSITY_DPI;
    private boolean mustRecAudio;

    private MediaRecorder mMediaRecorder;

    private VirtualDisplay mVirtualDisplay;

    private VirtualDisplay mVirtualDisplayScreenShot;

    private ImageReader mImageReader;

    /**
     * Full path of the current .mp4, built in getValues before each start and read again after
     * stop by indexFile, the share notification and the prompt activity.
     */
    private String SAVEPATH;

    private String SAVEPATHSCREENSHOT;

    private MyReceiver myReceiver;

    private String[] myBitrateList;
    private String[] myCountDownList;
    private String[] myFPSList;
    private String[] myResolutionList;

    private boolean useFloatingControls;

    private boolean showTouches;

    final static int VIRT_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private RemoteViews remoteViews;

    private MediaProjectionCallback mMediaProjectionCallback;

    private SharedPreferences prefs;

    public boolean isRecorderServiceRunning;

    /**
     * Copied from SystemOverlayMenuServiceRecording at each start; when true, startRecording also
     * tells the floating menu to switch to its "Recording" layout.
     */
    public static boolean isStartedFromFloatingMenu = false;

    /**
     * Set by pause and resume; while true, m_statusChecker keeps rescheduling itself but stops
     * adding seconds.
     */
    private boolean isPaused;

    private int result;

    private static RecorderService recorderServiceInstance = null;

    /**
     * Bound to the main looper, so toasts and notifications requested from scan callbacks or the
     * worker thread run on the UI thread. A message with what == 1 comes from a finished
     * screenshot scan and shows a toast; any other value, such as the what == 0 message from
     * indexFile, posts the video share notification.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                showShareNotification();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.screen_shot_capature), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private NotificationManager mNotificationManager;

    private MediaProjection mMediaProjection;

    private ImageTransmogrifierActivity transmogrifier;

    private WindowManager window;

    private AppPreference appPreference;

    private long timer;
    private CountDownAnimation countDownAnimation;
    private FloatingControlServiceScreenShot floatingControlServiceScreenShot;
    private ImageTransmogrifierActivity imageTransmogrifierActivity;

    public RecorderService(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked lazy singleton: the first caller's Context is kept, and the context argument
     * of every later call is ignored.
     */
    public static RecorderService getInstance(Context context) {
        if (recorderServiceInstance == null) {
            synchronized (RecorderService.class) {
                if (recorderServiceInstance == null) {
                    recorderServiceInstance = new RecorderService(context);
                }
            }
        }
        return recorderServiceInstance;
    }

    /**
     * Ticks once per second on the main looper by reposting itself, until stopScreenSharing
     * removes it. startRecording sets timer to -1 and calls run directly, so the first broadcast
     * shows 0 seconds ("00:00") and each later tick adds one second, formatted by
     * convertSecondsToHMmSs.
     */
    Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {
            if (!isPaused) {
                timer++;
                intentTime.putExtra("when recording is running then recording time is display", "" + convertSecondsToHMmSs(timer));
                mContext.sendBroadcast(intentTime);
            }
            mHandler.postDelayed(m_statusChecker, 1000);
        }
    };
    private long elapsedTime = 0;
    private long startTime;

    /**
     * Returns early with the running flag false when no Context was given; otherwise it registers
     * MyReceiver for the floating screenshot action and prepares the reusable time broadcast. On
     * Android O and later it creates the channel that showShareNotification posts to.
     */
    public void onCreate() {

        Log.d("RecorderService", "Test RecorderService onCreate..." + mContext);
        if (mContext == null) {
            this.isRecorderServiceRunning = false;
            return;
        }
        myReceiver = new MyReceiver();
        mContext.registerReceiver(myReceiver, new IntentFilter("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshottakeFloat"));

        intentTime = new Intent();
        intentTime.setAction("when recording is running then recording time is display");

        this.isRecorderServiceRunning = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    /**
     * Must run before addAction: it sets up prefs and appPreference, loads the bitrate, countdown,
     * FPS and resolution arrays that getValues and the countdown index into, and keeps the
     * projection consent for later.
     */
    public void onStartCommand(Intent intent, int resultCode) {
        floatingControlsIntentCamera = new Intent(mContext, FloatingWindowCameraService.class);

        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        if (appPreference == null) {
            appPreference = AppPreference.getInstance(mContext);
        }

        appPreference.setBoolean("recorder_service_running", true);

        myBitrateList = mContext.getResources().getStringArray(R.array.BitratesArray);
        myCountDownList = mContext.getResources().getStringArray(R.array.countArray);
        myFPSList = mContext.getResources().getStringArray(R.array.FPSArray);
        myResolutionList = mContext.getResources().getStringArray(R.array.ResolutionArray);

        data = intent;
        result = resultCode;

    }

    /**
     * Dispatches on the action string. Both start actions refuse to start while isRecording is
     * set, and the screenshot action only starts the screenshot service when that service is not
     * already running.
     */
    public void addAction(String type) {
        switch (type) {
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording":
                stopScreenSharing();
                break;
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording":
                pauseScreenRecording();
                break;
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording":
                resumeScreenRecording();
                break;

            case "com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera":
                startCamera();
                break;
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot":
                if (!Utility.isMyServiceRunning(FloatingControlServiceScreenShot.class, mContext)) {
                    startScreenShot();
                } else {
                    Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.SCREENSHOT_ALREADY_RECORDING), Toast.LENGTH_SHORT).show();
                }
                break;
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording":
                if (!isRecording) {
                    getValues();
                    View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.count_down, null);
                    TextView textView = (TextView) view.findViewById(R.id.countdown);
                    textView.setTextColor(mContext.getResources().getColor(app.pnd.adshandler.R.color.colorAccent));
                    // Stored positions are 1-based, so position 1 picks index 0. The key must
                    // already be set, since the default -1 would index -2 and throw.
                    int countDownTime = Integer.parseInt(myCountDownList[appPreference.getInt("count_down_timing_position_key_pref", -1) - 1]);
                    // The countdown reports back through onCountDownEnd on this object, and that
                    // is where recording actually begins.
                    countDownAnimation = new CountDownAnimation(textView, view, mContext, countDownTime);
                    countDownAnimation.setCountDownListener(this);
                    // Shrinks each number toward its centre while fading it from opaque to clear;
                    // AnimationSet(false) lets each animation keep its own interpolator.
                    Animation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    Animation alphaAnimation = new AlphaAnimation(1f, 0f);
                    AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    countDownAnimation.setAnimation(animationSet);
                    countDownAnimation.setStartCount(countDownTime);
                    countDownAnimation.start();
                } else {

                    Toast.makeText(mContext, R.string.screenrecording_already_active_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            // Skips the countdown and starts right away, after the same getValues setup as the
            // normal start.
            case "com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_automatic_for_whatsapp":
                if (!isRecording) {
                    getValues();
                    onStart();
                } else {
                    Toast.makeText(mContext, R.string.screenrecording_already_active_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        onStart();
    }

    /**
     * Switches the floating menu to its default recording window before startRecording runs.
     */
    private void onStart() {
        Intent menuIntent = new Intent();
        menuIntent.setAction("visible layout of screenshot floatingwindow_main");
        menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "DefaultRecordingWindow");
        mContext.sendBroadcast(menuIntent);
        startRecording();
    }

    /**
     * MediaRecorder.pause and resume exist only from API 24, hence the annotation. Pausing adds
     * the span since startTime to elapsedTime, and resumeScreenRecording restarts startTime.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void pauseScreenRecording() {
        isPaused = true;
        mMediaRecorder.pause();

        elapsedTime += System.currentTimeMillis() - startTime;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void resumeScreenRecording() {
        isPaused = false;
        mMediaRecorder.resume();

        startTime = System.currentTimeMillis();
    }

    private void startCamera() {

        Toast.makeText(mContext, R.string.camera_start, Toast.LENGTH_SHORT).show();
        mContext.startService(floatingControlsIntentCamera);
    }

    private void startScreenShot() {

        Intent callServiceIntent = new Intent(mContext, FloatingControlServiceScreenShot.class)
                .putExtra("resultCode", result)
                .putExtra("resultIntent", data);
        mContext.startService(callServiceIntent);
    }

    /**
     * Requires getValues to have run, because it reads WIDTH, HEIGHT, FPS, BITRATE, SAVEPATH and
     * window. It hides the fab, prepares the recorder, and only after that obtains the projection.
     * The virtual display needs the recorder's surface, which exists only after prepare. Each
     * failure path undoes the projection and recorder through destroyProjectionFailed and then
     * clears service state through onDestroy.
     */
    private void startRecording() {
        Intent intentHide = new Intent();
        intentHide.setAction("refresh_from_other_activity");
        intentHide.putExtra("fab_recording_button_visibility_from_other_activity", "fabInactive");
        mContext.sendBroadcast(intentHide);

        Intent i = new Intent();
        i.setAction("auto_recording_callback");
        i.putExtra("auto_recording_callback_to_service", "RecordingOn");
        mContext.sendBroadcast(i);
        isStartedFromFloatingMenu = SystemOverlayMenuServiceRecording.isStartRecording;
        mMediaRecorder = new MediaRecorder();
        if (mMediaRecorder == null) {
            return;
        }

        if (!initRecorder()) {
            destroyProjectionFailed();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.recording_failed), Toast.LENGTH_SHORT).show();
            onDestroy();
            return;
        }
        // The callback is registered so that a system-side end of the projection runs
        // stopScreenSharing and saves the file.
        this.mMediaProjectionCallback = new MediaProjectionCallback();
        this.mMediaProjection = ((MediaProjectionManager) this.mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(this.result, this.data);
        this.mMediaProjection.registerCallback(this.mMediaProjectionCallback, null);
        this.mVirtualDisplay = createVirtualDisplay();
        Log.d("RecorderService", "Test startRecording..." + mVirtualDisplay + "  " + mMediaRecorder.getSurface() + "   " + mMediaRecorder);
        if (this.mVirtualDisplay == null) {
            destroyProjectionFailed();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.recording_failed), Toast.LENGTH_SHORT).show();
            onDestroy();
            return;
        }
        // start() needs a prepared recorder whose surface already receives frames from the virtual
        // display created above.
        try {
            mMediaRecorder.start();


            // When floating controls are on, a stale recording_state_key_pref flag left true is
            // reset to false at start.
            if (useFloatingControls && !isRecording && appPreference.getBoolean("recording_state_key_pref", false)) {
                appPreference.setBoolean("recording_state_key_pref", false);
            }
            if (isStartedFromFloatingMenu) {
                Intent menuIntent = new Intent();
                menuIntent.setAction("visible layout of screenshot floatingwindow_main");
                menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "Recording");
                mContext.sendBroadcast(menuIntent);
            }
            isRecording = true;
            // When show-touches is enabled, a broadcast announces it;
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach packages in the stopped
            // state.
            if (showTouches) {
                Intent showTouchesIntent = new Intent();
                showTouchesIntent.setAction("com.qsoft.screcorder.service.SHOWTOUCH");
                showTouchesIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(showTouchesIntent);
            }
        } catch (IllegalStateException e) {
            Log.d("SCREENRECORDRING_LOG", "Mediarecorder reached Illegal state exception. Did you start the recording twice?" + e.getMessage());
            Toast.makeText(mContext, R.string.recording_failed_toast, Toast.LENGTH_SHORT).show();
            isRecording = false;
            destroyProjectionFailed();
            onDestroy();
            return;
        }
        // Reached only after a successful start: it records the start time, switches the menu to
        // its notification layout, clears the pause flag and starts the per-second ticker.
        startTime = System.currentTimeMillis();
        Intent menuIntent = new Intent();
        menuIntent.setAction("visible layout of screenshot floatingwindow_main");
        menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "recordingNotification");
        mContext.sendBroadcast(menuIntent);
        isPaused = false;
        timer = -1;
        m_statusChecker.run();
    }

    private void onMediaRecorderStart() {
        try
        {
            mMediaRecorder.start();


            if (useFloatingControls && !isRecording && appPreference.getBoolean("recording_state_key_pref", false)) {
                appPreference.setBoolean("recording_state_key_pref", false);
            }
            if (isStartedFromFloatingMenu) {
                Intent menuIntent = new Intent();
                menuIntent.setAction("visible layout of screenshot floatingwindow_main");
                menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "Recording");
                mContext.sendBroadcast(menuIntent);
            }
            isRecording = true;
            if (showTouches) {
                Intent showTouchesIntent = new Intent();
                showTouchesIntent.setAction("com.qsoft.screcorder.service.SHOWTOUCH");
                showTouchesIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(showTouchesIntent);
            }
        } catch (IllegalStateException e) {
            Log.d("SCREENRECORDRING_LOG", "Mediarecorder reached Illegal state exception. Did you start the recording twice?" + e.getMessage());
            Toast.makeText(mContext, R.string.recording_failed_toast, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Log.d("SCREENRECORDRING_LOG", "Mediarecorder reached Illegal state exception. Did you start the recording twice?");
                    onMediaRecorderStart();
                }
            }, 5000);

        }
    }

    /**
     * Splits a second count into h:mm:ss, or mm:ss when there are no hours. For example, 3725
     * gives s = 5, m = 62 % 60 = 2, h = 1, which yields "1:02:05", and 125 yields "02:05". Hours
     * wrap at 24, so 90000 seconds shows as 1 hour.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * Mirrors the projected screen at WIDTH by HEIGHT into the recorder's input surface. It
     * returns null when the recorder has no surface, and startRecording treats that null as a
     * failed start.
     */
    private VirtualDisplay createVirtualDisplay() {
        if (mMediaRecorder.getSurface() != null) {
            return mMediaProjection.createVirtualDisplay("MainActivity_1", WIDTH, HEIGHT, DENSITY_DPI, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        } else {
            return null;
        }
    }


    /**
     * Sends frames into the surface supplied by the screenshot helper; this needs mMediaProjection
     * to be live, so it only works during a recording.
     */
    private VirtualDisplay createVirtualDisplayScreen(ImageTransmogrifierActivity imageTransmogrifierActivity) {
        return mMediaProjection.createVirtualDisplay("MainActivity_1", WIDTH, HEIGHT, DENSITY_DPI, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageTransmogrifierActivity.getSurface(), null, null);
    }

    /**
     * MediaRecorder requires this order: sources first, then the output format, then the file,
     * size and encoders, then prepare. Moving a setter across setOutputFormat makes it throw. It
     * returns true once prepare succeeds. An IOException yields false, and other exceptions reach
     * startRecording.
     */
    private boolean initRecorder() {
        try {
            if (mustRecAudio) {
                try {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                } catch (Exception e) {
                    // No microphone (refused or busy): record the video without sound.
                    mustRecAudio = false;
                }
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(SAVEPATH);
            mMediaRecorder.setVideoSize(WIDTH, HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // The audio encoder is set only if a source survived the fallback above, since there
            // is no audio track otherwise.
            if (mustRecAudio) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mMediaRecorder.setVideoEncodingBitRate(BITRATE);
            mMediaRecorder.setVideoFrameRate(FPS);

            int rotation = window.getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);

            mMediaRecorder.setOrientationHint(orientation);
            // Registers this object for recorder info events, which onInfo currently ignores.
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.prepare();
            return true;

        } catch (IOException e) {
            Log.d("RecorderService", "Test initRecorder.." + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the channel whose id the share notification uses; on Android O and later, a
     * notification posted to a channel that does not exist is not shown.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        List<NotificationChannel> listOfChannels = new ArrayList<>();

        NotificationChannel channelShareImagePreview = new NotificationChannel(
                "share_notification_channel_id1",
                "Notification shown to share or edit the recorded video",
                NotificationManager.IMPORTANCE_DEFAULT);
        channelShareImagePreview.enableLights(true);
        channelShareImagePreview.setLightColor(Color.RED);
        channelShareImagePreview.setShowBadge(true);
        channelShareImagePreview.enableVibration(true);
        channelShareImagePreview.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        listOfChannels.add(channelShareImagePreview);

        getManager().createNotificationChannels(listOfChannels);
    }

    /**
     * Builds a content URI for SAVEPATH through the FileProvider whose authority is the package
     * name plus ".provider". It wraps an ACTION_SEND video/mp4 chooser in PendingIntents for both
     * the tap and the share button, then posts under the fixed share notification id.
     */
    private void showShareNotification() {
        BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        String SHARE_AUTHORITY = mContext.getPackageName() + ".provider";

        Uri contentUri = FileProvider.getUriForFile(mContext, SHARE_AUTHORITY, new File(SAVEPATH));

        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, contentUri).setType("video/mp4");
        PendingIntent postShare = PendingIntent.getActivity(mContext, 0, Intent.createChooser(shareIntent, mContext.getString(R.string.share_intent_title)), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent getActivityIntent = PendingIntent.getActivity(mContext, 0, Intent.createChooser(shareIntent, mContext.getString(R.string.share_intent_title)), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder shareNotificationBuilder = new NotificationCompat.Builder(mContext, "share_notification_channel_id1")
                .setContentTitle(mContext.getString(R.string.share_intent_notification_title))
                .setContentText(mContext.getString(R.string.share_intent_notification_content))
                .setSmallIcon(R.drawable.status_app_icon)
                .setAutoCancel(true)
                .setContentIntent(getActivityIntent)
                .addAction(R.drawable.ic_share_white_24dp, mContext.getString(R.string.share_intent_notification_action_text), postShare);
        Notification shareNotification = shareNotificationBuilder.build();

        updateNotification(shareNotification, Const.SCREEN_RECORDER_SHARE_NOTIFICATION_ID);
    }

    private void updateNotification(Notification notification, int notificationId) {
        getManager().notify(notificationId, notification);
    }

    /**
     * Looks up the NotificationManager once and caches it for later calls.
     */
    private NotificationManager getManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Ends the service state. It clears the running preference, stops the floating camera service
     * if it is up, and unregisters the receiver that onCreate registered. It runs after a failed
     * start and, after a normal stop, from the scan-completion callback in indexFile.
     */
    public void onDestroy() {

        Log.d("SCREENRECORDRING_LOG", "Test stopScreenSharing Recorder service destroyed");

        appPreference.setBoolean("recorder_service_running", false);

        if (Utility.isMyServiceRunning(FloatingWindowCameraService.class, mContext)) {
            mContext.stopService(floatingControlsIntentCamera);
        }


        mContext.unregisterReceiver(this.myReceiver);
        this.isRecorderServiceRunning = false;

    }


    /**
     * Loads everything startRecording needs. Density comes from the display; size, FPS and bitrate
     * come from 1-based preference positions into the arrays loaded by onStartCommand. The save
     * folder and file name come from shared preferences. Audio is always requested here;
     * initRecorder can drop it. The folder is created only when external storage is mounted.
     */
    public void getValues() {
        initResolution();
        String resolution = myResolutionList[appPreference.getInt("recording_resolution_position_key_pref", -1) - 1];
        setWidthHeight(resolution);

        String FPSString = myFPSList[appPreference.getInt("frame_per_second_position_key_pref", -1) - 1];
        FPS = (Integer.parseInt(FPSString));
        // Only the number before the first space is parsed; an entry such as "4 Mbps" would give
        // 4.0 before Utility.mbToBits converts it.
        float bitRate = Float.parseFloat(myBitrateList[appPreference.getInt("recording_bitrate_position_key_pref", -1) - 1].split(" ")[0]);
        BITRATE = Utility.mbToBits(bitRate);
        mustRecAudio = true;


        System.out.println("RecorderService.getValues..." + BITRATE + "  " + FPS + "  " + mustRecAudio);
        String sp = prefs.getString(mContext.getString(R.string.savelocation_key), Environment.getExternalStorageDirectory() + File.separator + "screenRecording");
        File fsp = new File(sp);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!fsp.isDirectory()) {
                fsp.mkdirs();
            }
        }
        useFloatingControls = appPreference.getBoolean("floating_control_key_pref", false);
        showTouches = prefs.getBoolean(mContext.getString(R.string.preference_show_touch_key), false);
        String fileName = getFileSaveName();
        // The result is <folder>/<prefix>_<timestamp>.mp4, with the name from getFileSaveName.
        SAVEPATH = sp + File.separator + fileName + ".mp4";

    }


    /**
     * Splits on "x": "1280x720" gives WIDTH 1280 and HEIGHT 720. A string without an "x" has no
     * second part, so the second parse throws.
     */
    private void setWidthHeight(String _resolutionString) {
        String[] wxh = _resolutionString.split("x");
        WIDTH = Integer.parseInt(wxh[0]);
        HEIGHT = Integer.parseInt(wxh[1]);

    }

    /**
     * Also caches the WindowManager in window, which initRecorder and screenShotCapture read
     * later. getRealMetrics measures the whole display, including system bars, but only its
     * density is kept.
     */
    private void initResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getRealMetrics(metrics);
        DENSITY_DPI = metrics.densityDpi;
    }

    private String getResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        DENSITY_DPI = metrics.densityDpi;
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Formats the current time with the user's SimpleDateFormat pattern (default yyyyMMdd_HHmmss)
     * and joins it to the prefix with an underscore; an invalid stored pattern makes the
     * SimpleDateFormat constructor throw.
     */
    private String getFileSaveName() {
        String format = prefs.getString(mContext.getString(R.string.filename_key), "yyyyMMdd_HHmmss");
        String sBody = prefs.getString(mContext.getString(R.string.fileprefix_key), "recording");
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sBody + "_" + sdf.format(d);
    }

    /**
     * Uses the same preference keys as the video name; only the default prefix differs, so a
     * user-set prefix applies to screenshots too.
     */
    private String getFileSaveNameScreenShot() {
        String format = prefs.getString(mContext.getString(R.string.filename_key), "yyyyMMdd_HHmmss");
        String sBody = prefs.getString(mContext.getString(R.string.fileprefix_key), "screenshot");
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sBody + "_" + sdf.format(d);
    }


    /**
     * Calling stop on a recorder that never started throws a RuntimeException; it is caught so
     * that the finally block still resets and releases the recorder, display and projection. The
     * display and projection are released only when a recorder exists.
     */
    private void destroyProjectionFailed() {
        // A start that failed gives the fab and the floating menu back, as a stop does.
        Intent fabIntent = new Intent();
        fabIntent.setAction("refresh_from_other_activity");
        fabIntent.putExtra("fab_recording_button_visibility_from_other_activity", "fabActive");
        mContext.sendBroadcast(fabIntent);

        Intent menuIntent = new Intent();
        menuIntent.setAction("visible layout of screenshot floatingwindow_main");
        menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "DefaultRecordingWindowGone");
        mContext.sendBroadcast(menuIntent);

        getManager().cancelAll();
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
            }
        } catch (RuntimeException e) {
            Toast.makeText(mContext, mContext.getString(R.string.recording_failed), Toast.LENGTH_SHORT).show();
        } finally {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                }
                if (mMediaProjection != null) {
                    // Unregistering before stop keeps the projection's onStop callback from
                    // re-entering stopScreenSharing during this teardown.
                    mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
            }
        }

        isRecording = false;
        this.isRecorderServiceRunning = false;
    }


    /**
     * A successful stop finalizes the MP4 and hands it to indexFile; that chain later shows the
     * share notification and calls onDestroy. MediaRecorder.stop throws a RuntimeException when no
     * valid data was received. In that case the unusable file is deleted, no scan happens, and
     * only the fatal toast appears. Either way, the finally block releases the recorder, display
     * and projection.
     */
    private void destroyMediaProjection(String SAVEPATH) {
        getManager().cancelAll();
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
            }
            Log.d("RecorderService", "MergeVideo..destroyMediaProjection" + mMediaRecorder + "  " + SAVEPATH);
            indexFile(SAVEPATH);
        } catch (RuntimeException e) {
            Log.e("SCREENRECORDRING_LOG", "Fatal exception! Destroying media projection failed." + "\n" + e.getMessage());
            if ((new File(this.SAVEPATH)).delete()) {
                Log.d("SCREENRECORDRING_LOG", "Corrupted file delete successful");
            }
            Toast.makeText(mContext, mContext.getString(R.string.fatal_exception_message), Toast.LENGTH_SHORT).show();
        } finally {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mVirtualDisplay.release();
                if (mMediaProjection != null) {
                    // Unregistered before stop, because stopping the projection would otherwise
                    // call MediaProjectionCallback.onStop and start a second stopScreenSharing.
                    mMediaProjection.unregisterCallback(this.mMediaProjectionCallback);
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
            }
        }

        isRecording = false;
        this.isRecorderServiceRunning = false;
    }


    /**
     * Scans the single saved file so it appears in media collections. On completion it sends a
     * message with the default what of 0, which mHandler turns into the share notification, and
     * then ends the service state through onDestroy.
     */
    private void indexFile(String SAVEPATH) {
        List<String> toBeScanned = new ArrayList<String>();
        toBeScanned.add(SAVEPATH);
        String[] toBeScanStr = new String[toBeScanned.size()];
        toBeScanStr = toBeScanned.toArray(toBeScanStr);
        MediaScannerConnection.scanFile(mContext, toBeScanStr, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("SCREENRECORDRING_LOG", "SCAN COMPLETED: " + path);
                mHandler.obtainMessage().sendToTarget();
                onDestroy();
            }
        });
    }

    /**
     * Stops the ticker first so no time broadcast follows the stop. It restores the fab and menu,
     * then stops the camera overlay and finalizes the file. The prompt for the saved file is
     * posted to the main looper rather than started inline, and it is skipped when no save path
     * was ever set.
     */
    private void stopScreenSharing() {
        mHandler.removeCallbacks(m_statusChecker);

        Intent fabIntent = new Intent();
        fabIntent.setAction("refresh_from_other_activity");
        fabIntent.putExtra("fab_recording_button_visibility_from_other_activity", "fabActive");
        mContext.sendBroadcast(fabIntent);

        Intent menuIntent = new Intent();
        menuIntent.setAction("visible layout of screenshot floatingwindow_main");
        menuIntent.putExtra("screenshot_floatingwindow_callback_key_pref_main", "DefaultRecordingWindowGone");
        mContext.sendBroadcast(menuIntent);

        if (Utility.isMyServiceRunning(FloatingWindowCameraService.class, mContext)) {
            mContext.stopService(floatingControlsIntentCamera);
        }
        destroyMediaProjection(SAVEPATH);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (SAVEPATH != null) {
                    Intent promptIntent = new Intent(mContext, TransparentActivityShowPrompt.class);
                    promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptIntent.putExtra("RECORDFILES", SAVEPATH);
                    mContext.startActivity(promptIntent);
                }
            }
        });
    }

    @Override
    public void processImage(final byte[] png) {
        if (mVirtualDisplayScreenShot != null) {
            mVirtualDisplayScreenShot.release();
            mVirtualDisplayScreenShot = null;
        }


        String sp = prefs.getString(mContext.getString(R.string.savelocation_key), Environment.getExternalStorageDirectory() + File.separator + "screenRecording");
        File fsp = new File(sp);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!fsp.isDirectory()) {
                fsp.mkdirs();
            }
        }

        String fileName = getFileSaveNameScreenShot();
        SAVEPATHSCREENSHOT = sp + File.separator + fileName + ".png";
        new Thread() {
            @Override
            public void run() {
                File output = new File(SAVEPATHSCREENSHOT);

                try (FileOutputStream fos = new FileOutputStream(output)) {
                    fos.write(png);
                    fos.flush();
                    // Flushing and syncing the descriptor force the bytes to storage before the
                    // viewer and media scanner read the file.
                    fos.getFD().sync();
                    fos.close();

                    // Opened only once the file is whole; a failed write opens no viewer.
                    Intent viewerIntent = new Intent(mContext, ScreenShotDisplayActivity.class);
                    viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewerIntent.putExtra("RECORDFILES", SAVEPATHSCREENSHOT);
                    mContext.startActivity(viewerIntent);

                    MediaScannerConnection.scanFile(mContext, new String[]{output.getAbsolutePath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.d("SCREENRECORDRING_LOG", "SCAN COMPLETED: " + path);
                                    // Sending what == 1 makes mHandler show the capture toast
                                    // instead of the video share notification.
                                    mHandler.sendEmptyMessage(1);
                                }
                            });
                } catch (Exception e) {
                    // No viewer opens, so bring the floating button back as the viewer would.
                    mContext.sendBroadcast(new Intent("visible layout of screenshot floatingwindow")
                            .putExtra("screenshot_floatingwindow_callback_key_pref", true));
                    Log.e(getClass().getSimpleName(), "Exception writing out screenshot", e);
                }
            }
        }.start();

        Log.d("ScreenshotService", "FloatingControl screenShotCapture done..");


    }

    /**
     * Exposes the live projection; it is null before a recording starts and again after teardown.
     */
    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returns the WindowManager cached by initResolution, which is null until getValues has run
     * once.
     */
    public WindowManager getWindowManager() {
        return window;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    /**
     * Passes this object as the ProcessImageListener, so the captured image comes back through
     * processImage, which releases the display created here.
     */
    public void screenShotCapture() {
        Log.d("ScreenshotService", "FloatingControl screenShotCapture..");
        mVirtualDisplayScreenShot = createVirtualDisplayScreen(new ImageTransmogrifierActivity(getWindowManager(), getHandler(), this));
    }

    /**
     * Lets a projection ended from outside, for example by the system, go through the normal
     * stop-and-save path.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.d("FloatingControlService", "Recorder service destroyed111....");
            stopScreenSharing();
        }
    }


    /**
     * Receives the floating screenshot action registered in onCreate and takes a screenshot only
     * when the string extra equals "ScreenShot" (ignoring case) and a recording is live, since the
     * capture needs the active projection.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MyReceiver", "FloatingControl ServiceScreenShot RecordingServiceMyreceiver..." + intent.getAction());

            if (intent.getAction().equalsIgnoreCase("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshottakeFloat")) {
                intent.getBooleanExtra("screenshot_floatingwindow_callback_key_pref", false);
                String myVal = intent.getStringExtra("screenshot_floatingwindow_callback_key_pref");
                if (myVal.equalsIgnoreCase("ScreenShot")) {
                    if (RecorderService.isRecording) {
                        screenShotCapture();
                    }
                }
            }
        }
    }
}
