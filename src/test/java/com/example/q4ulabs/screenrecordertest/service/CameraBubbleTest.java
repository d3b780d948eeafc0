/*
 * Exercises the floating camera preview window. A recording started with consent receives
 * startcamera, which starts FloatingWindowCameraService, and the test builds that service and
 * works its overlay by clicks and touches. setUp registers two cameras, back at id 0 and front at
 * id 1, both with sensor orientation 90, which fix the display orientations checked. Surface
 * callbacks are fired by hand on the preview's fake holder, since Robolectric creates and destroys
 * no real surface. The window's layout params object is read back after each gesture to check size
 * and position.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.q4ulabs.screenrecordertest.TestHost;
import com.example.q4ulabs.screenrecordertest.model.CameraPreviewtest;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.example.q4ulabs.screenrecordertest.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraBubbleTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        // With sensor orientation 90 and no display rotation, the usual Camera orientation formula
        // gives 90 for the back camera and 360 - 90 = 270 for the mirrored front one, the values
        // asserted below.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Job 6: camera from the recording notification opens the bubble; switch, resize, drag (snapping to an edge) and close. */
    @Test
    public void bubbleSwitchResizeDragClose() {
        positions(app, 3, 1, 2, 1);
        ServiceController<RecorderService_Default> recorder = Robolectric.buildService(RecorderService_Default.class,
                new Intent(ACTION + "startrecording_floatingwindow").putExtra("recorder_intent_result", -1)
                        .putExtra("recorder_intent_data", new Intent())).create().startCommand(0, 1);
        // startcamera given to the recording service starts the bubble service, which the test
        // then builds from the queued start.
        recorder.withIntent(new Intent(ACTION + "startcamera")).startCommand(0, 2);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWindowCameraService.class.getName(), start.getComponent().getClassName());

        ServiceController<FloatingWindowCameraService> bubble = Robolectric.buildService(FloatingWindowCameraService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews(app);
        // The bubble is the newest window, and its layout params are the object the service
        // updates as it resizes and moves.
        ViewGroup overlay = (ViewGroup) views.get(views.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus 70 percent of it in integer math: a 1080-pixel
        // screen gives 1080 - 756 = 324.
        assertEquals(screenWidth - screenWidth * 70 / 100, params.width);
        assertTrue(AppPreference.getInstance(app).getBoolean("FloatingWindowCameraService_running", false));

        CameraPreviewtest preview = (CameraPreviewtest) overlay.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // The fake holder never calls surfaceCreated by itself; firing it is what opens camera 0
        // and starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera back = ReflectionHelpers.getField(preview, "mCamera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());
        assertEquals(90, shadowOf(back).getDisplayOrientation());

        // The swipe button must release the back camera, open id 1 and preview on it.
        overlay.findViewById(R.id.swipe).performClick();
        // mCamera is read again because the switch puts a new camera object in the field.
        Camera front = ReflectionHelpers.getField(preview, "mCamera");
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertEquals(270, shadowOf(front).getDisplayOrientation());

        // The size before the resize is saved; the snap check further down uses this saved width
        // too.
        int width = params.width, height = params.height;
        View scale = overlay.findViewById(R.id.scale);
        // The scale handle adds the finger's travel to the size: moving from (50, 50) to (80, 30)
        // is +30 across and -20 down, so the width grows by 30 and the height shrinks by 20.
        touch(scale, MotionEvent.ACTION_DOWN, 50, 50);
        touch(scale, MotionEvent.ACTION_MOVE, 80, 30);
        assertEquals(width + 30, params.width);
        assertEquals(height - 20, params.height);

        // A drag of screenWidth / 2 to the right must leave x at screenWidth / 2 and y at 160
        // while the finger is still down.
        touch(overlay, MotionEvent.ACTION_DOWN, 80, 100);
        touch(overlay, MotionEvent.ACTION_MOVE, 80 + screenWidth / 2, 160);
        assertEquals(screenWidth / 2, params.x);
        assertEquals(160, params.y);
        // Releasing on the right half snaps the window to the right edge: x becomes the screen
        // width minus the width saved before the resize.
        touch(overlay, MotionEvent.ACTION_UP, 80 + screenWidth / 2, 160);
        assertEquals(screenWidth - width, params.x);

        // The close button must stop the service by itself and clear the running flag in
        // AppPreference.
        overlay.findViewById(R.id.removeCamera).performClick();
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        assertFalse(AppPreference.getInstance(app).getBoolean("FloatingWindowCameraService_running", true));
        bubble.destroy();
        assertFalse(windowViews(app).contains(overlay));
        // The removed window takes the preview's surface with it, as Android reports to the holder's callbacks.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        // The front camera is released only once surfaceDestroyed reaches the preview.
        assertTrue(shadowOf(front).isReleased());
    }

    /**
     * Each camera gets sensor orientation 90; only its facing differs.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }
}
