/*
 * Builds and drives a floating overlay control for a screen recorder: a round button that opens a
 * fan-shaped menu of sub-buttons, where each click becomes an action intent for
 * RecorderService_Default. The host is expected to call onCreate to register a receiver for
 * elapsed-time broadcasts, then onStartCommand to build every view and listener, and onDestroy to
 * undo both. updateFloatingWindowMain and updateFloatingWindowView switch between an idle menu
 * (home, start, screenshot, close) and a recording menu (stop, pause, camera, screenshot). Each
 * switch rebuilds topCenterMenu on the same button. Pause state is kept in AppPreference under
 * "recording_state_key_pref" and mirrored on the pause icon.
 */
package com.example.q4ulabs.screenrecordertest.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.qsoft.screcorder.R;

public class SystemOverlayMenuServiceRecording {

    public FloatingActionButton topCenterButton;
    public FloatingActionMenu topCenterMenu;
    public ImageView btnPause;
    private ImageView btnScreenShot,btnClose,btnCamra,btnStop,btnHome,btnStartRecording;
    private SubActionButton tcSubHome,tcSubScreenShot,tcSubClose,tcSubStartRecording,tcSubCamra,tcSubStop,tcSubPause;
    int mWidth;
    private MyReceiver myReceiver = null;
    private final Context mContext;
    /**
     * Read once in onStartCommand and reused by both menu builders, so the idle and recording
     * menus fan out at the same distance.
     */
    private int redActionMenuRadius;
    private ImageView fabIconStar;
    /**
     * Shows the elapsed-time text; MyReceiver writes into it, and updateFloatingWindowView puts it
     * in place of the icon inside the button.
     */
    private Button textViewTime;
    private FrameLayout.LayoutParams fabIconStarParams;
    /**
     * Static, so it is shared by every instance; it is raised when recording starts from the
     * overlay with floating controls enabled, and cleared by the stop button and by onDestroy.
     */
    public static boolean isStartRecording=false;
    /**
     * Cleared at each onStartCommand, set in onDestroy, and cleared again by the menu-closed
     * callback when no recording is flagged.
     */
    private boolean serviceWillBeDismissed;
    private WindowManager.LayoutParams buttonWindowParams;
    private AppPreference appPreference;

