/*
 * Robolectric tests for the row overflow menu and the long-press multi-select of the Video and
 * ScreenShot tabs. Each test writes files into the save folder with file(), opens MainActivity on
 * a tab, and acts through the helpers at the bottom: choose clicks a popup menu item, enter types
 * into the rename dialog, and confirm accepts a delete prompt. Each helper drains the main looper
 * afterwards, so the list has reloaded before the test checks files on disk, started intents,
 * dialogs or toasts.
 */
package com.example.q4ulabs.screenrecordertest.adaptor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.activity.EditImageActivity;
import com.example.q4ulabs.screenrecordertest.activity.EditVideoActivity;
import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.fragments.ScreenShotFragment;
import com.example.q4ulabs.screenrecordertest.fragments.VideoFragment;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static com.example.q4ulabs.screenrecordertest.fragments.VideoListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Before
    public void setUp() {
        TestHost.reset();
        // prepare sets NOW from the clock and makes AsyncTasks run inline, so file dates are
        // relative to the test's start and list loads finish inside idle().
        prepare();
    }

    /** Job 10: a video row's menu shares a FileProvider uri, opens the trimmer, renames on disk, deletes after confirmation. */
    @Test
    public void rowMenuSharesEditsRenamesAndDeletes() throws Exception {
        // a is one minute newer than b, so the refreshed list puts a at row 0 and b at row 1. The
        // 1000 ms duration keeps each video in the list, because a video without a duration is
        // removed.
        File a = file("a_1.mp4", 1000, NOW, 1000);
        File b = file("b_2.mp4", 1000, NOW - 60000, 1000);
        MainActivity main = start(1);
        View tab = tabView(main, VideoFragment.class);

        choose(tab, 0, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.qsoft.screcorder.provider/external_files/screenRecording/a_1.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        choose(tab, 0, R.id.edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(a).toString(), edit.getStringExtra("edit_video"));

        choose(tab, 1, R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Rename video", text(rename, R.id.header));
        // The dialog shows the name without its extension, so "b_2" rather than "b_2.mp4".
        assertEquals("b_2", text(rename, R.id.frg_number));
        File clip = new File(b.getParent(), "clip.mp4");
        // Retriever metadata is keyed by path, so the renamed file needs its own duration. Without
        // it, the reload after the rename would drop clip.mp4 as a video with no duration.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), METADATA_KEY_DURATION, "1000");
        enter(rename, "clip");
        assertFalse(b.exists());
        assertTrue(clip.exists());
        // names() cuts each row at the first '_' or '|', so "a_1.mp4" gives "a" but "clip.mp4"
        // stays whole.
        assertEquals("[a, clip.mp4]", names(tab).toString());

        choose(tab, 0, R.id.delete);
        // Delete only asks first; the file is removed after the positive button of the prompt.
        confirm();
        assertFalse(a.exists());
        assertEquals("[clip.mp4]", names(tab).toString());
    }

    /** Job 10 multi-select: long press starts the action mode, taps add, back clears; select all, share all, delete all. */
    @Test
    public void longPressSelectsSharesAndDeletes() throws Exception {
        // The files are one second apart, so rows 0, 1 and 2 are a, b and c.
        File[] files = {file("a_1.mp4", 1000, NOW, 1000), file("b_2.mp4", 1000, NOW - 1000, 1000), file("c_3.mp4", 1000, NOW - 2000, 1000)};
        MainActivity main = start(1);
        View tab = tabView(main, VideoFragment.class);

        ActionMode mode = longPress(tab, 0);
        // The action mode title is the count of selected rows.
        assertEquals("1", mode.getTitle());
        // While the action mode is open, a tap on a card adds that row instead of playing it.
        row(tab, 1).findViewById(R.id.videoCard).performClick();
        assertEquals("2", mode.getTitle());
        assertEquals(View.INVISIBLE, row(tab, 2).findViewById(R.id.ic_overflow).getVisibility());
        // Back ends the selection. The checks below show that it neither finishes the activity nor
        // leaves the overflow icons hidden.
        main.onBackPressed();
        assertEquals(View.VISIBLE, row(tab, 2).findViewById(R.id.ic_overflow).getVisibility());
        assertFalse(main.isFinishing());

        mode = longPress(tab, 1);
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("3", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.share, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // All three selected files go into one ACTION_SEND_MULTIPLE intent, one stream each.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        mode = longPress(tab, 0);
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        confirm();
        for (File f : files) {
            assertFalse(f.exists());
        }
        // Once every file is gone, the empty-list message shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.message_tv).getVisibility());
    }

    /** Rename rules on an image: shown without extension, empty name refused, same name keeps the file, new name keeps .jpg; edit opens the cropper. */
    @Test
    public void imageRenameRulesAndEdit() throws Exception {
        // -1 registers no duration; images need none to stay listed.
        File photo = file("photo.jpg", 1000, NOW, -1);
        MainActivity main = start(2);
        View tab = tabView(main, ScreenShotFragment.class);

        choose(tab, 0, R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Rename image", text(rename, R.id.header));
        assertEquals("photo", text(rename, R.id.frg_number));
        enter(rename, "");
        assertEquals("Please enter name of file", ShadowToast.getTextOfLatestToast());
        // An empty name only shows the toast, and the dialog stays open for another try.
        assertTrue(rename.isShowing());
        enter(rename, "photo");
        // Entering the unchanged name leaves the file where it is.
        assertTrue(photo.exists());

        choose(tab, 0, R.id.rename);
        enter(ShadowDialog.getLatestDialog(), "pic");
        // The typed name has no extension; the original .jpg is added back, giving pic.jpg.
        assertFalse(photo.exists());
        File pic = new File(photo.getParent(), "pic.jpg");
        assertTrue(pic.exists());

        choose(tab, 0, R.id.edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(pic).toString(), edit.getStringExtra("edit_image_uri_for_croping"));
        // The cropper gets the same file as source and as save path, so the edit overwrites the
        // image.
        assertEquals(pic.getAbsolutePath(), edit.getStringExtra("edit_image_uri_for_croping_return_savepath"));
    }

    /** Issue 9: a name confirmed in one rename dialog is not reused by Cancel in the next. */
    @Test
    public void renameCancelAfterAnEarlierRenameKeepsTheFile() throws Exception {
        File a = file("a_1.mp4", 1000, NOW, 1000);
        file("b_2.mp4", 1000, NOW - 60000, 1000);
        View tab = tabView(start(1), VideoFragment.class);
        choose(tab, 1, R.id.rename);
        enter(ShadowDialog.getLatestDialog(), "clip");
        choose(tab, 0, R.id.rename);
        // If Cancel reused "clip" from the previous dialog, a_1.mp4 would be renamed away and the
        // check below would fail.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(a.exists());
    }

    /** Issue 16: a rename onto an existing name or into a missing folder keeps both files and says it failed. */
    @Test
    public void failedRenameKeepsTheFiles() throws Exception {
        File a = file("a_1.mp4", 1000, NOW, 1000);
        // b's length differs from a's, so a.length() still being 1000 proves b was not written
        // over a.
        File b = file("b_2.mp4", 2000, NOW - 60000, 1000);
        View tab = tabView(start(1), VideoFragment.class);
        // "a_1" collides with the existing a_1.mp4. "x/y" points into a folder x that does not
        // exist.
        for (String name : new String[]{"a_1", "x/y"}) {
            choose(tab, 1, R.id.rename);
            enter(ShadowDialog.getLatestDialog(), name);
            assertEquals(1000, a.length());
            assertTrue(b.exists());
            assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Issue 9: a screenshot row's share sends the image type. */
    @Test
    public void screenshotRowSharesAsImage() throws Exception {
        file("shot.png", 1000, NOW, -1);
        MainActivity main = start(2);
        choose(tabView(main, ScreenShotFragment.class), 0, R.id.share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The row's file is a .png, so the send intent carries the image type rather than a video
        // type.
        assertEquals("image/*", send.getType());
    }

    /** Opens row i's overflow menu and picks the item with the given id from the popup list. */
    private static void choose(View tab, int i, int itemId) {
        // The overflow click opens a popup in its own window, and idle() lets it show.
        row(tab, i).findViewById(R.id.ic_overflow).performClick();
        idle();
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is the popup, and its item list is found by searching its view tree.
        ListView list = findList(windows.get(windows.size() - 1));
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((MenuItem) list.getAdapter().getItem(p)).getItemId() == itemId) {
                // The click uses a null view with position and id both p. If no item has itemId,
                // nothing is clicked.
                list.performItemClick(null, p, p);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none. The
     * loop stops once a child returns a match.
     */
    private static ListView findList(View v) {
        ListView found = v instanceof ListView ? (ListView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = findList(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    private static ActionMode longPress(View tab, int i) {
        row(tab, i).findViewById(R.id.videoCard).performLongClick();
        // The adapter's private mActionMode is read by reflection. It is null if the long press
        // started no action mode.
        return ReflectionHelpers.getField(((RecyclerView) tab.findViewById(R.id.videos_rv)).getAdapter(), "mActionMode");
    }

    private static void enter(Dialog rename, String name) {
        ((EditText) rename.findViewById(R.id.frg_number)).setText(name);
        // OK reads the name from the same frg_number field that shows the current name.
        rename.findViewById(R.id.ok).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
