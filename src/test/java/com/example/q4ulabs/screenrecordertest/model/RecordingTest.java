/*
 * Checks the recording path of RecorderService_Default end to end under Robolectric: consent, the
 * countdown overlay, MediaRecorder settings, notification controls, the save prompt, the media
 * scan, and failures at single recorder steps. Two shadows replace platform classes. Scanner keeps
 * the scanned path and listener so a test can finish the scan itself. Failing, applied to one test
 * only, throws at whichever step its static step field names. record() starts or restarts the
 * shared service with an intent that already carries consent, tap() clicks a notification button
 * and delivers the intent it fired, and lastTime reads the newest time string the service
 * broadcast.
 */
package com.example.q4ulabs.screenrecordertest.model;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.Surface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityShowPrompt;
import com.example.q4ulabs.screenrecordertest.activity.VideoActivity;
import com.example.q4ulabs.screenrecordertest.fragments.VideoFragment;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.Scanner.class)
public class RecordingTest {
    /**
     * Serves as both the broadcast action and the extra key under which the elapsed time is sent;
     * lastTime needs both to match.
     */
    static final String TIME = "when recording is running then recording time is display";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<RecorderService_Default> service;

    /** Robolectric's scanner never answers; this one keeps the listener so the test can. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Static, so the test can read the path and listener after a stop that made the service
         * call scanFile.
         */
        static String path;
        static MediaScannerConnection.OnScanCompletedListener listener;

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // Only the first path is kept, which is enough for the single file saved on each stop.
            path = paths[0];
            listener = l;
        }
    }

    /** A recorder that fails at one step, as a device's can: no microphone, an output it cannot open, no surface, no start. */
    @Implements(MediaRecorder.class)
    public static class Failing extends ShadowMediaRecorder {
        /**
         * Null, or any name not matched below, leaves every step working as Robolectric's own
         * recorder does.
         */
        static String step;

        @Implementation
        protected void setAudioSource(int source) {
            // The throw comes before the super call, so a failing step never reaches the shadow's
            // normal state change.
            fail("audio", new RuntimeException("setAudioSource failed."));
            super.setAudioSource(source);
        }

        @Implementation
        protected void prepare() {
            // A checked FileNotFoundException carrying the output path, thrown through fail's
            // generic trick from a method that declares none.
            fail("prepare", new FileNotFoundException(getOutputPath()));
            super.prepare();
        }

        @Implementation
        protected Surface getSurface() {
            // The surface step fails by returning null rather than throwing.
            return "surface".equals(step) ? null : super.getSurface();
        }

        @Implementation
        protected void start() {
            fail("start", new IllegalStateException());
            super.start();
        }

        /**
         * The type parameter E is inferred as an unchecked type at each call, so a checked
         * exception passes through methods without a throws clause; the cast is erased and never
         * checked at run time.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(String at, Throwable e) throws E {
            if (at.equals(step))
                throw (E) e;
        }
    }

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 3: the Video tab fab asks for consent (1003), the countdown runs, then MediaRecorder records to recording_<date>.mp4. */
    @Test
    public void fabRecordsAfterConsentAndCountdown() {
        // Overlay permission is granted so the fab goes on to ask for projection consent.
        ShadowSettings.setCanDrawOverlays(true);
        recorderServiceRunning();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabView(main, VideoFragment.class).findViewById(R.id.fab).performClick();
        idle(1000);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1003 is the recording consent; the ScreenShot tab's fab in ScreenshotTest
        // uses 59706.
        assertEquals(1003, ask.requestCode);

        // MainActivity does not record by itself; it starts the service with the start action, and
        // the test builds that service from the queued intent.
        shadowOf(main).receiveResult(ask.intent, MainActivity.RESULT_OK, consent(null));
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(ACTION + "startrecording_floatingwindow", start.getAction());
        Robolectric.buildService(RecorderService_Default.class, start).create().startCommand(0, 1);
        idle(0);
        List<View> windows = windowViews(app);
        // Right after the start, the newest window holds the countdown, showing 3.
        assertEquals("3", ((TextView) windows.get(windows.size() - 1).findViewById(R.id.countdown)).getText());
        // The two idle(2000) calls split the countdown: after the first there is still no
        // recorder, and after the second it is recording.
        idle(2000);
        assertNull(recorder());
        idle(2000);
        ShadowMediaRecorder rec = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        File saved = new File(rec.getOutputPath());
        // The file must sit directly in TestHost's folder() and be named recording_, eight digits,
        // an underscore, six digits, then .mp4.
        assertEquals(folder(), saved.getParentFile());
        assertTrue(saved.getName().matches("recording_\\d{8}_\\d{6}\\.mp4"));
    }

    /** Job 3 rule: getValues reads the 1-based setting positions against the resolution, fps, bitrate and countdown arrays. */
    @Test
    public void settingPositionsAreOneBased() {
        // Position 4 of resolution gives 1080 by 1920, position 4 of fps gives 60, position 5 of
        // bitrate gives 16 * 1048576, and countdown position 3 outlasts idle(9000) but ends within
        // another 2000.
        record(4, 4, 5, 3);
        idle(9000);
        assertNull(recorder());
        idle(2000);
        ShadowMediaRecorder rec = shadowOf(recorder());
        assertEquals(1080, rec.getVideoWidth());
        assertEquals(1920, rec.getVideoHeight());
        assertEquals(60, rec.getVideoFrameRate());
        assertEquals(16 * 1048576, rec.getVideoEncodingBitRate());
    }

    /** Job 4: the notification's pause, resume, stop; stop saves, scans, opens the prompt, and the scan's end posts share notification 5002. */
    @Test
    public void notificationPausesResumesAndStops() {
        // Positions 3, 1, 2, 1 with idle(5000) give a running recording that has broadcast at
        // least one time string.
        record(3, 1, 2, 1);
        idle(5000);
        assertEquals("pauserecording", tap(R.id.pauseResume));
        assertEquals(app.getString(R.string.screen_recording_paused_toast), ShadowToast.getTextOfLatestToast());
        // Pausing must freeze the time: no later broadcast changes the newest value over
        // idle(3000).
        String pausedAt = lastTime(app);
        idle(3000);
        assertEquals(pausedAt, lastTime(app));
        assertEquals("resumerecording", tap(R.id.pauseResume));
        assertEquals(app.getString(R.string.screen_recording_resumed_toast), ShadowToast.getTextOfLatestToast());
        idle(2000);
        // After resuming, the time moves again within idle(2000).
        assertNotEquals(pausedAt, lastTime(app));

        // The recorder and its path are read before the stop, because the stop releases it; the
        // kept reference still answers the shadow's state and path.
        MediaRecorder recorder = recorder();
        String path = shadowOf(recorder).getOutputPath();
        assertEquals("stoprecording", tap(R.id.stop));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // The stop must ask the media scanner for exactly the recorded file and open the prompt
        // with that same path.
        assertEquals(path, Scanner.path);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivityShowPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals(path, prompt.getStringExtra("RECORDFILES"));
        Robolectric.buildActivity(TransparentActivityShowPrompt.class, prompt).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("video"));
        // The scan only ends when the test calls the listener Scanner kept, and notification 5002
        // is posted after that, so it is read after an idle.
        Scanner.listener.onScanCompleted(path, Uri.fromFile(new File(path)));
        idle(0);
        Notification share = shadowOf(manager()).getNotification(5002);
        assertEquals(app.getString(R.string.share_intent_notification_title), share.extras.getString(Notification.EXTRA_TITLE));
    }

    /** Issue 17: a start that fails (prepare, surface, start) releases the recorder, runs no timer, gives the menu back, and a stop then does nothing; without a microphone it records without sound. */
    @Test
    @Config(shadows = Failing.class)
    public void failedStartsReleaseTheRecorder() {
        // audio is last because it must not stop the recording: the loop breaks there and leaves a
        // running recorder for the checks after the loop.
        for (String step : new String[]{"prepare", "surface", "start", "audio"}) {
            Failing.step = step;
            // Each pass goes through record's restart branch, so the same service must accept a
            // new start after a failed one.
            record(3, 1, 2, 1);
            idle(5000);
            if (step.equals("audio"))
                break;
            // The step name is the assertion message, so a failure names the step that broke.
            assertEquals(step, ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder()).getState());
            // The broadcast list is never cleared in the loop, so a null time proves no timer
            // broadcast in this pass or any earlier one.
            assertNull(step, lastTime(app));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Only the newest broadcast counts, so the menu restore must come after anything else
            // the failed start sent.
            assertEquals(step, "DefaultRecordingWindowGone", sent.get(sent.size() - 1).getStringExtra("screenshot_floatingwindow_callback_key_pref_main"));
            // A stop after a failed start must open no activity, so no save prompt appears for a
            // file that was never recorded.
            service.withIntent(new Intent(ACTION + "stoprecording")).startCommand(0, 2);
            idle(0);
            assertNull(step, shadowOf(app).getNextStartedActivity());
        }
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        // Without a microphone the recorder still reaches the recording state, and its audio
        // encoder is not AMR_NB.
        assertNotEquals(MediaRecorder.AudioEncoder.AMR_NB, shadowOf(recorder()).getAudioEncoder());
    }

    /** Starts RecorderService_Default with the consent, as TransparentActivityMediaProjectPermission hands it on; later calls hand the same service the start. */
    private void record(int resolution, int fps, int bitrate, int count) {
        positions(app, resolution, fps, bitrate, count);
        Intent start = new Intent(app, RecorderService_Default.class).setAction(ACTION + "startrecording_floatingwindow")
                .putExtra("recorder_intent_result", -1).putExtra("recorder_intent_data", consent(null));
        // JUnit makes a new RecordingTest for each test, so service is null only on a test's first
        // call, which builds and creates the service with start id 1; later calls redeliver with
        // id 2.
        service = service == null ? Robolectric.buildService(RecorderService_Default.class, start).create().startCommand(0, 1) : service.withIntent(start).startCommand(0, 2);
    }

    /** Taps a button of notification 5001, hands the service the intent it fires; returns the action. */
    private String tap(int id) {
        // Lets the service post its updated notification 5001 before it is read.
        idle(200);
        Notification n = shadowOf(manager()).getNotification(5001);
        // The custom content view is inflated into a throwaway parent so its button can be
        // clicked; the click shows up as a queued service start, which is delivered by hand.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        Intent fired = shadowOf(app).getNextStartedService();
        service.withIntent(fired).startCommand(0, 2);
        idle(0);
        // Returns the fired action with the ACTION prefix removed, for example pauserecording.
        return fired.getAction().substring(ACTION.length());
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private MediaRecorder recorder() {
        // Reads the private mMediaRecorder of the RecorderService instance by reflection; it is
        // still null while the countdown runs.
        return ReflectionHelpers.getField(RecorderService.getInstance(app), "mMediaRecorder");
    }

    /**
     * Walks every broadcast sent so far and keeps the last match, so the result is the newest
     * time, or null if none was sent; static so FloatingControlTest can compare its button text.
     */
    static String lastTime(Application app) {
        String time = null;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (TIME.equals(i.getAction()))
                time = i.getStringExtra(TIME);
        return time;
    }
}
