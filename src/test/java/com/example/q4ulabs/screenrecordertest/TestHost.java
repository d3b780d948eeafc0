/*
 * Shared Robolectric helpers for the app's activity tests. reset() wipes the static fields the app
 * keeps between runs, and the other helpers drive the main looper, reach views added through the
 * window manager, send touches, seed preferences, permissions and the running-service list, make
 * AsyncTasks run inline, and build a fake screen-capture consent result. Tests call reset() from
 * @Before before any other helper. Otherwise a singleton or FileProvider's path cache would still
 * point at an earlier test's application or storage root. Apart from one constant, the class holds
 * no state; each helper works on the current RuntimeEnvironment application.
 */
package com.example.q4ulabs.screenrecordertest;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.model.CameraPreviewtest;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.model.SystemOverlayMenuServiceRecording;
import com.example.q4ulabs.screenrecordertest.service.FloatingWindowCameraService;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.example.q4ulabs.screenrecordertest.service.ScreenshotService;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers the test classes share; each test's @Before calls reset() first. */
public final class TestHost {
    public static final String ACTION = "com.example.q4ulabs.screenrecordertest.utils.services.action.";

    /** Clears the app's static state and FileProvider's cached roots: each test has its own application and storage folder. */
    public static void reset() {
        // Nulled so no AppPreference instance tied to an earlier test's application or preferences
        // survives into this one.
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(RecorderService.class, "recorderServiceInstance", null);
        ReflectionHelpers.setStaticField(ScreenshotService.class, "mcontext", null);
        // Both ids go back to 0 so each test starts from the same floating-window and camera
        // numbering.
        ReflectionHelpers.setStaticField(FloatingWindowCameraService.class, "id", 0);
        ReflectionHelpers.setStaticField(CameraPreviewtest.class, "mCameraId", 0);
        // These are plain public static flags; one left true by a recording test would make the
        // next test's activities behave as if a recording were running.
        RecorderService.isRecording = false;
        SystemOverlayMenuServiceRecording.isStartRecording = false;
        // FileProvider caches path strategies per authority in sCache. Each test has a new
        // external storage root, so a cached entry would map content URIs onto an old folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * idleFor advances the paused main looper's clock by ms and runs every task due by then, so
     * delayed posts fire (for example the splash's 2000 ms). idle(0) runs only what is already
     * due.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The real WindowManager exposes no list of added views, so the list comes from the shadow;
     * overlay buttons that services add with addView show up here.
     */
    public static List<View> windowViews(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * A single-pointer event with meta state 0, timestamped now for both down time and event time.
     * It goes through dispatchTouchEvent so touch listeners and onTouchEvent both see it, and it
     * is recycled afterwards.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The app's save folder (no savelocation pref), made. */
    public static File folder() {
        // Same folder name under external storage that the app uses when no savelocation pref is
        // set. mkdirs lets tests write files before the app has created the folder and is harmless
        // if it exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "screenRecording");
        dir.mkdirs();
        return dir;
    }

    /** The view of the activity's first fragment of that type, or null. */
    public static View tabView(FragmentActivity activity, Class<?> type) {
        // Only fragments currently attached to the support manager are checked. A matching
        // fragment whose view is not yet created also yields null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    public static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog; a missing view gives a NullPointerException
        // and another view type gives a ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The 1-based recorder settings: resolution, frame rate, bitrate, countdown. */
    public static void positions(Context context, int resolution, int fps, int bitrate, int count) {
        // commit() writes synchronously, so an activity built right after this call reads the new
        // positions.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("recording_resolution_position_key_pref", resolution).putInt("frame_per_second_position_key_pref", fps)
                .putInt("recording_bitrate_position_key_pref", bitrate).putInt("count_down_timing_position_key_pref", count).commit();
    }

    /** The six runtime permissions MainActivity asks for. */
    public static void grantPermissions() {
        // Granted on the application shadow, so permission checks from any activity or service of
        // the app pass; no pending request callback is answered by this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /** As the permission flow (job 2) leaves it: RecorderService_Default listed as running. */
    public static void recorderServiceRunning() {
        Context app = RuntimeEnvironment.getApplication();
        // One RunningServiceInfo naming RecorderService_Default; setServices replaces the whole
        // list, so getRunningServices reports exactly this service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RecorderService_Default.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    public static void inlineAsyncTasks() {
        // doInBackground then runs on the calling thread as soon as a task is executed, while
        // results still travel through the main looper. That is why callers idle the looper
        // afterwards to let lists load.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** The consent result Android gives: a binder extra whose local interface is an IMediaProjection; calls are logged when given a list. */
    public static Intent consent(final List<String> calls) {
        // The binder is both the extra that goes into the intent and the object the proxy hands
        // back from asBinder, so the interface and binder round-trip to each other.
        final Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Method names are appended in call order when a list is given; passing
                        // null skips logging.
                        if (calls != null)
                            calls.add(method.getName());
                        Class<?> type = method.getReturnType();
                        // asBinder returns the binder. boolean and int returns get false and 0 so
                        // the proxy does not unbox null. Every other method, including void ones,
                        // returns null.
                        return method.getName().equals("asBinder") ? binder : type == boolean.class ? Boolean.FALSE
                                : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        // attachInterface makes queryLocalInterface return the proxy for the IMediaProjection
        // descriptor, so framework code resolves the binder in-process without any IPC.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager.getMediaProjection reads the binder from this extra key in the
        // result intent.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }
}
