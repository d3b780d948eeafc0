/*
 * Checks that the phone-state broadcast drives pause and resume of a recording. Each call to phone
 * sends ACTION_PHONE_STATE_CHANGED with a given state, runs idle(0), and reports the action of any
 * service start that followed. The test goes through three setups in a fixed order: no
 * RecorderService instance created, a created instance, then the screen-off preference turned on.
 * It expects starts only in the middle one.
 */
package com.example.q4ulabs.screenrecordertest.receiver;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 4 by phone: PHONE_STATE ringing and off-hook pause, idle resumes; no or unknown state, screen-off on, or no recorder: nothing. */
    @Test
    public void phoneStatesPauseAndResumeARunningRecorder() {
        // Before onCreate has run on any RecorderService instance, even a ringing state starts
        // nothing.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(shadowOf(app).getNextStartedService());

        // Once onCreate has been called on the instance, ringing and off-hook each start a pause
        // and idle starts a resume.
        RecorderService.getInstance(app).onCreate();
        assertEquals("pauserecording", phone(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals("pauserecording", phone(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals("resumerecording", phone(TelephonyManager.EXTRA_STATE_IDLE));
        // A missing EXTRA_STATE and an unrecognised value both start nothing.
        assertNull(phone(null));
        assertNull(phone("UNKNOWN"));

        // With the screen-off preference on, ringing and idle start nothing even though the
        // instance exists.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("recording_screen_off_key_pref", true).commit();
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(phone(TelephonyManager.EXTRA_STATE_IDLE));
    }

    /** Sends the system's phone-state broadcast; returns the action it started on RecorderService_Default, if any. */
    private String phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        TestHost.idle(0);
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null)
            return null;
        // Any start that follows must go to RecorderService_Default, not to some other service.
        assertEquals(RecorderService_Default.class.getName(), started.getComponent().getClassName());
        // The action is cut after its last dot, which returns the bare name as long as that name
        // itself contains no dot.
        return started.getAction().substring(started.getAction().lastIndexOf('.') + 1);
    }
}
