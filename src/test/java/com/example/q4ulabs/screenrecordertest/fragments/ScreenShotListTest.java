package com.example.q4ulabs.screenrecordertest.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static com.example.q4ulabs.screenrecordertest.fragments.VideoListTest.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotListTest {

    @Before
    public void setUp() {
        TestHost.reset();
        prepare();
    }

    /** Job 9: the ScreenShot tab lists the folder's images (not videos) with day and size in KB or MB; pull to refresh reloads. */
    @Test
    public void screenShotTabListsImagesWithSizesAndRefreshes() throws Exception {
        file("big.png", 3500000, NOW - 1000, -1);
        file("mid.jpg", 900000, NOW - 2000, -1);
        file("tiny.png", 800, NOW - 3000, -1);
        file("rec.mp4", 1000, NOW, 1000);
        MainActivity main = start(2);
        View tab = tabView(main, ScreenShotFragment.class);
        assertEquals("[big.png|Today|Size : 3 MB, mid.jpg|Today|Size : 878 KB, tiny.png|Today|Size : 0 KB]", rows(tab).toString());

        file("new.png", 2048, NOW, -1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
        assertEquals("new.png|Today|Size : 2 KB", rows(tab).get(0));
        assertEquals(4, rows(tab).size());
    }

    /** Job 9 sort and search: the ScreenShot tab's own six orders and case-insensitive name-prefix search. */
    @Test
    public void sortsInSixOrdersAndSearchesByPrefix() throws Exception {
        sortsAndSearches(2, ScreenShotFragment.class, ".png");
    }

    /** Issue 16: a pull to refresh while a load still runs shows each screenshot once. */
    @Test
    public void overlappingLoadsShowEachFileOnce() throws Exception {
        overlappingLoads(2, ScreenShotFragment.class, ".png");
    }
}
