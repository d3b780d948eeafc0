/*
 * Robolectric test that walks the WhatsApp call recording path through a settings switch, the
 * notification listener, the recorder service, the screen-capture consent activity and the save
 * prompt. Each stage is given the intent the stage before it queued on the shadow application. The
 * order of the getNext calls therefore matters, because each call removes the intent it returns.
 * Both services are built by Robolectric, and the test feeds them their commands by hand.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityMediaProjectPermission;
import com.example.q4ulabs.screenrecordertest.activity.TransparentActivityShowPrompt;
import com.example.q4ulabs.screenrecordertest.fragments.SettingsTest;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 18: the switch asks for notification access; a WhatsApp call notification records after consent, with no countdown, and its removal stops and saves. */
    @Test
    public void whatsAppCallIsRecordedUntilItsNotificationGoes() {
        SettingsTest.settingTab().findViewById(R.id.running_package_switchid).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("whatsapp_call_recording_key_pref", false));

        WhatsAppCallListenerService listener = Robolectric.buildService(WhatsAppCallListenerService.class).create().get();
        listener.onNotificationPosted(call("com.example.dialer"));
        // Only the com.whatsapp call may start a service; an intent left over here would be read
        // below as the whatsapp_auto one.
        assertNull(shadowOf(app).getNextStartedService());
        listener.onNotificationPosted(call("com.whatsapp"));
        Intent auto = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + "whatsapp_auto", auto.getAction());

        positions(app, 3, 1, 2, 3);
        // Start ids 1, 2 and 3 number, in order, the three commands this one service instance
        // receives, as the system would number them.
        ServiceController<RecorderService_Default> service = Robolectric.buildService(RecorderService_Default.class, auto).create().startCommand(0, 1);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(2, ask.getIntExtra("WindowType", -1));
        ShadowActivity consent = shadowOf(Robolectric.buildActivity(TransparentActivityMediaProjectPermission.class, ask).setup().get());
        // -1 is Activity.RESULT_OK; handing back the intent the activity asked with lets the
        // shadow match the result to that pending request.
        consent.receiveResult(consent.getNextStartedActivityForResult().intent, -1, consent(null));
        // The intent the consent activity starts goes to the same service instance, after which
        // the recorder must be running.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idle(100);
        // The recorder is read from the service's private field by reflection, since the test has
        // no other handle on it.
        MediaRecorder recorder = ReflectionHelpers.getField(RecorderService.getInstance(app), "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        listener.onNotificationRemoved(call("com.whatsapp"));
        // The stop intent queued by the removal must release the recorder and open the save prompt
        // with the path the recorder wrote to.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        idle(0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivityShowPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals(shadowOf(recorder).getOutputPath(), prompt.getStringExtra("RECORDFILES"));
    }

    private static StatusBarNotification call(String pkg) {
        Notification n = new Notification();
        n.category = Notification.CATEGORY_CALL;
        // The package fills both the package and op-package arguments, and every other field is
        // fixed, so the two calls differ only in package.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }
}
