package com.example.q4ulabs.screenrecordertest.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.os.Looper.getMainLooper;
import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    public static final long DAY = 86400000L;
    public static long NOW;

    @Before
    public void setUp() {
        TestHost.reset();
        prepare();
    }

    /** AsyncTasks run at once, permissions and overlay granted. */
    public static void prepare() {
        NOW = System.currentTimeMillis();
        ShadowSettings.setCanDrawOverlays(true);
        inlineAsyncTasks();
        grantPermissions();
    }

    /** A file of that size and date in the save folder; a duration >= 0 is what the retriever reads. */
    public static File file(String name, int bytes, long modified, long durationMs) throws Exception {
        File f = new File(folder(), name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        f.setLastModified(modified);
        if (durationMs >= 0) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, String.valueOf(durationMs));
        }
        return f;
    }

    /** Starts MainActivity as the launcher does and shows tab 1 (Video) or 2 (ScreenShot). */
    public static MainActivity start(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The list's rows as "name|date title|duration or size" ("ad" for an ad row), all laid out. */
    public static List<String> rows(View tab) {
        RecyclerView rv = (RecyclerView) tab.findViewById(R.id.videos_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getAdapter().getItemCount(); i++) {
            View row = row(tab, i);
            TextView name = (TextView) row.findViewById(R.id.fileName);
            rows.add(name == null ? "ad" : name.getText() + "|" + text(row, R.id.fileCreationDate) + "|" + text(row, R.id.filesize));
        }
        return rows;
    }

    /** Row i of the tab's list, after laying out the whole list. */
    public static View row(View tab, int i) {
        RecyclerView rv = (RecyclerView) tab.findViewById(R.id.videos_rv);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Job 8: the Video tab lists the folder's recordings with name, day, duration and thumbnail, shows the storage figures, and pull to refresh reloads. */
    @Test
    public void videoTabListsRecordingsAndRefreshes() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1048576, 256000, 256000);
        String rec1 = file("rec_1.mp4", 2000, NOW - 60000, 5000).getPath();
        // ThumbnailUtils reads the size, then the frame at half the duration in microseconds.
        ShadowMediaMetadataRetriever.addMetadata(rec1, METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(rec1, METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(rec1, 2500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        file("shot_1.png", 2000, NOW, -1);
        MainActivity main = start(1);
        View tab = tabView(main, VideoFragment.class);
        assertEquals("1,000MB available/4GB in total", text(tab, R.id.internalstoragesize));
        assertEquals("[rec_1.mp4|Today|Dur : 05 sec]", rows(tab).toString());
        ImageView thumb = (ImageView) row(tab, 0).findViewById(R.id.thumbnail);
        // Picasso loads on its own threads and batches results by the looper clock, so advance it while waiting.
        for (long end = System.currentTimeMillis() + 5000; thumb.getDrawable() == null && System.currentTimeMillis() < end; TestHost.idle(100))
            Thread.sleep(10);
        assertEquals(48, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());

        file("rec_2.mp4", 2000, NOW, 125000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        idle();
        assertEquals("[rec_2.mp4|Today|Dur : 02 min:05 sec, rec_1.mp4|Today|Dur : 05 sec]", rows(tab).toString());
        assertFalse(swipe.isRefreshing());
    }

    /** Rules of job 8: day titles (Today, Yesterday, date without and with year), duration forms, ad rows at 5 and 10 between the files (none hidden), and a video without a duration removed. */
    @Test
    public void rowsShowDayTitlesDurationsAndAdRows() throws Exception {
        long[] when = {NOW, NOW - DAY, NOW - 3 * DAY};
        long[] ms = {5000, 125000, 3725000};
        for (int i = 0; i < 11; i++) {
            file("v" + i + ".mp4", 1000, i < 3 ? when[i] : new GregorianCalendar(2020, 2, 20 - i, 12, 0).getTimeInMillis(), i < 3 ? ms[i] : 1000);
        }
        File broken = file("broken.mp4", 1000, NOW, -1);
        List<String> rows = rows(tabView(start(1), VideoFragment.class));
        assertFalse(broken.exists());
        assertEquals(13, rows.size());
        assertEquals("v0.mp4|Today|Dur : 05 sec", rows.get(0));
        assertEquals("v1.mp4|" + day(when[1], "Yesterday") + "|Dur : 02 min:05 sec", rows.get(1));
        assertEquals("v2.mp4|" + day(when[2], new SimpleDateFormat("EEEE, dd MMM").format(new Date(when[2]))) + "|Dur : 01 hour:02 min:05 sec", rows.get(2));
        assertEquals("v3.mp4|Tuesday, 17 Mar 2020|Dur : 01 sec", rows.get(3));
        assertEquals("ad", rows.get(5));
        assertEquals("v5.mp4|Sunday, 15 Mar 2020|Dur : 01 sec", rows.get(6));
        assertEquals("ad", rows.get(10));
        assertEquals("v10.mp4|Tuesday, 10 Mar 2020|Dur : 01 sec", rows.get(12));
    }

    /** Issue 16: a pull to refresh while a load still runs shows each file once. */
    @Test
    public void overlappingLoadsShowEachFileOnce() throws Exception {
        overlappingLoads(1, VideoFragment.class, ".mp4");
    }

    public static void overlappingLoads(int tabIndex, Class<?> type, String ext) throws Exception {
        file("a_1" + ext, 1000, NOW, 1000);
        View tab = tabView(start(tabIndex), type);
        // Both refreshes start a load before either runs; they then run one after the other.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(tab.findViewById(R.id.swipeRefresh), "mListener");
        refresh.onRefresh();
        refresh.onRefresh();
        for (int i = 0; i < queued.size(); i++)
            queued.get(i).run();
        idle();
        assertEquals("[a]", names(tab).toString());
    }

    /** Job 8 sort and search: the sort dialog gives each of the six orders; search keeps names starting with the text in any case, no match shows the message. */
    @Test
    public void sortsInSixOrdersAndSearchesByPrefix() throws Exception {
        sortsAndSearches(1, VideoFragment.class, ".mp4");
    }

    public static void sortsAndSearches(int tabIndex, Class<?> type, String ext) throws Exception {
        file("Apple_1" + ext, 1000, NOW - 2 * DAY, 1000);
        file("banana_2" + ext, 3000, NOW - 3 * DAY, 1000);
        file("Cherry_3" + ext, 2000, NOW - DAY, 1000);
        MainActivity main = start(tabIndex);
        View tab = tabView(main, type);
        String[] orders = {"[Cherry, Apple, banana]", "[banana, Apple, Cherry]", "[Cherry, banana, Apple]",
                "[Apple, banana, Cherry]", "[banana, Cherry, Apple]", "[Apple, Cherry, banana]"};
        for (int i = 0; i < 6; i++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview)).performItemClick(null, i, i);
            idle();
            assertEquals(orders[i], names(tab).toString());
        }
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("cHE", false);
        assertEquals("[Cherry]", names(tab).toString());
        search.setQuery("nana", false);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.message_tv).getVisibility());
        assertEquals("[]", names(tab).toString());
        search.setQuery("", false);
        assertEquals(orders[5], names(tab).toString());
    }

    public static List<String> names(View tab) {
        List<String> names = new ArrayList<>();
        for (String row : rows(tab)) {
            names.add(row.split("[_|]")[0]);
        }
        return names;
    }

    /** The title expected for a day: the given one in this year, else the date with its year. */
    static String day(long t, String thisYear) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(t);
        return c.get(Calendar.YEAR) == year ? thisYear : new SimpleDateFormat("EEEE, dd MMM yyyy").format(new Date(t));
    }
}
