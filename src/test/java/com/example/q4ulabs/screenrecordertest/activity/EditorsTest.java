/*
 * Robolectric tests of the save dialogs of the video trimmer and the image cropper. Each scenario
 * writes a source file into the app's save folder, registers what the editor will read with
 * Robolectric's media shadows, opens the editor with the extras the app uses, presses Save or Crop
 * and answers the AlertDialog that follows. Outcomes are judged by file bytes, pixel sizes and
 * which name prefixes appear in the folder. Each step therefore depends on what earlier steps left
 * there: the trim_ cut is gone after every answer, while a recording_ or PNG_ copy stays. The
 * FileImageDecoder shadow is active only for the crop test.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.qsoft.screcorder.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.example.q4ulabs.screenrecordertest.TestHost.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = folder();

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /** Job 13: Save in the trimmer cuts a new .mp4; "No" overwrites the source, "Create New" keeps it; a cut under a second is dropped, the source kept. */
    @Test
    public void trimVideoOverwritesOrCreatesNew() throws Exception {
        // One 3000-byte sample of 7s is the only data the extractor serves. It differs from the
        // source's 2048 zero bytes, so a file's contents show whether it holds the cut or the
        // original.
        byte[] samples = new byte[3000];
        Arrays.fill(samples, (byte) 7);

        File source = new File(dir, "rec.mp4");
        EditVideoActivity editor = trim(source, samples);
        // Positive is "No" in the dialog. The source is overwritten with the cut's bytes, and the
        // folder holds only rec.mp4, so the trim_ file did not stay behind.
        clickAndIdle(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertArrayEquals(samples, Files.readAllBytes(source.toPath()));
        assertEquals(1, dir.list().length);

        editor = trim(source, samples);
        // Negative is "Create New". rec.mp4 keeps its 2048 zero bytes, and exactly one recording_
        // file holds the cut.
        clickAndIdle(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals(2048, source.length());
        File[] created = named("recording_");
        assertEquals(1, created.length);
        assertArrayEquals(samples, Files.readAllBytes(created[0].toPath()));

        trim(source, samples);
        // trim() registered 8000 ms for this new cut; overriding it to 500 ms makes the cut
        // shorter than a second. After "No", the source still has 2048 bytes and no trim_ file is
        // left. The earlier recording_ file does not match the trim_ prefix.
        ShadowMediaMetadataRetriever.addMetadata(named("trim_")[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        clickAndIdle(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2048, source.length());
        assertEquals(0, named("trim_").length);
    }

    /** Job 14: the cropper's result comes back to the editor; "No" overwrites, "Create New" adds a smaller PNG. */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void cropImageOverwritesOrCreatesNew() throws Exception {
        File source = new File(dir, "shot.png");
        crop(source);
        // The cropper's result is 160x80 from a 200x100 source. "No" overwrites shot.png with it,
        // and no second file appears.
        clickAndIdle(AlertDialog.BUTTON_POSITIVE);
        assertSize(source, 160, 80);
        assertEquals(1, dir.list().length);

        crop(source);
        clickAndIdle(AlertDialog.BUTTON_NEGATIVE);
        // "Create New" leaves shot.png at 200x100 and adds one PNG_ file holding the 160x80 crop.
        assertSize(source, 200, 100);
        File[] created = named("PNG_");
        assertEquals(1, created.length);
        assertSize(created[0], 160, 80);
    }

    /** Writes a recording with the duration and track the host's media shadows serve, presses Save, waits for the dialog. */
    private EditVideoActivity trim(File source, byte[] samples) throws Exception {
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The contents do not matter to the shadows, which key on the data source. The write
            // recreates rec.mp4 as 2048 zero bytes on every call, undoing an earlier overwrite.
            out.write(new byte[2048]);
        }
        Uri uri = Uri.fromFile(source);
        DataSource data = DataSource.toDataSource(app, uri);
        // The editor is told the source lasts 8000 ms. Resetting the extractor clears the track
        // registered by an earlier call in this test, so the source offers a single video track.
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaExtractor.reset();
        ShadowMediaExtractor.addTrack(data, MediaFormat.createVideoFormat("video/avc", 320, 240), samples);
        // The intent VideoRecyclerAdapter and VideoActivity build for edit.
        Intent intent = new Intent(app, EditVideoActivity.class).putExtra("edit_video", uri.toString());
        // setup() takes the editor through create, start, resume and visible.
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // The latest dialog is remembered so a new one can be detected. The trim runs off the main
        // thread, so the loop sleeps 20 ms and drains the looper up to 200 times, about 4 s, until
        // a different dialog appears.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        button(editor.findViewById(R.id.videoTimeLine), "Save").performClick();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Exactly one trim_ cut must exist when the dialog shows. Its duration is registered by
        // path as 8000 ms so the save step sees a full-length cut, unless the caller overrides it.
        File[] cut = named("trim_");
        assertEquals(1, cut.length);
        ShadowMediaMetadataRetriever.addMetadata(cut[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        return editor;
    }

    /** Opens the editor as the list's edit does, crops in the cropper and delivers its result back. */
    private void crop(File source) throws Exception {
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A 200x100 PNG, so the assertions can tell the cropped result (160x80) from the
            // untouched source.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, EditImageActivity.class)
                .putExtra("edit_image_uri_for_croping", Uri.fromFile(source).toString())
                .putExtra("edit_image_uri_for_croping_return_savepath", source.getAbsolutePath());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // The editor launches the cropper for a result right after setup. The cropper is built
        // from that very intent, its "Crop" button is found by label, and its result intent is
        // delivered back with receiveResult as the framework would route onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        button(cropper.getWindow().getDecorView(), "Crop").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /**
     * Matches by name prefix within the save folder only; the order follows listFiles, so callers
     * only rely on counts or on a single match.
     */
    private File[] named(String prefix) {
        ArrayList<File> found = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith(prefix)) {
                found.add(file);
            }
        }
        return found.toArray(new File[0]);
    }

    private static void clickAndIdle(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertSize(File file, int width, int height) {
        // inJustDecodeBounds reads only the image header. Comparing "WxH" strings puts both
        // numbers in a failure message.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
    }

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file-descriptor entry, which ImageView.setImageURI uses. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and reuses the shadow's input-stream path; length
            // and animated are ignored.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
        }
    }

    private static Button button(View root, String text) {
        // Depth-first search that returns the first Button whose label matches; contentEquals
        // compares against a CharSequence, so styled text still matches. It returns null when none
        // matches, and the caller's performClick then throws.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