    public SystemOverlayMenuServiceRecording(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * Only the last receiver is kept in myReceiver for unregistering, so onCreate should run once
     * for each onDestroy.
     */
    public void onCreate() {
        myReceiver = new MyReceiver();
        mContext.registerReceiver(myReceiver, new IntentFilter("when recording is running then recording time is display"));
    }

    /**
     * Must run before either update method and before any time broadcast arrives, because every
     * view, sub-button and the first menu are created here and the receiver writes into
     * textViewTime.
     */
    public void onStartCommand() {
        serviceWillBeDismissed = false;

        // The preference object is fetched lazily and kept across repeated starts.
        if (appPreference == null)
            appPreference = AppPreference.getInstance(mContext);


        // Dimensions for the floating button and its sub-action buttons
        Resources r = mContext.getResources();


        int actionButtonSize = r.getDimensionPixelSize(R.dimen.red_action_button_size);
        int actionButtonMargin = r.getDimensionPixelOffset(R.dimen.action_button_margin);
        int actionButtonContentMargin = r.getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        // The button size less the content margin on each side, so the icon's box fits inside the
        // button.
        int actionButtonContentSize = actionButtonSize - 2 * actionButtonContentMargin;
        redActionMenuRadius = r.getDimensionPixelSize(R.dimen.red_action_menu_radius);
        int blueSubActionButtonSize = r.getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int blueSubActionButtonContentMargin = r.getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);


        fabIconStar=new ImageView(mContext);
        fabIconStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recording_icon_light));


        textViewTime = new Button(mContext);
        textViewTime.setBackground(null);
        textViewTime.setTextColor(mContext.getResources().getColor(app.pnd.adshandler.R.color.white));
        textViewTime.setText("0.0");
        textViewTime.setTextSize(5);

        // The icon box is actionButtonContentSize square with the content margin on every side, so
        // it fills the button exactly; for example, a 56 px button with 8 px margins gives a 40 px
        // icon inset 8 px from each edge.
        fabIconStarParams = new FrameLayout.LayoutParams(actionButtonContentSize,actionButtonContentSize);
        fabIconStarParams.setMargins(actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin, actionButtonContentMargin);
        // Starts from the library's default overlay window params, then forces width and height to
        // the red button size so the window matches the button rather than action_button_size.
        buttonWindowParams = FloatingActionButton.getDefaultSystemWindowParams(mContext.getResources().getDimensionPixelSize(R.dimen.action_button_size));
        buttonWindowParams.width = actionButtonSize;
        buttonWindowParams.height = actionButtonSize;

        topCenterButton = new FloatingActionButton.Builder(mContext)
                .setSystemOverlay(true)
                .setContentView(fabIconStar,fabIconStarParams)
                .setBackgroundDrawable(R.drawable.button_action_red_selector)
                .setPosition(7)
                .setLayoutParams(buttonWindowParams)
                .build();


        // Both flags are set so the overlay button can take focus, including in touch mode.
        topCenterButton.setFocusable(true);
        topCenterButton.setFocusableInTouchMode(true);

        // One builder is reused for all seven sub-buttons; each build takes the content view set
        // just before it, and all of them share blueContentParams and the same square size.
        SubActionButton.Builder tCBuilder = new SubActionButton.Builder(mContext);
        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin, blueSubActionButtonContentMargin);
        tCBuilder.setLayoutParams(new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize));
        btnCamra=new ImageView(mContext);
        btnPause=new ImageView(mContext);
        btnStop=new ImageView(mContext);
        btnClose=new ImageView(mContext);
        btnScreenShot=new ImageView(mContext);
        btnHome=new ImageView(mContext);
        btnStartRecording=new ImageView(mContext);

        btnCamra.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_camera));
        btnPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
        btnStop.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_save));
        btnClose.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_btn_close));
        btnScreenShot.setImageDrawable(mContext.getResources().getDrawable(R.drawable.screenshot_btn));
        btnHome.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_btn));
        btnStartRecording.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_recording_btn));

        // Build the sub-action buttons
        tcSubCamra = tCBuilder.setContentView(btnCamra,blueContentParams).build();
        tcSubPause = tCBuilder.setContentView(btnPause,blueContentParams).build();
        tcSubStop = tCBuilder.setContentView(btnStop,blueContentParams).build();
        tcSubClose = tCBuilder.setContentView(btnClose,blueContentParams).build();
        tcSubScreenShot = tCBuilder.setContentView(btnScreenShot,blueContentParams).build();
        tcSubHome = tCBuilder.setContentView(btnHome,blueContentParams).build();
        tcSubStartRecording = tCBuilder.setContentView(btnStartRecording,blueContentParams).build();

        // Shows the idle menu first; this also creates topCenterMenu, which every click listener
        // below dereferences.
        updateFloatingWindowMain();


        tcSubHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                launchApp();
            }
        });


        tcSubScreenShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                startScreenSht();
            }
        });


        tcSubStartRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                 // The shared recording flag is raised only when the floating-control preference
                 // is on; the start intent is sent either way.
                 if(appPreference.getBoolean("floating_control_key_pref",false)){
                    isStartRecording=true;
                }
                // The button stays hidden while recording starts; updateFloatingWindowView is the
                // method here that makes it visible again.
                topCenterButton.setVisibility(View.GONE);
                RecordingStart();

            }
        });

        tcSubCamra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topCenterMenu.close(true);
                startCamera();
            }
        });


        tcSubPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag decides the toggle. False means running, so pause is sent, the
                // flag becomes true and the icon switches to resume. True sends resume and
                // restores the pause icon. A missing key counts as running.
                boolean is_recordingPause = appPreference.getBoolean("recording_state_key_pref", false);
                if (!is_recordingPause) {
                    pauseScreenRecording();
                    appPreference.setBoolean("recording_state_key_pref", true);
                    setRecordingState(Const.RecordingState.PAUSED);
                } else {
                    resumeScreenRecording();
                    appPreference.setBoolean("recording_state_key_pref", false);
                    setRecordingState(Const.RecordingState.RECORDING);
                }
                topCenterMenu.close(true);
            }
        });

        tcSubStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScreenSharing();
                // Closed without animation, unlike the other actions, right after the stop intent
                // is sent.
                topCenterMenu.close(false);
                isStartRecording = false;
            }
        });

        tcSubClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close is only requested while the menu is open; the service close intent is sent
                // in both cases.
                if (topCenterMenu.isOpen())
                    topCenterMenu.close(true);
                closeService();
            }
        });

    }


    /**
     * Each action helper below builds an explicit intent to RecorderService_Default, sets an
     * action string that selects the command, and passes it to sendIntentToService.
     */
    private void launchApp() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.appeDeafaultwindow");
        sendIntentToService(service);
    }

    private void RecordingStart() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording");
        sendIntentToService(service);
    }

    private void startCamera() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera");
        sendIntentToService(service);
    }

    private void closeService() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.closeDeafaultwindow");
        sendIntentToService(service);
    }

    private void startScreenSht() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot");
        sendIntentToService(service);
    }

    private void stopScreenSharing() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording");
        sendIntentToService(service);
    }

    private void resumeScreenRecording() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording");
        sendIntentToService(service);
    }

    private void pauseScreenRecording() {
        Intent service = new Intent(mContext, RecorderService_Default.class);
        service.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
        sendIntentToService(service);
    }

    /**
     * On Android 8.0 (O) and later, a start from the background must use startForegroundService,
     * which obliges the service to call startForeground shortly afterwards; older versions use
     * plain startService.
     */
    private void sendIntentToService(Intent service) {
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            mContext.startForegroundService(service);
        } else {
            mContext.startService(service);
        }
    }




    /**
     * Flags are reset first. Then the receiver is unregistered, the menu is closed without
     * animation and the button is detached from the window. The null checks cover a call made
     * before onCreate or onStartCommand created these objects.
     */
    public void onDestroy() {
        Log.d("SystemOverlayMenu", "Test onDestroymmmmm... "+mContext+"  "+myReceiver);
        isStartRecording = false;
        serviceWillBeDismissed = true;
        if(myReceiver!=null) {
            mContext.unregisterReceiver(myReceiver);

        }

        if (topCenterMenu != null && topCenterMenu.isOpen()) {
            topCenterMenu.close(false);
        }

        if (topCenterButton != null) {
            topCenterButton.detach();
        }


    }

    /**
     * The listener belongs to the current menu object, so it must be set again after every rebuild
     * of topCenterMenu; both update methods do this. Opening shows the dark icon and background,
     * and closing restores the light ones.
     */
    private void setWindowViewListner(){
        topCenterMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                fabIconStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recording_icon));
                topCenterButton.setBackground(mContext.getResources().getDrawable(R.drawable.floating_window_recoding_time));

            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                fabIconStar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recording_icon_light));
                topCenterButton.setBackground(mContext.getResources().getDrawable(R.drawable.floating_window_recoding_time_light));
                Log.d("SystemOverlayMenu", "Test onClick Close222..."+isStartRecording+"   "+serviceWillBeDismissed);
                // When no recording is flagged, a pending dismissal flag is cleared after the menu
                // closes; nothing else happens here.
                if (!isStartRecording) {
                    if (serviceWillBeDismissed) {

                        serviceWillBeDismissed = false;
                    }
                }
            }
        });

    }

    /**
     * Receives the elapsed-time broadcasts registered in onCreate and copies the string extra,
     * stored under the same key as the action, into textViewTime. A missing extra shows as "null"
     * because of the string concatenation.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MyReceiver", "Test onReceivehhhhh111.." + action);

            if (action.equalsIgnoreCase("when recording is running then recording time is display")) {
                Log.d("MyReceiver", "Test onReceivehhhhh222.." + intent.getStringExtra("when recording is running then recording time is display"));
                String result = intent.getStringExtra("when recording is running then recording time is display");
                textViewTime.setText(""+result);
                Log.d("MyReceiver", "Test onReceivehhhhh.." + result);
            }
        }
    }
    /**
     * Only the pause button's icon changes. Any state other than PAUSED or RECORDING leaves it as
     * it is.
     */
    private void setRecordingState(Const.RecordingState state) {
        switch (state) {
            case PAUSED:
                btnPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.floating_btn_resume));
                break;

            case RECORDING:
                btnPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pause));
                break;
        }

    }

