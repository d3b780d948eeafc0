/*
 * Drives the floating control overlay of RecorderService_Default under Robolectric. Each test
 * starts the service with the floating-control preference on and takes the first overlay window
 * view as the menu button. It then hands the service action intents through deliver, or taps menu
 * items through menuAction. Each menu item is identified by the action of the service intent it
 * starts, with the shared ACTION prefix removed, not by its label. record() walks a full start
 * through consent, the start intent the consent activity hands on, and the countdown, so later
 * checks see a running recording.
 */
package com.example.q4ulabs.screenrecordertest.model;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityMediaProjectPermission;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept across a test so deliver and record give later intents to the same service instance;
     * startCommand's second argument is the start id, 1 for the first start and 2 for the
     * redeliveries.
     */
    private ServiceController<RecorderService_Default> service;
    private FloatingActionButton button;

    @Before
    public void startOverlay() {
        TestHost.reset();
        // Written before the service is built, because the button is read from the window list
        // right after the first start command; commit writes synchronously, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("floating_control_key_pref", true).commit();
        service = Robolectric.buildService(RecorderService_Default.class, new Intent(app, RecorderService_Default.class)).create().startCommand(0, 1);
        // Relies on the button being the first window view; with no overlay, get(0) throws and
        // every test fails in setup.
        button = (FloatingActionButton) windowViews(app).get(0);
    }

    /** Job 7: the idle menu's home, start, screenshot, close send their actions; home opens MainActivity, close removes the overlay. */
    @Test
    public void idleMenuSendsItsActions() {
        // Each menuAction call opens the menu, taps item i and reads the started service's action,
        // so this list gives the four items in order by the action they fire.
        assertEquals(Arrays.asList("appeDeafaultwindow", "startrecording", "screenshot", "closeDeafaultwindow"), menuActions());

        // Actions go straight to the service here rather than through menu taps, so each check
        // below sees only the service's handling of that action.
        deliver("appeDeafaultwindow");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        deliver("startrecording");
        // The button hides while consent is asked; WindowType 0 marks the recording consent, where
        // the screenshot path in ScreenshotTest uses 1.
        assertEquals(View.GONE, button.getVisibility());
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivityMediaProjectPermission.class.getName(), consent.getComponent().getClassName());
        assertEquals(0, consent.getIntExtra("WindowType", -1));
        // Close must remove every overlay window, stop the service by itself and leave no
        // notification 5001.
        deliver("closeDeafaultwindow");
        assertTrue(windowViews(app).isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5001));
    }

    /** Job 7, and job 3 from the floating start: while recording the menu holds stop, pause/resume, camera, screenshot; the button shows the time. */
    @Test
    public void recordingMenuShowsTimeAndRecordingActions() {
        record();
        assertTrue(RecorderService.isRecording);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button's first child holds the time text; it must match the newest time the service
        // broadcast, read through RecordingTest.lastTime.
        assertEquals(RecordingTest.lastTime(app), ((TextView) button.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("stoprecording", "pauserecording", "startcamera", "screenshot"), menuActions());
        // The intents menuAction reads are never given to the service, so reading resume on this
        // second tap of item 1 shows the menu flips its own pause item when tapped.
        assertEquals("resumerecording", menuAction(1));
    }

    /** Issue 9: a recording stopped while paused leaves the next recording's pause item pausing. */
    @Test
    public void newRecordingPausesAfterAStopWhilePaused() {
        record();
        // This tap leaves the menu's item 1 showing resume, and the stop below comes while the
        // service is paused.
        assertEquals("pauserecording", menuAction(1));
        deliver("pauserecording");
        assertEquals("stoprecording", menuAction(0));
        deliver("stoprecording");
        record();
        // The new recording has to put item 1 back to pause despite the earlier state.
        assertEquals("pauserecording", menuAction(1));
    }

    /** Starts a recording from the floating menu's start, through consent and the countdown. */
    private void record() {
        deliver("startrecording");
        // The consent activity is built from the intent the service started; it then asks for
        // projection consent with startActivityForResult, which is answered below.
        ShadowActivity consent = shadowOf(Robolectric.buildActivity(TransparentActivityMediaProjectPermission.class,
                shadowOf(app).getNextStartedActivity()).setup().get());
        // -1 is Activity.RESULT_OK, and the data is the consent intent from TestHost.consent.
        consent.receiveResult(consent.getNextStartedActivityForResult().intent, -1, consent(null));
        Intent start = shadowOf(app).getNextStartedService();
        // The consent activity passes the grant on as a new start of the service with this action,
        // which Robolectric only queues, so the test delivers it itself.
        assertEquals(ACTION + "startrecording_floatingwindow", start.getAction());
        // Positions 3, 1, 2, 1 for resolution, fps, bitrate and countdown, read as 1-based
        // positions, as RecordingTest.settingPositionsAreOneBased shows.
        positions(app, 3, 1, 2, 1);
        service.withIntent(start).startCommand(0, 2);
        // idle(6000) runs past the countdown of position 1, so the caller continues with a running
        // recording.
        idle(6000);
    }

    private List<String> menuActions() {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            actions.add(menuAction(i));
        return actions;
    }

    /**
     * Opens the menu, checks it shows exactly four sub-buttons, taps one and checks the menu
     * closes; the resulting service intent is only read, not delivered, so the service's state
     * stays unchanged while the menu's own can change.
     */
    private String menuAction(int item) {
        button.performClick();
        assertEquals(4, subButtons().size());
        subButtons().get(item).performClick();
        assertTrue(subButtons().isEmpty());
        // Removing the ACTION prefix leaves names such as startrecording; a tap that starts no
        // service makes this line throw a NullPointerException.
        return shadowOf(app).getNextStartedService().getAction().substring(ACTION.length());
    }

    /**
     * The sub-buttons are separate window views added while the menu is open, so they are found by
     * type among all windows.
     */
    private List<View> subButtons() {
        List<View> items = new ArrayList<>();
        for (View v : windowViews(app))
            if (v instanceof SubActionButton)
                items.add(v);
        return items;
    }

    private void deliver(String action) {
        // Start id 2 marks a redelivery to the already running service; idle(200) then lets posted
        // work settle before the caller checks anything.
        service.withIntent(new Intent(app, RecorderService_Default.class).setAction(ACTION + action)).startCommand(0, 2);
        idle(200);
    }
}
