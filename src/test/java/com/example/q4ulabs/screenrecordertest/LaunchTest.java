package com.example.q4ulabs.screenrecordertest;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import app.fcm.MapperUtils;

import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static com.example.q4ulabs.screenrecordertest.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 1: first run waits for start, then MainActivity shows Setting, Video, ScreenShot on Video; a later run goes on alone and counts once. */
    @Test
    public void firstRunStartsOnTapLaterRunGoesOnByItself() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class, launcher()).setup().get();
        idle(2000);
        View start = splash.findViewById(R.id.layoutStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(((ViewGroup) splash.findViewById(R.id.layout_tnc)).getChildCount() > 0);
        assertNull(shadowOf(splash).getNextStartedActivity());

        start.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        TabLayout tabs = (TabLayout) Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Setting", tabs.getTabAt(0).getText().toString());
        assertEquals("Video", tabs.getTabAt(1).getText().toString());
        assertEquals("ScreenShot", tabs.getTabAt(2).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());

        shadowOf(app).clearNextStartedActivities();
        int launches = AppPreference.getInstance(app).getInt("application_launch_time", 0);
        SplashActivityV3 later = Robolectric.buildActivity(SplashActivityV3.class, launcher()).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.layoutStart).getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        idle(7000);
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(launches + 1, AppPreference.getInstance(app).getInt("application_launch_time", 0));
    }

    /** Job 1: MapperActivity sends each notification key to its screen and finishes. */
    @Test
    public void mapperRoutesEachKey() {
        String[][] tabs = {{MapperUtils.KEY_SETTING, "Setting"}, {MapperUtils.KEY_VIDEO, "Video"}, {MapperUtils.KEY_SCREENSHOT, "ScreenShot"}};
        for (String[] tab : tabs) {
            Intent in = route(tab[0]);
            assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(tab[1], in.getStringExtra("Mapper"));
        }
        for (String key : new String[]{MapperUtils.gcmRateApp, MapperUtils.gcmShareApp, MapperUtils.gcmFeedbackApp}) {
            Intent in = route(key);
            assertEquals(SplashActivityV3.class.getName(), in.getComponent().getClassName());
            assertEquals(key, in.getStringExtra(MapperUtils.keyValue));
        }
        Intent more = route(MapperUtils.gcmMoreApp);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/"));
        assertEquals(SplashActivityV3.class.getName(), route(MapperUtils.LAUNCH_SPLASH).getComponent().getClassName());
        assertEquals(SplashActivityV3.class.getName(), route(null).getComponent().getClassName());
    }

    /** Job 1: the "Mapper" extra picks MainActivity's first tab, case-insensitively; none picks Video. */
    @Test
    public void mapperExtraChoosesTab() {
        assertEquals(0, pager(main("setting")).getCurrentItem());
        assertEquals(1, pager(main("VIDEO")).getCurrentItem());
        assertEquals(2, pager(main("ScreenShot")).getCurrentItem());
        assertEquals(0, pager(main("other")).getCurrentItem());
        assertEquals(1, pager(main(null)).getCurrentItem());
    }

    /** Issue 5: back on Setting or ScreenShot goes to Video; on Video it shows the exit prompt, whose EXIT finishes. */
    @Test
    public void backReturnsToVideoThenExitPromptFinishes() {
        MainActivity activity = main(null);
        ViewPager pager = pager(activity);
        for (int tab : new int[]{0, 2}) {
            pager.setCurrentItem(tab);
            activity.onBackPressed();
            assertEquals(1, pager.getCurrentItem());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent route(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapperActivity.class);
        if (key != null) {
            intent.putExtra(MapperUtils.keyValue, key);
        }
        MapperActivity mapper = Robolectric.buildActivity(MapperActivity.class, intent).create().get();
        assertTrue(mapper.isFinishing());
        return shadowOf(mapper).getNextStartedActivity();
    }

    private static MainActivity main(String mapper) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (mapper != null) {
            intent.putExtra("Mapper", mapper);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }
}
