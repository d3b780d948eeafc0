/*
 * Robolectric tests for the Setting tab of MainActivity. Four option rows each open a list dialog
 * and store the picked 1-based position in default SharedPreferences, a checkbox and a switch
 * store booleans, and the call-recording switch follows the system's notification-listener
 * setting. settingTab builds a new activity on every call, so each check sees the tab as it is
 * created and resumed from the current preferences. pick checks one row end to end: its label, the
 * dialog's items and radio states, and the stored value after choosing the last item.
 */
package com.example.q4ulabs.screenrecordertest.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These are the default preferences of the Robolectric application, read back to see what the
     * tab wrote.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // prepare is not called: these tests create no files and set up no overlay or permission
        // grants.
        TestHost.reset();
    }

    /** Job 15: each of the four rows lists its array with the stored row checked; a pick stores its 1-based position and shows it. */
    @Test
    public void settingDialogsStorePositionAndUpdateRow() {
        View tab = settingTab();
        // MainActivity's first-run positions: resolution 3, bitrate 2, frame rate 1, countdown 1.
        pick(tab, R.id.resolution, R.id.resolutionsize, R.array.ResolutionArray, "recording_resolution_position_key_pref", 3, "");
        pick(tab, R.id.bitrate, R.id.bitratetext, R.array.BitratesArray, "recording_bitrate_position_key_pref", 2, "");
        pick(tab, R.id.fPS, R.id.fPSSize, R.array.FPSArray, "frame_per_second_position_key_pref", 1, "");
        // The countdown label shows the array value followed by "s"; the other three rows show the
        // value alone.
        pick(tab, R.id.setingCountDownTime, R.id.time, R.array.countArray, "count_down_timing_position_key_pref", 1, "s");
    }

    /** Job 15: the floating control checkbox and the screen-off switch store their state. */
    @Test
    public void checkboxAndSwitchStoreTheirState() {
        View tab = settingTab();
        tab.findViewById(R.id.floatingCheclbox).performClick();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertTrue(prefs.getBoolean("floating_control_key_pref", false));
        tab.findViewById(R.id.floatingCheclbox).performClick();
        assertFalse(prefs.getBoolean("floating_control_key_pref", true));
        tab.findViewById(R.id.switchid).performClick();
        assertTrue(prefs.getBoolean("recording_screen_off_key_pref", false));
    }

    /** Job 15: the call-recording switch is turned off on resume without notification access, kept with it. */
    @Test
    public void callRecordingNeedsNotificationAccess() {
        prefs.edit().putBoolean("whatsapp_call_recording_key_pref", true).commit();
        // Listing the app's listener component in enabled_notification_listeners counts as
        // notification access, so the stored true is kept.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.qsoft.screcorder/com.qsoft.screcorder.Listener");
        assertTrue(((CompoundButton) settingTab().findViewById(R.id.running_package_switchid)).isChecked());

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        // An empty listener list makes resume turn the switch off and also write false to the
        // preference.
        assertFalse(((CompoundButton) settingTab().findViewById(R.id.running_package_switchid)).isChecked());
        assertFalse(prefs.getBoolean("whatsapp_call_recording_key_pref", true));
    }

    /** MainActivity opened on its Setting tab; returns the tab's view. */
    public static View settingTab() {
        // setup() runs the activity through create, start and resume, so the resume-time checks
        // apply.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Idle lets the tab selection attach the fragment before its view is looked up.
        shadowOf(getMainLooper()).idle();
        return TestHost.tabView(main, SettingFragment.class);
    }

    private void pick(View tab, int row, int label, int array, String key, int stored, String suffix) {
        String[] values = tab.getResources().getStringArray(array);
        // stored is 1-based: with stored 3, the label must show values[2].
        assertEquals(values[stored - 1] + suffix, ((TextView) tab.findViewById(label)).getText().toString());
        tab.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.mylistview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(values.length, adapter.getCount());
        for (int i = 0; i < values.length; i++) {
            View item = adapter.getView(i, null, list);
            assertEquals(values[i], ((TextView) item.findViewById(R.id.tvtext_item)).getText().toString());
            // Only the radio at stored - 1 is checked. For example, with stored 2 only item 1 is
            // checked.
            assertEquals(i == stored - 1, ((RadioButton) item.findViewById(R.id.radioButton)).isChecked());
        }
        int last = values.length - 1;
        // Picking the last item stores values.length. For example, a four-value array gives index
        // 3 and stores 4.
        list.performItemClick(adapter.getView(last, null, list), last, last);
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(values.length, prefs.getInt(key, -1));
        assertEquals(values[last] + suffix, ((TextView) tab.findViewById(label)).getText().toString());
    }
}
