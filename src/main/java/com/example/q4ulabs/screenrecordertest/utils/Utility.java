/*
 * Static helpers for the screens that list, preview, share and delete saved recordings and
 * screenshots. They also format durations and byte counts, set fonts and check usage access.
 * Sharing and deleting treat a name ending ".mp4" as video and any other name as a screenshot.
 * Deleting chains several helpers: it removes the file, rescans its path, finishes the calling
 * activity and broadcasts Const.REFRESH.
 */
package com.example.q4ulabs.screenrecordertest.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.dialog.CustomDialogFileProperty;
import com.example.q4ulabs.screenrecordertest.model.Video;
import com.qsoft.screcorder.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class Utility {
    /**
     * Keeps, in the given order, only plain files whose name maps to a video or image MIME type. A
     * null array throws; an empty one gives an empty result.
     */
    public static File[] getVideos(File[] listFile) {
        List<File> videoFilesArray = new ArrayList<File>();
        for (File file : listFile) {
            if (!file.isDirectory()) {
                if (isVideoFile(file.getPath()) || isImageFile(file.getPath())) {
                    videoFilesArray.add(file);
                }
            }
        }
        File[] files = new File[videoFilesArray.size()];
        return videoFilesArray.toArray(files);
    }

    public static boolean isVideoFile(String path) {
        // The type is guessed from the file name alone, never from the content. An unknown or
        // missing extension gives null, and so false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static void createDir(){
        // The same default folder that ScreenshotService falls back to. Nothing is created unless
        // external storage is mounted, and a failed mkdirs is not reported.
        File desiredDirFile = new File(Environment.getExternalStorageDirectory() + File.separator + Const.APPDIR);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!desiredDirFile.isDirectory()) {
                desiredDirFile.mkdirs();
            }
        }
    }

    public static Bitmap getBitmap(File videoFile, ContentResolver cr) {
        final String[] PROJECTION = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA};
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        // Looks for the media-store row whose stored path equals this file's absolute path; only
        // the first match is used.
        Cursor cursor = cr.query(videosUri, PROJECTION,
                MediaStore.Video.Media.DATA + "=? ", new String[]{videoFile.getAbsolutePath()},
                null);
        Log.d(Const.TAG, "Test onCreate11111.." + cursor+"  "+(cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.moveToNext()) {

            int id = cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            // Fetches the smallest thumbnail kind by row id. The cursor is closed on both the
            // found and not-found paths. Null is returned when no row matches or the query gives
            // no cursor.
            Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(
                    cr, id, MediaStore.Video.Thumbnails.MICRO_KIND,
                    null);
            Log.d(Const.TAG, "Retrieved thumbnail for file:  " + curThumb);
            cursor.close();
            return curThumb;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    public static Bitmap getVideoThumbnail(String videoFilePath,ContentResolver cr) {
        // Decodes a frame from the file path itself, without a media-store lookup, and may return
        // null when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }


    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running services the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service already", "running");
                return true;
            }
        }
        Log.i("Service not", "running");
        return false;
    }

    public static void deleteFileScanMedia(Context activity,File filePath){
        // Called after deletion so the scanner updates its entry for that path; the completion
        // callback does nothing.
        MediaScannerConnection.scanFile(activity,
                new String[] {filePath.getAbsolutePath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }


    public static void shareVideo(Context context, File videoFile){
        // The authority is the package name plus ".provider" and must match the authority of the
        // app's FileProvider.
        Uri videoURI =  FileProvider.getUriForFile(context, context.getPackageName()+".provider", videoFile);
        String mime = "video/*";
        String title=context.getString(R.string.share_intent_notification_title);
        // Any name not ending in ".mp4" is shared as an image, with the image chooser title.
        if(!videoFile.getName().endsWith(".mp4")) {
            mime = "image/*";
            title=context.getString(R.string.share_intent_title_image);
        }
        // The read-URI grant lets the receiving app open the content URI.
        context.startActivity(Intent.createChooser(new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType(mime)
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_STREAM, videoURI),
                title));
    }

    /*
     * @parm path_ This is the path of audio or video path, from where we are getting the duration.
     * @return the duration as readable text, or null if it could not be read.
     */

    public static String fetchDuration(String path_) {
        String videoTime = null;
        try {
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            // Release runs in finally, so the retriever is freed even when setDataSource throws on
            // an unreadable path.
            try {
                metaRetriver.setDataSource(path_);
                videoTime = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                metaRetriver.release();
            }
            // A missing duration makes parseLong throw, and null is returned. A non-numeric value
            // also throws but leaves the raw metadata text in videoTime, which is then returned.
            // Example: "5000" becomes "05 sec".
            videoTime = convertMillieToHMmSs(Long.parseLong(videoTime));
            System.out.println("FileUtils.fetchDuration1 " + videoTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoTime;
    }


    /*
     * @param millie  Milliseconds
     * @return hours, minutes and seconds as text, leaving out leading zero units
     */

    public static String convertMillieToHMmSs(long millie) {
        // Worked example: 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01 hour:02
        // min:05 sec". Leftover milliseconds are dropped.
        long seconds = (millie / 1000);
        long sec = seconds % 60;
        long min = (seconds / 60) % 60;
        // Hours wrap at 24, so 25 hours (90,000,000 ms) prints as "01 hour:00 min:00 sec".
        long hrs = (seconds / (60 * 60)) % 24;
        String time = "";
        if (hrs > 0) {
            time = String.format("%02d hour:%02d min:%02d sec", hrs, min, sec);
        } else if (min > 0) {
            time = String.format("%02d min:%02d sec", min, sec);
        } else {
            time = String.format("%02d sec", sec);
        }
        return time;
    }
    //font
    public static Typeface getFontMontserrat(Context context){

        // Builds a new Typeface from the asset on every call. The path must match the asset's file
        // name exactly, including case.
        return Typeface.createFromAsset(context.getAssets(), "fonts/MONTSERRAT-REGULAR.TTF");
    }
    //font
    public static Typeface getFontCHIVOREGULAR(Context context){

        return Typeface.createFromAsset(context.getAssets(), "fonts/CHIVO-REGULAR.TTF");
    }

    public static void changeToolbarFont(Toolbar toolbar,Activity activity){
        // Stops at the first TextView child whose text equals the toolbar title. With no title set
        // there is no such child, and nothing changes.
        for(int i = 0; i < toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            Log.d("EditVideoActivity", "Test changeToolbarFont.."+view+"  "+toolbar.getChildCount());
            if(view instanceof TextView) {
                TextView textView = (TextView)view;
                if(textView.getText().equals(toolbar.getTitle())) {
                    applyFont(textView,activity);
                    break;
                }
            }
        }
    }
    public static void applyFont(TextView tv,Activity activity) {
        tv.setTypeface(getFontMontserrat(activity));
    }

    public static void confirmDelete(final Activity activity, final File videoFile) {
        String message;
        String title;
        // Only ".mp4" names get the video wording; every other file gets the screenshot wording.
        // Quantity 1 selects the singular plural form.
        if(videoFile.getName().endsWith(".mp4")) {
            message = activity.getResources().getQuantityString(R.plurals.delete_alert_message, 1);
            title =  activity.getResources().getQuantityString(R.plurals.delete_alert_title, 1);
        } else {
            message = activity.getResources().getQuantityString(R.plurals.delete_alert_message_screenshot, 1);
            title =  activity.getResources().getQuantityString(R.plurals.delete_alert_title_screenshot, 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.app_icon)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(activity, videoFile);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void deleteFile(Activity activity, File videoFile) {
        // On failure only a toast is shown: no rescan, no finish and no refresh broadcast.
        if (!videoFile.delete()) {
            Toast.makeText(activity,"Could not delete the file",Toast.LENGTH_SHORT).show();
            return;
        }
        deleteFileScanMedia(activity,videoFile);
        Toast.makeText(activity,"Deleted successfully!",Toast.LENGTH_SHORT).show();
        // finish only schedules the activity to close, so the refresh broadcast after it is still
        // sent.
        activity.finish();
        onSendBroadcast(activity);
    }
    public  static void fileProperties(String title, Activity activity, Video videoitem) {
        CustomDialogFileProperty cdd = new CustomDialogFileProperty(activity,title,videoitem);
        cdd.show();
    }

    public static String getAvailableInternalMemorySize()  {
        // Free space counts the data partition's blocks available to apps, multiplied by the block
        // size as longs so large partitions do not overflow int.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSizeLong = stat.getBlockSizeLong();
        long availableBlocksLong = stat.getAvailableBlocksLong();
        return formatSize(availableBlocksLong * blockSizeLong);
    }
    public static String getTotalInternalMemorySize()  {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSizeLong = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSizeLong);
    }
    public static String formatSize(long size) {
        String suffix = null;

        // Integer division by 1024, up to three times, truncates. 1,572,864 bytes is 1536 KB,
        // which becomes "1MB", and 5,368,709,120 bytes becomes "5GB". Larger values stay in GB, so
        // 2 TiB prints "2,048GB".
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right. 1,024,000 bytes is 1000 KB and prints
        // "1,000KB"; below 1024 bytes there is no suffix, so 1023 prints "1,023".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static void onSendBroadcast(Context context){
        Intent intent = new Intent();
        intent.setAction(Const.REFRESH);
        // The action and the boolean extra share the Const.REFRESH name.
        intent.putExtra(Const.REFRESH, true);
        context.sendBroadcast(intent);
    }

    public static boolean is_usage_allowed(Context context) {
        // Before Lollipop the usage-stats app-op is not checked, and access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;
        boolean granted = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,applicationInfo.uid, applicationInfo.packageName);
            // Only MODE_ALLOWED counts. A default or denied mode, or any exception during the
            // lookup, gives false.
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return false;
        }

    }
    @SuppressWarnings("SameParameterValue")
    public static int mbToBits(float megaBits) {
        // Multiplies by 1,048,576 (1024 × 1024), so 2.5 gives 2,621,440 and any fraction is
        // dropped. Inputs of 2048 or more saturate at Integer.MAX_VALUE when the float is cast to
        // int.
        return (int) (megaBits * 1048576f);
    }
}