/**
 * Switches to the recording layout. The button content becomes the time text and a new menu is
 * built on the same button; then the button is made visible and the state listener is set again.
 */
public void updateFloatingWindowView(){
    topCenterButton.changeView(textViewTime,fabIconStarParams);
    // From Android 7.0 (N), four sub-buttons including pause are added. Below it, pause is left
    // out, so pause and resume are only reachable on N and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        topCenterMenu = new FloatingActionMenu.Builder(mContext,true)
                .addSubActionView(tcSubStop, tcSubStop.getLayoutParams().width, tcSubStop.getLayoutParams().height)
                .addSubActionView(tcSubPause, tcSubPause.getLayoutParams().width, tcSubPause.getLayoutParams().height)
                .addSubActionView(tcSubCamra,tcSubCamra.getLayoutParams().width, tcSubCamra.getLayoutParams().height)
                .addSubActionView(tcSubScreenShot,tcSubScreenShot.getLayoutParams().width, tcSubScreenShot.getLayoutParams().height)
                .setRadius(redActionMenuRadius)
                .setStartAngle(70)
                .setEndAngle(-70)
                .attachTo(topCenterButton)
                .build();
    }else {
        topCenterMenu = new FloatingActionMenu.Builder(mContext,true)
                .addSubActionView(tcSubCamra,tcSubCamra.getLayoutParams().width, tcSubCamra.getLayoutParams().height)
                .addSubActionView(tcSubStop, tcSubStop.getLayoutParams().width, tcSubStop.getLayoutParams().height)
                .addSubActionView(tcSubScreenShot,tcSubScreenShot.getLayoutParams().width, tcSubScreenShot.getLayoutParams().height)
                .setRadius(redActionMenuRadius)
                .setStartAngle(70)
                .setEndAngle(-70)
                .attachTo(topCenterButton)
                .build();
    }
    // Undoes the hiding done by the start-recording click.
    topCenterButton.setVisibility(View.VISIBLE);
    setWindowViewListner();
}

    /**
     * Restores the idle layout: the icon goes back into the button, and a new menu of home, start
     * recording, screenshot and close is spread across the arc from 70 to -70 degrees at
     * redActionMenuRadius.
     */
    public void updateFloatingWindowMain(){
        topCenterButton.changeView(fabIconStar,fabIconStarParams);
        topCenterMenu = new FloatingActionMenu.Builder(mContext,true)
                .addSubActionView(tcSubHome, tcSubHome.getLayoutParams().width, tcSubHome.getLayoutParams().height)
                .addSubActionView(tcSubStartRecording, tcSubStartRecording.getLayoutParams().width, tcSubStartRecording.getLayoutParams().height)
                .addSubActionView(tcSubScreenShot,tcSubScreenShot.getLayoutParams().width, tcSubScreenShot.getLayoutParams().height)
                .addSubActionView(tcSubClose,tcSubClose.getLayoutParams().width, tcSubClose.getLayoutParams().height)
                .setRadius(redActionMenuRadius)
                .setStartAngle(70)
                .setEndAngle(-70)
                .attachTo(topCenterButton)
                .build();
        setWindowViewListner();
    }
}
