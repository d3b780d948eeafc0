/*
 * Robolectric tests of MainActivity's options menu, its tabs and the ad placeholders on the
 * splash, main and image-viewer screens. withScreenshots grants permissions, writes six small .png
 * files into the save folder and makes AsyncTasks inline, so one looper idle after setup leaves
 * the tab lists loaded. Tests then switch ViewPager pages, click menu items through the activity
 * shadow, and read the intents started and the latest dialog. Page 0 is a tab without search, and
 * page 2 is the ScreenShot tab.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.q4ulabs.screenrecordertest.SplashActivityV3;
import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.fragments.ScreenShotFragment;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 16: about shows name and version; rate, share, feedback and more apps open their screens. */
    @Test
    public void menuItemsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup starts the permission request as an activity; clearing the shared list means the
        // next started activity comes only from the menu clicks that follow.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(main).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        // The about dialog must carry the app name as its title and the version "1.0" in its
        // message.
        assertTrue(shadowOf(about).getMessage().toString().contains("1.0"));

        String store = "https://play.google.com/store/";
        // Each menu click must start one intent with the given action. Rate views the app's store
        // page, share sends text ending in the package id, feedback is a bare mailto:, and more
        // apps opens a store search.
        assertEquals(store + "apps/details?id=com.qsoft.screcorder", clicked(main, R.id.action_rate, Intent.ACTION_VIEW).getDataString());
        assertTrue(clicked(main, R.id.action_share, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).endsWith("com.qsoft.screcorder"));
        assertEquals("mailto:", clicked(main, R.id.action_feedback, Intent.ACTION_SENDTO).getDataString());
        assertTrue(clicked(main, R.id.action_more_app, Intent.ACTION_VIEW).getDataString().startsWith(store + "search"));
    }

    /** Job 16: search is offered on the Video and ScreenShot tabs only; sort on a loaded list lists the six orders. */
    @Test
    public void searchAndSortOnFileTabs() {
        MainActivity main = withScreenshots();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // After loading, the opening page already offers search. Page 0 drops it and page 2 brings
        // it back; each switch is followed by an idle so the menu is rebuilt before it is read.
        assertNotNull(searchItem(main));
        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertNull(searchItem(main));
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertNotNull(searchItem(main));

        shadowOf(main).clickMenuItem(R.id.action_sort);
        // The sort dialog's list must hold the six sortingType strings in order; the count check
        // also catches extra entries the loop would miss.
        ListAdapter orders = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)).getAdapter();
        String[] expected = main.getResources().getStringArray(R.array.sortingType);
        assertEquals(6, orders.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], orders.getItem(i));
        }
    }

    /** Job 16: after a rotation recreates MainActivity, sort opens on the ScreenShot tab it shows. */
    @Test
    public void sortAfterRecreation() {
        withScreenshots();
        // withScreenshots only seeds files and permissions here. A new controller's recreate()
        // destroys and rebuilds the activity as a rotation would, and the sort click must still
        // produce a dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_sort);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** Job 17: splash, tabs, list ad rows and the image viewer run with empty ad views, and no ad opens a screen or dialog. */
    @Test
    public void adsNeverBlockAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivityV3 splash = Robolectric.buildActivity(SplashActivityV3.class).setup().get();
        // Lets the splash's 2000 ms of delayed work run before its banner is checked.
        idle(2000);
        assertEmptyBanner(splash, R.id.adsbanner);

        MainActivity main = withScreenshots();
        shadowOf(app).clearNextStartedActivities();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertEmptyBanner(main, R.id.adsbanner);
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) tabView(main, ScreenShotFragment.class).findViewById(R.id.videos_rv);
        // Tapping the first screenshot card must start exactly one activity, and no ad screen may
        // follow it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoCard).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Scrolling to position 5 binds that row. With six screenshots it is expected to be the
        // list's ad row, and with no ad loaded its item view has no children.
        list.scrollToPosition(5);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) list.findViewHolderForAdapterPosition(5).itemView).getChildCount());
        assertEquals(DisplayImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer is built from the captured intent; its bannerads holder must also be empty,
        // and nothing else may start or show a dialog.
        assertEmptyBanner(Robolectric.buildActivity(DisplayImageActivity.class, view).setup().get(), R.id.bannerads);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Intent clicked(Activity activity, int item, String action) {
        // Exactly one intent is expected from the click. If none starts, getNextStartedActivity
        // returns null and getAction throws.
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static MenuItem searchItem(MainActivity main) {
        // Reads the toolbar's current menu, so the result reflects the last menu rebuild; it is
        // null while search is not offered.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    }

    private static void assertEmptyBanner(Activity activity, int id) {
        // An empty ad means one child view that has been laid out at zero height, so the banner
        // takes no screen space.
        ViewGroup banner = (ViewGroup) activity.findViewById(id);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.isLaidOut());
        assertEquals(0, banner.getHeight());
    }

    /** MainActivity with permissions granted and six screenshots in the save folder, lists loaded. */
    private static MainActivity withScreenshots() {
        grantPermissions();
        for (int i = 0; i < 6; i++) {
            // Three bytes suffice; the list only needs files with .png names. IO failures are
            // rethrown unchecked so callers need no throws clause.
            try (FileOutputStream out = new FileOutputStream(new File(folder(), "shot" + i + ".png"))) {
                out.write(new byte[]{1, 2, 3});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        inlineAsyncTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With inline AsyncTasks, this idle delivers the loading results, so the lists are filled
        // on return.
        shadowOf(getMainLooper()).idle();
        return main;
    }
}
