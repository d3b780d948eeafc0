/*
 * Walks MainActivity's start-up permission chain: the runtime request (code 100), the overlay
 * dialog, the overlay settings screen (code 1002) and the start of RecorderService_Default. The
 * service is then built directly from the started intent to check its foreground notification and
 * its floating button window. The framework steps are replayed by calling
 * onRequestPermissionsResult and receiveResult directly, with idles for the delays the activity
 * posts. The second test covers denials, where only shouldShowRequestPermissionRationale decides
 * between doing nothing and a retry dialog.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.example.q4ulabs.screenrecordertest.TestHost.idle;
import static com.example.q4ulabs.screenrecordertest.TestHost.windowViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 2: runtime permissions, overlay dialog, then RecorderService_Default in the foreground (5001) with its floating button. */
    @Test
    public void launchLeadsThroughPermissionsToForegroundRecorderService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(RECORD_AUDIO, CAMERA)));
        // Requesting permissions is recorded as a started activity; consuming it lets the later
        // read return the overlay settings intent.
        shadowOf(main).getNextStartedActivityForResult();

        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application too, so permission checks made after the callback pass;
        // results() supplies one GRANTED entry per requested permission.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(100, request.requestedPermissions, results(PackageManager.PERMISSION_GRANTED));
        // The overlay dialog appears only after posted work runs, hence the 1000 ms advance.
        idle(1000);
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(com.qsoft.screcorder.R.string.overlay_permission), title(overlay));
        overlay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);

        // Overlay permission is granted first, and the result comes back as RESULT_CANCELED, as
        // the settings screen returns. The flow must go on from the overlay state, not from the
        // result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings.intent, MainActivity.RESULT_CANCELED, null);
        idle(1000);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RecorderService_Default.class.getName(), started.getComponent().getClassName());

        // create() then startCommand with flags 0 and startId 1, as the system would for the first
        // start.
        Service service = Robolectric.buildService(RecorderService_Default.class, started).create().startCommand(0, 1).get();
        assertEquals(5001, shadowOf(service).getLastForegroundNotificationId());
        // The notification and the window views are checked only after 200 ms of posted work has
        // run.
        idle(200);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(5001));
        boolean button = false;
        // Any FloatingActionButton among the service's window views counts; the OR keeps one match
        // from being reset by later views.
        for (View v : windowViews(service))
            button |= v instanceof FloatingActionButton;
        assertTrue(button);
    }

    /** Job 2 rule: a denial without rationale does nothing; with rationale a retry dialog whose Cancel finishes. */
    @Test
    public void deniedPermissionsShowRetryOnlyWithRationale() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = results(PackageManager.PERMISSION_DENIED);

        // Rationale is false by default, so a full denial must show no dialog and leave the
        // activity open.
        main.onRequestPermissionsResult(100, asked, denied);
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        // With rationale true for CAMERA, the same denial shows the retry dialog at once; its
        // Cancel finishes the activity.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        main.onRequestPermissionsResult(100, asked, denied);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You Are Not Open The Permission", title(retry));
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    private static int[] results(int value) {
        // Six entries, one per permission MainActivity requests.
        int[] r = new int[6];
        Arrays.fill(r, value);
        return r;
    }

    private static String title(Dialog dialog) {
        // The appcompat AlertDialog puts its title in this TextView.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
