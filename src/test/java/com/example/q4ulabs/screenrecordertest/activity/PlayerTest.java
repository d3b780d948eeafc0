/*
 * Exercises the saved-files tabs through to the video player and the image viewer. save() writes
 * files with modification times set back by whole hours and registers a 5000 ms duration for each.
 * setUp makes AsyncTasks inline and grants permissions, so MainActivity's lists fill after one
 * looper idle. list() and row() then find a row by its file name and return its card to click.
 * Each screen's started intent is read from the activity shadow and used to build the next
 * activity.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.fragments.ScreenShotFragment;
import com.example.q4ulabs.screenrecordertest.fragments.VideoFragment;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = folder();

    @Before
    public void setUp() {
        TestHost.reset();
        inlineAsyncTasks();
        grantPermissions();
    }

    /** Job 11: a row tap plays that video; next/previous step through the saved list; edit opens the trimmer. */
    @Test
    public void playVideoStepsThroughListAndEdits() throws Exception {
        // c is 1 hour old, b 2 and a 3, so the saved list runs c, b, a. Tapping b must play b.
        File c = save("c.mp4", 1), b = save("b.mp4", 2), a = save("a.mp4", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(list(main, VideoFragment.class), "b.mp4").performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(b.getPath(), shadowOf(video).getVideoPath());
        // VideoView anchors its controller once the player is prepared; the host has no player.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        controller.setAnchorView(video);
        // The controller's next and prev buttons use framework ids that are not public R fields,
        // so they are resolved by name in the android package.
        View next = controller.findViewById(video.getResources().getIdentifier("next", "id", "android"));
        View prev = controller.findViewById(video.getResources().getIdentifier("prev", "id", "android"));
        // From b, next plays a; at the end a second next stays on a. Three prev presses go to b,
        // then c, then stay on c.
        next.performClick();
        assertEquals(a.getPath(), shadowOf(video).getVideoPath());
        next.performClick();
        assertEquals(a.getPath(), shadowOf(video).getVideoPath());
        prev.performClick();
        prev.performClick();
        prev.performClick();
        assertEquals(c.getPath(), shadowOf(video).getVideoPath());

        // Edit opens the trimmer with the file URI of the video now playing, c after the steps
        // above.
        shadowOf(player).clickMenuItem(R.id.action_edit_video);
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(c).toString(), edit.getStringExtra("edit_video"));
    }

    /** Job 12: a screenshot row opens the viewer: properties, open in a viewer, share, edit, delete. */
    @Test
    public void viewImageActions() throws Exception {
        File shot = save("shot.png", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(list(main, ScreenShotFragment.class), "shot.png").performClick();
        DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        shadowOf(viewer).clickMenuItem(R.id.action_property);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Name :shot.png", text(dialog, R.id.file_name));
        // Size is whole kilobytes by integer division, so a small PNG shows 0 KB; the date uses a
        // 12-hour clock with an AM/PM marker.
        assertEquals("Size :" + shot.length() / 1024 + " KB", text(dialog, R.id.file_size));
        assertEquals("Time :" + new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa").format(new Date(shot.lastModified())),
                text(dialog, R.id.file_date));
        // A Gson-restored File is relative, so the host prefixes its working dir (Android's is "/").
        assertEquals("Path :" + shot.getAbsolutePath(), text(dialog, R.id.file_path).replace(System.getProperty("user.dir"), ""));

        // A FileProvider URI: the app's provider authority, the external_files root, then the path
        // below external storage.
        Uri provided = Uri.parse("content://com.qsoft.screcorder.provider/external_files/screenRecording/shot.png");
        viewer.findViewById(R.id.edit_image).performClick();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(provided, view.getData());
        // The view intent must carry only the read-URI grant flag, with no other flags set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());

        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // The started intent wraps ACTION_SEND in EXTRA_INTENT, as a chooser does; the stream must
        // be the same content URI.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(provided, send.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.edit_button).performClick();
        // The edit launch follows posted work, so 2000 ms are run before the intent is read; the
        // save path must be the file's absolute path.
        idle(2000);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(shot.getAbsolutePath(), edit.getStringExtra(Const.EDIT_IMAGE_URI_SAVEDPATH));

        viewer.findViewById(R.id.delete_button).performClick();
        idle(2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(shot.exists());
        assertTrue(viewer.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra(Const.REFRESH, false));
    }

    private File save(String name, int hoursAgo) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNGs get a real 20x10 bitmap so image decoding works; other files get 2048 zero
            // bytes.
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[2048]);
            }
        }
        // Hours are made long before multiplying, and the backdated time sets the list order.
        // Every file, image or not, gets a 5000 ms duration keyed by path.
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 3600_000L);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return file;
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab) {
        // Idling first delivers the loading task's results so the rows are bound before the list
        // is read.
        shadowOf(getMainLooper()).idle();
        return (RecyclerView) tabView(main, tab).findViewById(R.id.videos_rv);
    }

    private static View row(RecyclerView list, String name) {
        // Only attached child views are scanned, so the row must be on screen. A miss throws an
        // AssertionError naming the file.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView fileName = (TextView) child.findViewById(R.id.fileName);
            if (fileName != null && name.equals(fileName.getText().toString())) {
                return child.findViewById(R.id.videoCard);
            }
        }
        throw new AssertionError(name);
    }
}
