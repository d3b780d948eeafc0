/*
 * Captures a single screen frame from an ImageReader sized to the real display, encodes it as PNG
 * bytes and passes them to a ScreenshotService or RecorderService listener. The caller hands
 * getSurface() to a frame producer. onImageAvailable then runs on the given Handler's thread,
 * copies the first available frame into a reusable bitmap, crops off the row padding, and closes
 * the reader, so each instance delivers at most one image.
 */
package com.example.q4ulabs.screenrecordertest.screenshotutils;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.example.q4ulabs.screenrecordertest.listeners.ProcessImageListener;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.service.ScreenshotService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageTransmogrifierActivity implements ImageReader.OnImageAvailableListener {
    private final ImageReader imageReader;
    private final int width;
    private final int height;
    private final ProcessImageListener svc;
    /**
     * Reused across callbacks while its size matches; it is padded-width wide, not display-width
     * wide.
     */
    private Bitmap latestBitmap = null;

    public ImageTransmogrifierActivity(WindowManager windowManager, Handler handler, ProcessImageListener serviceInstance) {
        this.svc = serviceInstance;
        DisplayMetrics metrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;

        // RGBA_8888 has the same byte order that an ARGB_8888 bitmap's copyPixelsFromBuffer
        // expects; at most two images can be held at once.
        this.imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this, handler);

        Log.d("ScreenshotService", "FloatingControl screenShotCapture8888..");
    }

    @Override
    public void onImageAvailable(ImageReader reader) {

        Log.d("ScreenshotService", "FloatingControl screenShotCapture000..");
        // acquireLatestImage skips older queued frames, and a null result means the callback does
        // nothing.
        final Image image = imageReader.acquireLatestImage();
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Example: width 1080 and pixelStride 4 give 4320 bytes, so a rowStride of 4352 leaves
            // 32 padding bytes, that is 8 extra pixels, and wid becomes 1088.
            int rowPadding = rowStride - pixelStride * width;

            // Bitmap width includes the row padding of the image buffer
            int wid = width + rowPadding / pixelStride;
            // The bitmap is reallocated only when the padded size changes, and the old one is
            // recycled first.
            if (latestBitmap == null || latestBitmap.getWidth() != wid || latestBitmap.getHeight() != height) {
                if (latestBitmap != null) {
                    latestBitmap.recycle();
                }
                latestBitmap = Bitmap.createBitmap(wid, height, Bitmap.Config.ARGB_8888);
            }
            // With the padded width, each bitmap row is exactly rowStride bytes, so the buffer
            // copies straight in row by row.
            latestBitmap.copyPixelsFromBuffer(buffer);


            Log.d("ScreenshotService", "FloatingControl screenShotCapture333.." + image + "  " + latestBitmap);

            if (image != null) {
                // The image is released back to the reader once its pixels are in the bitmap.
                image.close();
            }


            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Crops away the padding columns, so the PNG has the true display size.
            Bitmap cropBitmap = Bitmap.createBitmap(latestBitmap, 0, 0, width, height);
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] byteArray = stream.toByteArray();

            // Dispatch is by concrete type, so any other ProcessImageListener implementation
            // receives nothing.
            if (svc instanceof ScreenshotService) {
                ((ScreenshotService) svc).processImage(byteArray);
            } else if (svc instanceof RecorderService) {
                ((RecorderService) svc).processImage(byteArray);
            }

            // Closing the reader after the first frame stops further callbacks and invalidates the
            // surface from getSurface.
            close();
        }

    }

    public Surface getSurface() {
        return imageReader.getSurface();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void close() {
        imageReader.close();
    }
}
