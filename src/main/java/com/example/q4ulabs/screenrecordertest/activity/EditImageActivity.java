/*
 * Crops an image with the cropper library and saves the result as PNG, either over the original
 * path or as a new file. onCreate reads the source URI and the overwrite path from the intent,
 * checks that the file exists and launches the crop screen. onActivityResult receives the cropped
 * URI and shows a dialog: its positive button writes to SAEPATH, and its negative button builds a
 * new timestamped path in the save folder. Both choices end in indexFile, which writes the PNG,
 * asks the media scanner to index it, sends the app broadcast and finishes. A crop result without
 * data, or with the error code, also finishes the screen.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditImageActivity extends BaseActivity {


    private Uri imageUri;
    /**
     * Target path of the save. It starts as the source's absolute path from DisplayImageActivity
     * and is replaced by a new path when the user picks the create-new button.
     */
    private String SAEPATH;

    private ImageView cropImageView;



    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);

        imageUri = Uri.parse(getIntent().getStringExtra("edit_image_uri_for_croping"));
        SAEPATH = getIntent().getStringExtra("edit_image_uri_for_croping_return_savepath");

        // These preferences supply the save folder, the file name pattern and the prefix used on
        // the create-new path.
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this);


        File file = new File(imageUri.getPath());
        // The check uses the URI's path, so the crop screen starts only for a file that is on
        // disk.
        if (!file.exists()) {
            Toast.makeText(EditImageActivity.this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        cropImageView = (ImageView) findViewById(R.id.quick_start_cropped_image);

        // start(this) opens the crop screen for a result. Its answer comes back in
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (imageUri != null) {

            CropImage.activity(imageUri)
                    .start(this);
        }


    }


    /**
     * Builds the base name from two preferences joined by an underscore: a prefix (default "PNG")
     * and a SimpleDateFormat pattern (default "yyyyMMdd_HHmmss") applied to the current time. With
     * both defaults the result is "PNG_" plus eight date digits, "_" and six time digits, 19
     * characters in all, and the caller adds ".png". A stored pattern that SimpleDateFormat cannot
     * parse throws IllegalArgumentException.
     */
    private String getFileSaveName() {
        String format = preferences.getString(getString(R.string.filename_key), "yyyyMMdd_HHmmss");
        String prefix = preferences.getString(getString(R.string.fileprefix_key), "PNG");
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
        String dateString = simpleFormat.format(currentDate);
        return prefix + "_" + dateString;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // handle result of the crop activity
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // A result without data closes the screen without saving.
                if (data == null) {
                    finish();
                    return;

                } else {

                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Log.d("EditImageActivity", "Test onActivityResult..." + data + "  " + requestCode + "   " + result);
                    // Only RESULT_OK leads to saving: the cropped image is shown in the view while
                    // the dialog asks where to save it. Any other result code that comes with data
                    // and is not the error code leaves the screen open.
                    if (resultCode == RESULT_OK) {

                        Uri resultUri = result.getUri();
                        cropImageView.setImageURI(resultUri);
                        confirmationSaving(resultUri);
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Toast.makeText(this, "Can't able to crop the image!!", Toast.LENGTH_LONG).show();
                        finish();
                    }

                }


                break;
        }
    }

    /**
     * Asks whether to overwrite the original or create a new file. The later setCancelable(true)
     * overrides the earlier false, so back or a tap outside dismisses the dialog, which saves
     * nothing and leaves the screen open.
     */
    private void confirmationSaving(final Uri uri) {

        final AlertDialog.Builder alertDialogMessage = new AlertDialog.Builder(EditImageActivity.this)
                .setTitle(getResources().getString(R.string.save_file_in_location))
                .setMessage(getResources().getString(R.string.Overwrite_the_existing_file))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(imageUri.getPath());
                        Log.d("EditImageActivity", "screenShot overwritte....." + new File(SAEPATH)+"  "+new File(imageUri.getPath()));
                        // The source stays until indexFile has written the cropped bytes and
                        // renamed them over it, so a failed write leaves it as it was.
                        Utility.deleteFileScanMedia(EditImageActivity.this, file);

                        Log.d("EditImageActivity", "screenShot overwritte.." + new File(SAEPATH).exists() + "  " + SAEPATH + "  " + new File(imageUri.getPath()));


                        // SAEPATH here is still the path passed in by DisplayImageActivity, so the
                        // cropped image takes the original's place.
                        indexFile(SAEPATH, uri);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.create_new), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The save folder comes from preferences and defaults to a
                        // "screenRecording" folder under external storage.
                        String folderName = preferences.getString(getString(R.string.savelocation_key),
                                Environment.getExternalStorageDirectory() + File.separator
                                        + "screenRecording");
                        File destinationFile = new File(folderName);
                        // Make sure the save directory exists.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !destinationFile.isDirectory()) {

                            // mkdirs is tried only while storage is mounted, and its result is not
                            // checked. A folder that is still missing shows up later as a write
                            // failure caught in indexFile.
                            destinationFile.mkdirs();
                        }

                        String saveName = getFileSaveName();

                        // SAEPATH becomes folder, separator, base name and ".png" before indexFile
                        // reads it, so the original path is no longer kept.
                        SAEPATH = folderName + File.separator + saveName + ".png";

                        indexFile(SAEPATH, uri);


                    }
                })
                .setCancelable(true);

        // Showing Alert Message
        alertDialogMessage.show();


    }


    /**
     * Decodes the cropped image and encodes it as PNG in memory. It then writes the bytes in one
     * go to a ".part" file beside the target, renames that over the target and asks the media
     * scanner to index the file.
     */
    private void indexFile(String savePath, Uri uri) {


        final File mediaFile = new File(savePath);
        File partFile = new File(savePath + ".part");
        Log.d("EditImageActivity", "screenShot overwrittehh.." + new File(SAEPATH).exists() + "  " + mediaFile);

        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bmp = BitmapFactory.decodeStream(imageStream);
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // createBitmap copies the full width and height of the decoded bitmap. PNG is lossless, so
        // the quality value of 100 has no effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // The try closes fos also when a write fails.
        try (FileOutputStream fos = new FileOutputStream(partFile)) {
            fos.write(byteArray);
            fos.flush();
            // sync forces the bytes to storage before the rename and the scanner read the file.
            fos.getFD().sync();
            // The stream is closed before the rename so the file is complete when it takes the
            // target's name. The try-with-resources close that follows has no effect on a stream
            // that is already closed.
            fos.close();
            // renameTo reports failure by returning false rather than throwing. Turning that into
            // an IOException sends it to the catch below, which removes the part file.
            if (!partFile.renameTo(mediaFile)) {
                throw new IOException("Can't rename " + partFile + " to " + mediaFile);
            }

            // The scanner indexes the saved file in the background; its callback only logs.
            MediaScannerConnection.scanFile(this, new String[]{mediaFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("SCREENRECORDRING_LOG", "SCAN COMPLETED: " + path);
                        }
                    });
            Toast.makeText(this, "Edited Image saved successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception writing out screenshot", e);
            partFile.delete();
            Toast.makeText(this, "Can't able to save the edited image!!", Toast.LENGTH_LONG).show();
        }


        // The broadcast and finish run whether or not the save worked.
        Utility.onSendBroadcast(this);
        finish();


    }


}
