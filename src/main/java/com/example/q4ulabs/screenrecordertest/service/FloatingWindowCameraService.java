/*
 * Shows the camera preview in a resizable window drawn over other apps. onStartCommand builds the
 * overlay once per instance, as the preview plus a row of buttons for switching camera, closing
 * and resizing, sizes it to 30% of the screen and adds it at the top-left through WindowManager.
 * Later start commands only refresh activity_background and the running flag. On Android M and
 * later the whole overlay is dragged by its own touch listener and snaps to the left or right edge
 * on release; on older versions the preview view is handed to FloatingViewManager instead, and
 * onDestroy removes the window and clears the flag.
 */
package com.example.q4ulabs.screenrecordertest.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.q4ulabs.screenrecordertest.model.CameraPreviewtest;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

@SuppressWarnings("ALL")

public class FloatingWindowCameraService extends Service implements FloatingViewListener {

    /**
     * Overwritten in onStartCommand from the display size; being static, the last values persist
     * across service instances in the same process.
     */
    private static int INITIAL_WIDTH = 300;
    private static int INITIAL_HEIGHT = 450;

    private CameraPreviewtest mPreview;
    /**
     * Largest x at which the window still fits on screen, set after the first layout and used by
     * the edge snap on release.
     */
    int mWidth;
    private WindowManager mWindowManager;
    private RelativeLayout mOverlayView;
    private AppPreference appPreference;
    /**
     * When true, lifting a finger from the overlay stops the service.
     */
    boolean activity_background;
    private View mRootView;
    private ImageView mButtonClose;
    private ImageView counterFab;
    private static int id;/* Current camera id, toggled between 0 and 1 */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null)
            activity_background = intent.getBooleanExtra("activity_background", false);

        if (appPreference == null)
            appPreference = AppPreference.getInstance(this);
        appPreference.setBoolean("FloatingWindowCameraService_running", true);

        // Builds the overlay only once per instance, so repeated start commands do not add a
        // second window.
        if (mOverlayView == null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            mOverlayView = (RelativeLayout) inflater.inflate(R.layout.custom_camera, null);
            RelativeLayout innerView = (RelativeLayout) inflater.inflate(R.layout.custom_camera_btn, null);
            final ImageButton removeCamera = (ImageButton) innerView.findViewById(R.id.removeCamera);
            final ImageButton swipe = (ImageButton) innerView.findViewById(R.id.swipe);
            final ImageButton scale = (ImageButton) innerView.findViewById(R.id.scale);
            /* Create the camera preview and add it together with the buttons to the overlay */
            mPreview = new CameraPreviewtest(this);
            mRootView = mPreview;
            mOverlayView.addView(mRootView);
            mOverlayView.addView(innerView);
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

            final int screenWidth = displayMetrics.widthPixels;
            final int screenHeight = displayMetrics.heightPixels;
            // Integer division, so 1920 / 1080 gives 1; the value is only logged.
            final int ratio = screenHeight / screenWidth;

            // Keeps 30% of each dimension: a width of 1080 gives 1080 - 756 = 324 and a height of
            // 1920 gives 1920 - 1344 = 576.
            INITIAL_WIDTH = screenWidth - ((screenWidth * 70) / 100);
            INITIAL_HEIGHT = screenHeight - ((screenHeight * 70) / 100);
            Log.d("FloatingWindoaService", "Test onStartCommand.." + screenWidth + "  " + screenHeight + "  " + ratio + "  " + INITIAL_HEIGHT + "  " + INITIAL_WIDTH);

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    INITIAL_WIDTH,
                    INITIAL_HEIGHT,
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Below O the type chosen above is replaced by TYPE_PHONE, so TYPE_SYSTEM_OVERLAY
            // never takes effect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                params.type = WindowManager.LayoutParams.TYPE_PHONE;

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 100;
            mWindowManager.addView(mOverlayView, params);
            // The camera is started only after the overlay holding the preview is attached to the
            // window.
            mPreview.initCamera(this);

            Display display = mWindowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The measured width exists only after the first layout pass; the listener removes
            // itself so mWidth is set once, e.g. 1080 - 324 = 756.
            mOverlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    mOverlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = mOverlayView.getMeasuredWidth();
                    mWidth = size.x - width;

                }

            });

            swipe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // id is static and starts at 0, which is CAMERA_FACING_BACK, so the first tap
                    // switches to the front camera; any other value would be left as it is.
                    if (id == Camera.CameraInfo.CAMERA_FACING_BACK)
                        id = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    else if (id == Camera.CameraInfo.CAMERA_FACING_FRONT)
                        id = Camera.CameraInfo.CAMERA_FACING_BACK;

                    mPreview.setCameraId(id, FloatingWindowCameraService.this);
                }
            });

            removeCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // onDestroy clears the same flag again after stopSelf.
                    appPreference.setBoolean("FloatingWindowCameraService_running", false);
                    stopSelf();
                }

            });

            /* Dragging the scale button resizes the overlay window */
            scale.setOnTouchListener(new View.OnTouchListener() {

                private float initialTouchX;
                private float initialTouchY;

                private int initialX;
                private int initialY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only down and move are consumed; every other action returns false.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            // Here initialX and initialY hold the window size at the start of the
                            // drag, not its position.
                            initialX = params.width;
                            initialY = params.height;

                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();

                            return true;

                        case MotionEvent.ACTION_MOVE:

                            int x = Math.round(event.getRawX() - initialTouchX);
                            int y = Math.round(event.getRawY() - initialTouchY);

                            // Size follows the finger offset, so a 324 by 576 window dragged 50
                            // right and 20 up becomes 374 by 556.
                            params.width = initialX + x;
                            params.height = initialY + y;

                            mWindowManager.updateViewLayout(mOverlayView, params);
                            return true;

                    }

                    return false;

                }

            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                mOverlayView.setOnTouchListener(new View.OnTouchListener() {

                    private float initialTouchX;
                    private float initialTouchY;

                    private int initialX;
                    private int initialY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:

                                initialX = params.x;
                                initialY = params.y;

                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();

                                return true;

                            case MotionEvent.ACTION_UP:

                                // stopSelf only asks the system to stop the service; the rest of
                                // this case still runs in the same call.
                                if (activity_background) {

                                    stopSelf();

                                }

                                /* Snap the window to the nearest horizontal edge */
                                int middle = mWidth / 2;

                                // With mWidth 756 the middle is 378, so a release at x 400 moves
                                // to 756 and one at x 200 moves to 0.
                                params.x = params.x >= middle ? mWidth : 0;

                                mWindowManager.updateViewLayout(mOverlayView, params);

                                return true;

                            case MotionEvent.ACTION_MOVE:

                                int x = Math.round(event.getRawX() - initialTouchX);
                                int y = Math.round(event.getRawY() - initialTouchY);

                                // The window follows the finger from where it stood at
                                // ACTION_DOWN; starting at (0, 100) and moving 30 right and 40
                                // down gives (30, 140).
                                params.x = initialX + x;
                                params.y = initialY + y;

                                mWindowManager.updateViewLayout(mOverlayView, params);
                                return true;

                        }

                        return false;

                    }

                });

            } else {

                // Before M the preview view is given to FloatingViewManager, with the same trash
                // icons and 16 dp over-margin as the screenshot control.
                DisplayMetrics floatingMetrics = getResources().getDisplayMetrics();

                FloatingViewManager floatingViewManager = new FloatingViewManager(this, this);
                floatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
                floatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

                // Reads the cutout Rect under the key defined in FloatingControlServiceScreenShot;
                // an absent extra passes null on.
                final Rect rect = intent.getParcelableExtra(FloatingControlServiceScreenShot.EXTRA_CUTOUT_SAFE_AREA);
                floatingViewManager.setSafeInsetRect(rect);

                final FloatingViewManager.Options options = new FloatingViewManager.Options();
                options.overMargin = (int) (16 * floatingMetrics.density);

                floatingViewManager.addViewToWindow(mRootView, options);

            }

        }

        return Service.START_STICKY;

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Applies a style from the app.pnd.adshandler package before any views are inflated in
        // onStartCommand.
        setTheme(app.pnd.adshandler.R.style.AppTheme);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // mWindowManager is assigned in the same block that creates mOverlayView, so it is set
        // whenever the overlay exists.
        if (mOverlayView != null)
            mWindowManager.removeView(mOverlayView);

        appPreference.setBoolean("FloatingWindowCameraService_running", false);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both listener callbacks are left empty, so finishing or releasing the FloatingViewManager
     * view on older versions triggers nothing here.
     */
    @Override
    public void onFinishFloatingView() {
    }

    @Override
    public void onTouchFinished(boolean isFinishing, float x, float y) {
    }

}
