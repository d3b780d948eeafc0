/*
 * Turns a screen-capture grant carried by an intent into one PNG file, then opens a viewer for it
 * and shows a toast. onStartCommand passes the intent to startCapture, which picks the save path,
 * gets the MediaProjection and points a virtual display at the surface of an
 * ImageTransmogrifierActivity built with this service as its listener. That object later hands the
 * encoded bytes to processImage, which writes them on a new thread, opens
 * ScreenShotDisplayActivity and stops the service. onDestroy then stops the projection and
 * releases the display. The static SAVEPATH links the two halves, so startCapture must run before
 * processImage.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.activity.ScreenShotDisplayActivity;
import com.example.q4ulabs.screenrecordertest.listeners.ProcessImageListener;
import com.example.q4ulabs.screenrecordertest.screenshotutils.ImageTransmogrifierActivity;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.qsoft.screcorder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns one screen-capture grant into a single PNG file and stops itself; the viewer opens once
 * the file is written.
 */
public class ScreenshotService extends Service implements ProcessImageListener {
    private final HandlerThread handlerThread =
            new HandlerThread(getClass().getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
    private final ToneGenerator beeper =
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    /**
     * Static, so the writer thread in processImage reads it without going through the service
     * instance; each capture overwrites it.
     */
    private static String SAVEPATH;
    static final int VIRT_DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY |
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    private Handler handler;
    /**
     * The application context is cached by the first onCreate and outlives this service, which
     * matters because processImage still uses it after stopSelf.
     */
    private static Context mcontext;
    private MediaProjectionManager mgr;
    private WindowManager wmgr;
    private VirtualDisplay vdisplay;
    private SharedPreferences prefs;
    private MediaProjection projection;
    private ImageTransmogrifierActivity imageTransmogrifier;
    private Intent resultData;
    private int resultCode;
    private FloatingControlServiceScreenShot floatingControlService;
    /**
     * Bound to the main looper so the toast is shown on the main thread rather than the writer
     * thread. An empty message is enough, since handleMessage ignores its contents.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(ScreenshotService.this, R.string.screen_shot_capature, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (mcontext == null) {
            mcontext = getApplicationContext();
        }
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every other action is ignored. START_NOT_STICKY keeps the system from recreating the
        // service after its process is killed, so this switch is not reached again with a null
        // intent.
        switch (intent.getAction()) {
            case Const.SCREEN_RECORDING_SCREENSHOTTAKE:
                startCapture(intent);
                break;
        }
        return START_NOT_STICKY;
    }

    private void stopCapture() {
        releaseObjects();
    }

    private void startCapture(Intent intent) {

        resultData = intent.getParcelableExtra(Const.SCREENSHOT_RESULT_INTENT_DATA);
        // The code falls back to -1 when the extra is absent. getMediaProjection needs the code
        // and data exactly as the capture-permission result returned them.
        resultCode = intent.getIntExtra(Const.SCREENSHOT_EXTRA_RESULT_CODE, -1);
        // Sent with no extra. The catch block in processImage sends the same action, written there
        // as a literal, with Const.FLOATINGWINDOW_CALLBACK set to true.
        Intent visibilityIntent = new Intent();
        visibilityIntent.setAction(Const.FLOATINGWINDOW_VISIBILTY);
        mcontext.sendBroadcast(visibilityIntent);

        mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        wmgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The save-location preference wins. Without one, the folder is Const.APPDIR at the root
        // of external storage.
        String desiredDir = prefs.getString(getString(R.string.savelocation_key),
                Environment.getExternalStorageDirectory() + File.separator + Const.APPDIR);
        File desiredDirFile = new File(desiredDir);
        // The folder is only created when storage is mounted, and the mkdirs result is not
        // checked. A folder that is still missing shows up later as an exception in the writer
        // thread, which takes the catch path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!desiredDirFile.isDirectory()) {
                desiredDirFile.mkdirs();
            }
        }
        String fileSaveName = getFileSaveName();
        SAVEPATH = desiredDir + File.separator + fileSaveName + ".png";
        // Reused only within one service instance. releaseObjects clears it on destroy, so each
        // new start converts the grant again.
        if (projection == null) {
            projection = mgr.getMediaProjection(resultCode, resultData);
        }

        imageTransmogrifier = new ImageTransmogrifierActivity(getWindowManager(), getHandler(), this);
        // Uses the size reported by imageTransmogrifier and the screen's density, and renders into
        // imageTransmogrifier's surface; "MainActivity" is only the display's name.
        vdisplay = projection.createVirtualDisplay("MainActivity",
                imageTransmogrifier.getWidth(),
                imageTransmogrifier.getHeight(),
                getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageTransmogrifier.getSurface(), null, handler);
    }

    public WindowManager getWindowManager() {
        return wmgr;
    }

    public Handler getHandler() {
        return handler;
    }

    private String getFileSaveName() {
        // Example: prefix "screenshot" gives "screenshot_" followed by the formatted time, and
        // ".png" is added by the caller; "HH" is the 24-hour field.
        String defaultFormat = "yyyyMMdd_HHmmss";
        // A user-set pattern goes straight into SimpleDateFormat, which throws
        // IllegalArgumentException if the pattern is invalid. With the default pattern, two
        // captures in the same second get the same name, and the second write replaces the first
        // file.
        String format = prefs.getString(getString(R.string.filename_key), defaultFormat);
        String filePrefix = prefs.getString(getString(R.string.fileprefix_key), "screenshot");
        Date date = Calendar.getInstance().getTime();
        return filePrefix + "_" + new SimpleDateFormat(format).format(date);
    }

    private void releaseObjects() {
        Log.d("ScreenshotService", "Test releaseObjects...");
        // The projection check makes a repeated call do nothing. The display is released only when
        // a projection was held.
        if (projection != null) {
            projection.stop();
            projection = null;
            vdisplay.release();
        }
    }

    @Override
    public void onDestroy() {
        stopCapture();
        beeper.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(Const.TAG, "Binding successful!");
        return null;
    }

    @Override
    public void processImage(final byte[] png) {
        // The write runs on its own thread, and stopSelf below does not wait for it; the path
        // comes from the static SAVEPATH.
        new Thread() {
            public void run() {
                File output = new File(SAVEPATH);


                try (FileOutputStream fos = new FileOutputStream(output)) {

                    fos.write(png);
                    fos.flush();
                    // sync forces the bytes to storage before the viewer and the media scanner
                    // read the file.
                    fos.getFD().sync();
                    fos.close();

                    // Opened only once the file is whole; a failed write opens no viewer.
                    Intent intent = new Intent(ScreenshotService.this, ScreenShotDisplayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Const.FILEPATH, SAVEPATH);
                    mcontext.startActivity(intent);

                    // Registers the new PNG with the media store. When the scan completes, a
                    // message to mHandler shows the capture toast.
                    MediaScannerConnection.scanFile(ScreenshotService.this,
                            new String[]{output.getAbsolutePath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i(Const.TAG, "SCAN COMPLETED: " + path);

                                    mHandler.obtainMessage().sendToTarget();
                                }
                            });
                } catch (Exception e) {
                    // No viewer opens, so bring the floating button back as the viewer would.
                    mcontext.sendBroadcast(new Intent("visible layout of screenshot floatingwindow")
                            .putExtra("screenshot_floatingwindow_callback_key_pref", true));
                    Log.e(getClass().getSimpleName(), "Exception writing out screenshot",
                            e);

                }
            }
        }.start();
        // Leads to onDestroy, which stops the projection and releases the virtual display once the
        // image bytes have arrived.
        stopSelf();
    }
}
