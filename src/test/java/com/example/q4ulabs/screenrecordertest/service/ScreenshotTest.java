/*
 * Covers the screenshot path: consent from the ScreenShot tab or from the recording service's
 * screenshot action, the floating button service FloatingControlServiceScreenShot, capture by
 * ScreenshotService or by RecorderService while recording, and the viewer for the saved PNG. No
 * frame reaches an image reader, so tests hand a small PNG from png() straight to processImage.
 * The write finishes off the test thread, which is why shown() and the failure test poll with
 * Thread.sleep. projectionCalls goes into consent(...) so tests can check when the projection was
 * started and stopped. nextService takes service starts from Robolectric's queue and skips those
 * of other classes.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.activity.ScreenShotDisplayActivity;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityMediaProjectPermission;
import com.example.q4ulabs.screenrecordertest.fragments.ScreenShotFragment;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private Application app;
    /**
     * Filled through TestHost.consent with start and stop as the projection is used; each test
     * gets a fresh list, since JUnit builds a new instance per test.
     */
    private final List<String> projectionCalls = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Overlay permission and mounted storage are the baseline;
        // unwrittenScreenshotOpensNoViewer unmounts storage to make the write fail.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app targets 28: Android keeps change 269849258 (a projection needs a callback, newer targets only) off for it.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void tearDown() {
        // Clears the change overrides set in setUp, so they do not carry into later tests.
        Compatibility.clearOverrides();
    }

    /** Job 5: ScreenShot tab fab, consent 59706, floating button tap, ScreenshotService writes screenshot_<date>.png, the viewer shows it. */
    @Test
    public void fabConsentTapWritesPngAndShowsIt() throws Exception {
        recorderServiceRunning();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Mapper", "ScreenShot")).setup().get();
        tabView(main, ScreenShotFragment.class).findViewById(R.id.fab).performClick();
        idle(1000);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // 59706 is the screenshot consent's request code; the recording fab in RecordingTest uses
        // 1003.
        assertEquals(59706, consent.requestCode);
        Intent data = consent(projectionCalls);
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, data);
        assertTrue(main.isFinishing());

        Intent start = nextService(FloatingControlServiceScreenShot.class);
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));
        // assertSame requires the very object received as consent data to reach the button
        // service.
        assertSame(data, start.getParcelableExtra("resultIntent"));
        Robolectric.buildService(FloatingControlServiceScreenShot.class, start).create().startCommand(0, 1);
        View button = lastWindowView();
        // A move of 5 by 8 still counts as a tap, unlike the 5 by 40 move in
        // dragRefusalAndMissingConsent.
        tap(button, 5, 8);
        // The button stays hidden until the viewer closes, which the last lines of this test
        // check.
        assertEquals(View.GONE, button.getVisibility());

        Intent take = nextService(ScreenshotService.class);
        assertEquals(ACTION + "screenshottake", take.getAction());
        ServiceController<ScreenshotService> shot = Robolectric.buildService(ScreenshotService.class, take).create().startCommand(0, 1);
        // Starting the capture service starts the projection once, and nothing stops it until the
        // service is destroyed.
        assertEquals(Collections.singletonList("start"), projectionCalls);
        // The ImageReader gets no frame here: hand over the PNG as ImageTransmogrifierActivity.onImageAvailable would.
        byte[] png = png();
        shot.get().processImage(png);
        Intent show = shown();
        assertEquals(ScreenShotDisplayActivity.class.getName(), show.getComponent().getClassName());
        File file = new File(show.getStringExtra("RECORDFILES"));
        assertSavedScreenshot(file, png);
        // After the write, the service stops itself, and destroying it makes stop the last
        // projection call.
        assertTrue(shadowOf(shot.get()).isStoppedBySelf());
        shot.destroy();
        assertEquals("stop", projectionCalls.get(projectionCalls.size() - 1));

        ScreenShotDisplayActivity display = Robolectric.buildActivity(ScreenShotDisplayActivity.class, show).setup().get();
        ImageView image = display.findViewById(R.id.screenShotAnimate);
        // The viewer's bitmap is 4 wide, as png() made it.
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // After idle(5000) the viewer finishes by itself and the floating button is visible again.
        idle(5000);
        assertTrue(display.isFinishing());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /** Job 5 while recording: the notification's screenshot goes through RecorderService, whose processImage writes the PNG. */
    @Test
    public void screenshotWhileRecordingGoesThroughRecorderService() throws Exception {
        positions(app, 3, 1, 2, 1);
        ServiceController<RecorderService_Default> service = Robolectric.buildService(RecorderService_Default.class,
                new Intent(ACTION + "startrecording_floatingwindow").putExtra("recorder_intent_result", Activity.RESULT_OK)
                        .putExtra("recorder_intent_data", consent(projectionCalls))).create().startCommand(0, 1);
        idle(4000);
        assertTrue(RecorderService.isRecording);
        service.withIntent(new Intent(ACTION + "screenshot")).startCommand(0, 2);
        Robolectric.buildService(FloatingControlServiceScreenShot.class, nextService(FloatingControlServiceScreenShot.class)).create().startCommand(0, 1);
        // While recording, a tap must start no ScreenshotService, because RecorderService handles
        // the capture.
        tap(lastWindowView(), 0, 0);
        assertNull(shadowOf(app).peekNextStartedService());

        byte[] png = png();
        RecorderService.getInstance(app).processImage(png);
        Intent show = shown();
        assertEquals(ScreenShotDisplayActivity.class.getName(), show.getComponent().getClassName());
        assertSavedScreenshot(new File(show.getStringExtra("RECORDFILES")), png);
    }

    /** Job 5 from the notification when idle: WindowType 1 consent starts the floating button; a drop on the trash removes it and stops the service. */
    @Test
    public void notificationConsentThenTrashDropStops() {
        // The screenshot action with nothing recording starts the consent activity with WindowType
        // 1.
        Robolectric.buildService(RecorderService_Default.class, new Intent(ACTION + "screenshot")).create().startCommand(0, 1);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(1, ask.getIntExtra("WindowType", -1));
        TransparentActivityMediaProjectPermission permission = Robolectric.buildActivity(TransparentActivityMediaProjectPermission.class, ask).setup().get();
        Intent data = consent(projectionCalls);
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivity(), Activity.RESULT_OK, data);
        assertTrue(permission.isFinishing());
        Intent start = nextService(FloatingControlServiceScreenShot.class);
        assertSame(data, start.getParcelableExtra("resultIntent"));

        FloatingControlServiceScreenShot floating = Robolectric.buildService(FloatingControlServiceScreenShot.class, start).create().startCommand(0, 1).get();
        View button = lastWindowView();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Drags from the left edge at mid-height to the bottom center, 10 pixels above the bottom,
        // and releases there, the drop point the test treats as the trash.
        touch(button, MotionEvent.ACTION_DOWN, 10, dm.heightPixels / 2f);
        touch(button, MotionEvent.ACTION_MOVE, dm.widthPixels / 2f, dm.heightPixels - 10);
        touch(button, MotionEvent.ACTION_UP, dm.widthPixels / 2f, dm.heightPixels - 10);
        assertFalse(windowViews(app).contains(button));
        assertTrue(shadowOf(floating).isStoppedBySelf());
        assertFalse(AppPreference.getInstance(app).getBoolean("FloatingControlServiceScreenShot_running", true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must carry fabActive, and no capture service may have been started.
        assertEquals("fabActive", sent.get(sent.size() - 1).getStringExtra("fab_screenshot_button_visibility_from_other_activity"));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** Job 5 rules: a move over 10 px is no tap; refused consent shows the message and brings the menu back; no consent data, or a sticky restart's null intent, stops the button service. */
    @Test
    public void dragRefusalAndMissingConsent() {
        Intent start = new Intent(app, FloatingControlServiceScreenShot.class).putExtra("resultCode", Activity.RESULT_OK).putExtra("resultIntent", consent(projectionCalls));
        Robolectric.buildService(FloatingControlServiceScreenShot.class, start).create().startCommand(0, 1);
        View button = lastWindowView();
        // A dy of 40 is past the 10-pixel limit, so the release counts as a drag: the button stays
        // visible and nothing is started.
        tap(button, 5, 40);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(shadowOf(app).peekNextStartedService());

        TransparentActivityMediaProjectPermission permission = Robolectric.buildActivity(TransparentActivityMediaProjectPermission.class,
                new Intent().putExtra("WindowType", 1)).setup().get();
        // A refusal with null data must toast the denial, broadcast the menu restore as the newest
        // broadcast, start no service and finish the activity.
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.screen_recording_permission_denied), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("DefaultRecordingWindowGone", sent.get(sent.size() - 1).getStringExtra("screenshot_floatingwindow_callback_key_pref_main"));
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(permission.isFinishing());

        // The window count is taken first to show that a start without consent data adds no
        // window.
        int views = windowViews(app).size();
        FloatingControlServiceScreenShot bare = Robolectric.buildService(FloatingControlServiceScreenShot.class,
                new Intent(app, FloatingControlServiceScreenShot.class)).create().startCommand(0, 1).get();
        assertEquals("Unable to start service!!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(bare).isStoppedBySelf());
        assertEquals(views, windowViews(app).size());
        // onStartCommand is called directly with a null intent, as on a sticky restart; the
        // service must stop itself.
        FloatingControlServiceScreenShot restarted = Robolectric.buildService(FloatingControlServiceScreenShot.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /** Issue 17: with storage unmounted no save folder is made; the failed write opens no viewer but gives the floating button back, in either writer. */
    @Test
    public void unwrittenScreenshotOpensNoViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildService(ScreenshotService.class, new Intent(ACTION + "screenshottake").putExtra("resultIntent", consent(null)))
                .create().startCommand(0, 1).get().processImage(png());
        RecorderService.getInstance(app).onStartCommand(null, 0);
        RecorderService.getInstance(app).processImage(png());
        // Both writes finish off the test thread, so the log is polled up to 100 times at 20 ms,
        // about two seconds, until two failures appear.
        for (int i = 0; i < 100 && failedWrites() < 2; i++) Thread.sleep(20);
        assertEquals(2, failedWrites());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Each writer broadcasts the screenshot callback extra as true once, giving the button
        // back, so exactly two broadcasts carry it.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getBooleanExtra("screenshot_floatingwindow_callback_key_pref", false)).count());
    }

    /**
     * Counts log entries whose message is exactly this text, one per failed write.
     */
    private static int failedWrites() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if ("Exception writing out screenshot".equals(item.msg)) n++;
        return n;
    }

    /** The viewer, which the write thread opens once the file is whole. */
    private Intent shown() throws InterruptedException {
        // Peeks rather than takes, so the queue stays as it is until the viewer's start shows up;
        // it gives up after 100 tries at 20 ms.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && ScreenShotDisplayActivity.class.getName().equals(next.getComponent().getClassName()))
                return shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        throw new AssertionError("no viewer");
    }

    /**
     * The file must sit directly in folder(), match screenshot_, eight digits, an underscore, six
     * digits, then .png, and hold exactly the given bytes.
     */
    private void assertSavedScreenshot(File file, byte[] png) throws Exception {
        assertEquals(folder(), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("screenshot_\\d{8}_\\d{6}\\.png"));
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));
    }


    /**
     * A 4 by 3 ARGB bitmap compressed to PNG at quality 100; the viewer test checks the width of
     * 4.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Takes starts from the queue until one for cls; starts of other classes before it are
     * dropped, and an empty queue raises an AssertionError.
     */
    private Intent nextService(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(cls.getName())) return intent;
        throw new AssertionError("not started: " + cls.getSimpleName());
    }


    private View lastWindowView() {
        List<View> views = windowViews(app);
        return views.get(views.size() - 1);
    }

    /**
     * A down at (20, 20) and an up moved by dx and dy, with no move event between.
     */
    private static void tap(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_UP, 20 + dx, 20 + dy);
    }
}
