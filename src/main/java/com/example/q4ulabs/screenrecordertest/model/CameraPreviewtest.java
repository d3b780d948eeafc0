package com.example.q4ulabs.screenrecordertest.model;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The camera bubble's preview. It holds one open camera and shows its preview on this view's
 * surface; the camera is released when the surface goes away.
 */
public class CameraPreviewtest extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static like FloatingWindowCameraService's id, so a new preview opens the camera the service
     * last chose. 0 is the back camera.
     */
    private static int mCameraId;
    private Camera mCamera;
    private boolean mSurfaceReady;

    public CameraPreviewtest(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Opens the current camera. The preview starts now if the surface exists, otherwise in
     * surfaceCreated.
     */
    public void initCamera(Context context) {
        releaseCamera();
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            // No such camera, the camera is busy, or the CAMERA permission is missing.
            Log.e("CameraPreviewtest", "Camera " + mCameraId + " could not be opened", e);
            return;
        }
        mCamera.setDisplayOrientation(getDisplayOrientation(context));
        if (mSurfaceReady)
            startPreview();
    }

    public void setCameraId(int cameraId, Context context) {
        mCameraId = cameraId;
        initCamera(context);
    }

    /**
     * The rotation that shows the preview upright for the display's current rotation; the front
     * camera's preview is mirrored, so its angle is taken the other way.
     */
    private int getDisplayOrientation(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreviewtest", "Preview could not be started", e);
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }
}
