/*
 * Hosts the main screen, a three-tab pager for settings, videos and screenshots with a toolbar
 * menu for search, sort and app actions, and drives the setup chain that ends in recording or
 * capturing. On launch onCreate seeds preference defaults and builds the tabs. addAutoStartup may
 * then show a maker-specific start-up dialog before handing over to askPermission, which requests
 * six runtime permissions and, once all are granted, calls requestSystemWindowsPermission. That
 * method checks the overlay permission and then starts RecorderService_Default or asks for a
 * screen-capture grant, which onActivityResult forwards to a recording or screenshot service
 * according to the shared type field. Tab-specific work (refresh, search, sort, multi-select,
 * button look) is routed to whichever fragment the pager shows, and MyReceiver lets other
 * components restyle the action buttons and request a refresh.
 */
package com.example.q4ulabs.screenrecordertest.activity;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.serviceprovider.Utils;

import com.example.q4ulabs.screenrecordertest.BaseActivity;
import com.example.q4ulabs.screenrecordertest.fragments.ScreenShotFragment;
import com.example.q4ulabs.screenrecordertest.fragments.SettingFragment;
import com.example.q4ulabs.screenrecordertest.fragments.VideoFragment;
import com.example.q4ulabs.screenrecordertest.listeners.PermissionResultListener;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.service.FloatingControlServiceScreenShot;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Const;
import com.example.q4ulabs.screenrecordertest.utils.Utility;
import com.qsoft.screcorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Serves as its own permission-result, navigation and swipe-refresh listener; the refresh callback
 * is also reused by the permission flow and by MyReceiver.
 */
public class MainActivity extends BaseActivity implements PermissionResultListener,
        NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    int clicked_item_id = 0;
    /**
     * Preference store shared by onCreate, the page callbacks, the permission flow and back
     * handling; onCreate assigns it before any read, so later callbacks use it without a null
     * check.
     */
    public AppPreference appPreference;
    /**
     * Content resolver of this activity, set once in onCreate and exposed publicly.
     */
    public ContentResolver resolver;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean isPermissionDenied;
    /**
     * Holds the three tab fragments; every lookup of the visible fragment goes through
     * adapter.getItem(viewPager.getCurrentItem()).
     */
    private ViewPagerAdapter adapter;
    /**
     * Chooses what follows the overlay check: 0 only makes sure RecorderService_Default runs, 1
     * asks for a capture grant to record, 2 asks for one to take screenshots.
     * requestSystemWindowsPermission sets it and onActivityResult reads it later, so it must keep
     * its value across the round trip to the system screens.
     */
    private int type;
    /**
     * Builds the screen-capture consent intents used for types 1 and 2.
     */
    public MediaProjectionManager mgr;
    /**
     * Value of the launching intent's "Mapper" extra, naming the tab to open; null when the extra
     * is absent.
     */
    private String mapper;
    /**
     * Kept for the exit handling in onBackPressed.
     */
    private AHandler handler;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is missing, which later selects the video
            // tab.
            mapper = intent.getStringExtra("Mapper");
        }
        handler = new AHandler();

        myReceiver = new MyReceiver();
        // The action string must match the one checked in MyReceiver.onReceive, or the receiver
        // drops the broadcast.
        registerReceiver(myReceiver, new IntentFilter("refresh_from_other_activity"));
        mgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        resolver = MainActivity.this.getContentResolver();
        if (appPreference == null)
            appPreference = AppPreference.getInstance(this);
        // Both saved-file sort orders are reset to 0 on every launch, unlike the settings below,
        // which are seeded only when missing.
        appPreference.setInt("saved_file_sorting_type_video", 0);
        appPreference.setInt("saved_file_sorting_type_screenshot", 0);
        // -1 marks a key that was never written; only then is a default list position stored, so a
        // choice the user made later survives relaunches. The countdown, frame rate and bitrate
        // keys follow the same pattern.
        int recordingResolution = appPreference.getInt("recording_resolution_position_key_pref", -1);
        if (recordingResolution == -1) {
            appPreference.setInt("recording_resolution_position_key_pref", 3);
        }
        int count_down_timing_position_key_pref =
                appPreference.getInt("count_down_timing_position_key_pref", -1);
        if (count_down_timing_position_key_pref == -1) {
            appPreference.setInt("count_down_timing_position_key_pref", 1);
        }
        int frame_per_second_position_pref_key =
                appPreference.getInt("frame_per_second_position_key_pref", -1);
        if (frame_per_second_position_pref_key == -1) {
            appPreference.setInt("frame_per_second_position_key_pref", 1);
        }

        int recording_bitrate_position_key_pref =
                appPreference.getInt("recording_bitrate_position_key_pref", -1);
        if (recording_bitrate_position_key_pref == -1) {
            appPreference.setInt("recording_bitrate_position_key_pref", 2);
        }

        // From here on, when the read value equals its default (-1, empty string or false), that
        // same value is written back, so each key exists in the store after onCreate; a stored
        // true or other non-default value is left untouched.
        int whatsapp_auto_call_type =
                appPreference.getInt("whatsapp_auto_call_type", -1);
        if (whatsapp_auto_call_type == -1) {
            appPreference.setInt("whatsapp_auto_call_type", -1);
        }

        String rename_saved_file =
                appPreference.getString("rename_saved_file", "");
        if (rename_saved_file.equalsIgnoreCase("")) {
            appPreference.setString("rename_saved_file", "");
        }

        boolean recording_screen_off_key_pref =
                appPreference.getBoolean("recording_screen_off_key_pref", false);
        if (!recording_screen_off_key_pref) {
            appPreference.setBoolean("recording_screen_off_key_pref", false);
        }
        boolean whatsappCallRecordingKeyPref =
                appPreference.getBoolean("whatsapp_call_recording_key_pref", false);
        if (!whatsappCallRecordingKeyPref) {
            appPreference.setBoolean("whatsapp_call_recording_key_pref", false);
        }

        // One-shot flag: set true once all runtime permissions are granted, consumed by
        // onPageSelected on the first switch to the screenshot tab, and cleared when the user
        // exits from the video tab.
        boolean screnshotFirstLaunchRefreshKeyPref =
                appPreference.getBoolean("screnshot_first_launch_refresh_key_pref", false);
        if (!screnshotFirstLaunchRefreshKeyPref) {
            appPreference.setBoolean("screnshot_first_launch_refresh_key_pref", false);
        }
        boolean isServiceRunning =
                appPreference.getBoolean("recorder_service_running", false);
        if (!isServiceRunning) {
            appPreference.setBoolean("recorder_service_running", false);
        }

        isServiceRunning =
                appPreference.getBoolean("FloatingControlServiceScreenShot_running", false);
        if (!isServiceRunning) {
            appPreference.setBoolean("FloatingControlServiceScreenShot_running", false);
        }

        boolean FloatingWindowCameraService_running =
                appPreference.getBoolean("FloatingWindowCameraService_running", false);
        if (!FloatingWindowCameraService_running) {
            appPreference.setBoolean("FloatingWindowCameraService_running", false);
        }

        boolean automaticRunningRecordingWhatsapp =
                appPreference.getBoolean("automatic_running_recording_whatsapp", false);
        if (!automaticRunningRecordingWhatsapp) {
            appPreference.setBoolean("automatic_running_recording_whatsapp", false);
        }


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        Utility.changeToolbarFont(toolbar, this);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // addTabs installs the adapter; it must run before the tab selection below and before
        // setupWithViewPager, which reads the adapter's page titles.
        addTabs(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Indices follow the addTabs order: 0 settings, 1 videos, 2 screenshots. The match ignores
        // case. A Mapper value other than the three names leaves the pager on its default page 0,
        // while no extra at all opens the video tab.
        if (mapper != null) {
            if (mapper.equalsIgnoreCase("Setting")) {
                viewPager.setCurrentItem(0);
            } else if (mapper.equalsIgnoreCase("Video")) {
                viewPager.setCurrentItem(1);
            } else if (mapper.equalsIgnoreCase("ScreenShot")) {
                viewPager.setCurrentItem(2);
            }
        } else {
            viewPager.setCurrentItem(1);
        }


        // The listener is added after the initial setCurrentItem, so the starting selection does
        // not trigger it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Each page switch calls AHandler.showFullAds and invalidates the menu, so
                // onCreateOptionsMenu rebuilds it for the newly shown tab.
                new AHandler().showFullAds(MainActivity.this, false);
                invalidateOptionsMenu();
                // Only the first arrival at the screenshot tab after permissions were granted
                // reloads it: the flag is cleared before onRefresh, so later switches do not
                // reload again.
                boolean screnshotFirstLaunchRefreshKeyPref =
                        appPreference.getBoolean("screnshot_first_launch_refresh_key_pref", false);
                if (screnshotFirstLaunchRefreshKeyPref) {
                    // adapter.getItem returns the live fragment because instantiateItem keeps the
                    // list in step with the fragment manager.
                    Fragment current = adapter.getItem(viewPager.getCurrentItem());
                    if (current instanceof ScreenShotFragment) {
                        appPreference.setBoolean("screnshot_first_launch_refresh_key_pref", false);
                        ((ScreenShotFragment) current).onRefresh();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs for every scroll-state change (drag, settle, idle), so multi-select is
                // closed on the page being left as soon as a drag starts, and again on the new
                // page when it settles.
                closeCurrentMultiselect();
                Log.d("MainActivity", "Test onPageSelected...");

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }
        });
        // Tab labels come from ViewPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Starts the permission chain; every branch of addAutoStartup that runs ends in
        // askPermission.
        addAutoStartup();

        AHandler handler = new AHandler();
        handler.v2CallonAppLaunch(MainActivity.this);
    }


    /**
     * Entry to the runtime-permission step: with all six already granted it goes straight to the
     * overlay check with type 0; otherwise the system dialog opens and onRequestPermissionsResult
     * continues the flow.
     */
    private void askPermission() {
        if (checkPermissionNew()) {
            Log.d("MainActivity", "Test startRecording activity result1111...");
            requestSystemWindowsPermission(0);
        } else {
            requestPermissionNew();
        }
    }

    /**
     * True only when every one of the six permissions is granted; a single missing one sends the
     * user through the request dialog for all six.
     */
    private boolean checkPermissionNew() {
        int audioResult = ContextCompat.checkSelfPermission(this, RECORD_AUDIO);
        int writeResult = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        int callResult = ContextCompat.checkSelfPermission(this, CALL_PHONE);
        int phoneStateResult = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE);
        int cameraResult = ContextCompat.checkSelfPermission(this, CAMERA);

        return (audioResult == PackageManager.PERMISSION_GRANTED &&
                writeResult == PackageManager.PERMISSION_GRANTED &&
                readResult == PackageManager.PERMISSION_GRANTED &&
                callResult == PackageManager.PERMISSION_GRANTED &&
                phoneStateResult == PackageManager.PERMISSION_GRANTED &&
                cameraResult == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissionNew() {
        // This order fixes the indices read in onRequestPermissionsResult, and the rationale retry
        // uses the same order; the answer arrives there with Const.MY_PERMISSIONS_REQUEST.
        String[] permissions = {RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE, CAMERA};
        ActivityCompat.requestPermissions(this, permissions, Const.MY_PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("MainActivity", "Test onRequestPermissionsResult.." + grantResults.length + "  " + permissions);
        // Results for other request codes are ignored, and so is the empty array that comes back
        // when the request was interrupted.
        if (requestCode == Const.MY_PERMISSIONS_REQUEST && grantResults.length > 0) {
            // grantResults follows the order of the requested array: index 0 audio, 1 read
            // storage, 2 write storage, 3 call, 4 phone state, 5 camera.
            boolean audiopermission_result = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readpermission_result = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean writepermission_result = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean callpermission_result = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean statepermission_result = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            boolean camerapermission_result = grantResults[5] == PackageManager.PERMISSION_GRANTED;
            System.out.println("REQUEST_PHONE_STATE_MAIN permission111..." + audiopermission_result + "  " + readpermission_result + "  " + writepermission_result + "   " + callpermission_result + "   " + statepermission_result + "  " + camerapermission_result);
            // Everything granted: reload the current tab, arm the one-shot screenshot refresh,
            // then go on to the overlay check with type 0.
            if (audiopermission_result && readpermission_result && writepermission_result && callpermission_result && statepermission_result && camerapermission_result) {
                onRefresh();
                appPreference.setBoolean("screnshot_first_launch_refresh_key_pref", true);
                requestSystemWindowsPermission(0);
            } else {
                // On a denial the rationale check decides. If any permission may still be asked
                // for, a dialog offers a retry. If none may, for example because each denial was
                // marked not to ask again, nothing more happens and the screen stays as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(RECORD_AUDIO) || shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(CALL_PHONE) || shouldShowRequestPermissionRationale(READ_PHONE_STATE) || shouldShowRequestPermissionRationale(CAMERA)) {
                        showMessageOKCancel(getResources().getString(R.string.pindi_open_permission_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            System.out.println("REQUEST_PHONE_STATE_MAIN permission...3333");
                                            String[] permissions = {RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CALL_PHONE, READ_PHONE_STATE, CAMERA};
                                            // Re-requests the full set with the same code, so the
                                            // answer comes back to this method; the retry can
                                            // repeat until the user grants all six or presses
                                            // Cancel.
                                            requestPermissions(permissions, Const.MY_PERMISSIONS_REQUEST);
                                        }
                                    }
                                });
                        return;
                    }
                }
            }
        }
    }

    /**
     * The positive button runs the caller's listener; Cancel finishes the activity, so refusing
     * the permissions closes this screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("You Are Not Open The Permission")
                .setMessage(message)
                .setPositiveButton(getResources().getString(app.pnd.adshandler.R.string.yes), okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("MainActivityLauncher.onClickdekhoooo....");
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stores type in the field first, so onActivityResult can tell what a capture grant was for.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestSystemWindowsPermission(final int type) {
        this.type = type;
        final String title = getResources().getString(R.string.overlay_permission);
        final String body = getResources().getString(R.string.overlay_body);

        // The check runs one second later through a Handler on the calling thread's looper. It
        // first hides any progress dialog, such as the one onActivityResult shows when the overlay
        // screen returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();

                // Below Android M overlays need no runtime grant, so the dialog shows only on M
                // and later with the permission missing. Allow opens the system overlay screen for
                // this package, and its canceled result makes onActivityResult run this check
                // again with type 0. Cancel only closes the dialog, which ends the chain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(title)
                            .setMessage(body)
                            .setIcon(R.drawable.app_icon)
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, Const.SYSTEM_WINDOWS_CODE);
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // With overlays allowed, the default recorder service is started first if it
                    // is not running, whatever the type; only when it already runs does type pick
                    // the next step. Example: a type 1 call while the service is stopped starts
                    // the service and asks for no capture grant.
                    if (!Utility.isMyServiceRunning(RecorderService_Default.class, MainActivity.this)) {
                        final Intent intent = new Intent(MainActivity.this, RecorderService_Default.class);
                        intent.putExtra("view", MainActivity.this.toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    } else {

                        if (type == 0) {
                            if (!Utility.isMyServiceRunning(RecorderService_Default.class, MainActivity.this)) {
                                final Intent intent = new Intent(MainActivity.this, RecorderService_Default.class);
                                intent.putExtra("view", MainActivity.this.toString());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                                return;
                            }
                        }

                        // Type 1: when the recorder instance reports no recording in progress, the
                        // system capture-consent screen opens with SCREEN_RECORD_REQUEST_CODE;
                        // otherwise a message says recording is already on.
                        if (type == 1) {
                            RecorderService recorder = RecorderService.getInstance(MainActivity.this);
                            if (!recorder.isRecorderServiceRunning) {
                                startActivityForResult(mgr.createScreenCaptureIntent(), Const.SCREEN_RECORD_REQUEST_CODE);
                            } else {
                                RecorderService recorderService = RecorderService.getInstance(MainActivity.this);
                                if (recorderService.isRecorderServiceRunning) {
                                    showMessage(R.string.SCREEN_ALREADY_RECORDING);
                                }
                            }
                        } else {
                            // Type 2: the same consent screen, with REQUEST_SCREENSHOT, unless
                            // FloatingControlServiceScreenShot is already running, in which case a
                            // message is shown instead.
                            if (type == 2) {
                                if (!Utility.isMyServiceRunning(FloatingControlServiceScreenShot.class, MainActivity.this)) {
                                    startActivityForResult(mgr.createScreenCaptureIntent(), Const.REQUEST_SCREENSHOT);
                                } else {
                                    if (Utility.isMyServiceRunning(FloatingControlServiceScreenShot.class, MainActivity.this)) {
                                        showMessage(R.string.SCREENSHOT_ALREADY_RECORDING);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("MainActivity_1", "Test startRecording activity result222...." + intent + "  " + resultCode + "  " + requestCode);
        // 1990 is the code used when addAutoStartup opens a maker's start-up settings screen;
        // whatever that screen returns, the runtime-permission step follows.
        if (requestCode == 1990) {
            askPermission();
        }

        // Canceled results end here. From the overlay screen the overlay check runs again, with a
        // progress dialog that stays until the delayed check hides it; from either capture-consent
        // screen a denial message is shown.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == Const.SYSTEM_WINDOWS_CODE) {
                showProgressDialog();
                requestSystemWindowsPermission(0);
            } else if (requestCode == Const.SCREEN_RECORD_REQUEST_CODE || requestCode == Const.REQUEST_SCREENSHOT) {
                showMessage(R.string.screen_recording_permission_denied);
            }
            return;
        }
        if (resultCode == RESULT_CANCELED && intent == null) {
            return;
        }
        // Type 1 passes the capture result code and data to RecorderService_Default along with the
        // start-recording action, tells the floating window by broadcast to hide its menu, then
        // closes this activity.
        if (type == 1) {
            Intent startIntent = new Intent(this, RecorderService_Default.class)
                    .putExtra("recorder_intent_result", resultCode)
                    .putExtra("recorder_intent_data", intent);
            startIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_floatingwindow");
            sendIntentToService(startIntent);

            Intent callback_screenshot_floatingwindow = new Intent();
            callback_screenshot_floatingwindow.setAction("visible layout of screenshot floatingwindow_main");
            callback_screenshot_floatingwindow.putExtra("screenshot_floatingwindow_callback_key_pref_main", "MenuGoneVisibilty");
            sendBroadcast(callback_screenshot_floatingwindow);

            finish();
        } else if (type == 2 && requestCode == Const.REQUEST_SCREENSHOT) {
            if (resultCode == RESULT_OK) {
                startService(new Intent(this, FloatingControlServiceScreenShot.class)
                        .putExtra("resultCode", resultCode)
                        .putExtra("resultIntent", intent));

                finish();

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setSystemWindowsPermissionResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("MainActivity_1", "Test onKeyDown666MainActivity_1setSystemWindowsPermissionResult..");
            if (Settings.canDrawOverlays(this)) {
                Log.d("MainActivity_1", "Test onKeyDown666MainActivity_1setSystemWindowsPermissionResult111..");
                onPermissionResult(Const.SYSTEM_WINDOWS_CODE, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                Log.d("MainActivity_1", "Test onKeyDown666MainActivity_1setSystemWindowsPermissionResult222..");
                onPermissionResult(Const.SYSTEM_WINDOWS_CODE, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_DENIED});
                isPermissionDenied = true;
            }
        } else {
            Log.d("MainActivity_1", "Test onKeyDown666MainActivity_1setSystemWindowsPermissionResult333..");
            onPermissionResult(Const.SYSTEM_WINDOWS_CODE, new String[]{"System Windows Permission"}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls AHandler.onAHandlerDestroy, then unregisters the receiver registered in onCreate.
        new AHandler().onAHandlerDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * The page order set here (settings, videos, screenshots) is what the index checks in
     * onCreate, onBackPressed and the search listener rely on.
     */
    private void addTabs(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new SettingFragment(), getResources().getString(R.string.setting_title));
        adapter.addFrag(new VideoFragment(), getResources().getString(R.string.video_title));
        adapter.addFrag(new ScreenShotFragment(), getResources().getString(R.string.screenshot_title));
        // With three pages, a limit of 3 keeps every page instantiated once the pager is laid out,
        // instead of destroying those out of view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Records the chosen item id and consumes the event.
        clicked_item_id = item.getItemId();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rebuilt after each page change through invalidateOptionsMenu: the search menu is added only
     * on the video and screenshot tabs, the main menu on all of them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        if (current instanceof VideoFragment || current instanceof ScreenShotFragment) {
            getMenuInflater().inflate(R.menu.search, menu);
        }
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each app action returns true to consume the click; search, sort and any other id fall
        // through to the superclass call at the end.
        if (id == R.id.action_about) {
            AHandler aHandler = new AHandler();
            aHandler.showAboutUs(this);
            return true;
        } else if (id == R.id.action_rate) {
            PromptHander handler = new PromptHander();
            handler.ratee(MainActivity.this, MainActivity.this.getResources().getDrawable(R.drawable.app_icon), false);
            return true;
        } else if (id == R.id.action_share) {
            Utils utils = new Utils();
            utils.shareUrl(MainActivity.this);
            return true;
        } else if (id == R.id.action_feedback) {
            Utils utils = new Utils();
            utils.sendFeedback(MainActivity.this);
            return true;
        } else if (id == R.id.action_more_app) {
            Utils utils = new Utils();
            utils.moreApps(MainActivity.this);
            return true;
        } else if (id == R.id.action_search) {
            Log.d("MainActivity", "Test onOptionsItemSelected111..");
            SearchManager searchManager =
                    (SearchManager) MainActivity.this.getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = null;
            // The SearchView is the search item's action view; it is set up each time the item is
            // selected, and the new listener replaces any earlier one.
            if (item != null) {
                searchView = (SearchView) item.getActionView();
                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            if (searchView != null) {
                final SearchView finalSearchView = searchView;
                // Text changes filter the visible tab as the user types, and returning false
                // leaves the SearchView's default handling in place. Submit only drops focus from
                // the field, since filtering has already happened.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("MainActivity.onQueryTextChange clear.." + query);
                        finalSearchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // Index 0 is the settings tab and is skipped; the other tabs are matched
                        // by fragment type.
                        int currentTabselect = viewPager.getCurrentItem();
                        Fragment current = adapter.getItem(viewPager.getCurrentItem());
                        System.out.println("MainActivity.onQueryTextChange.." + query + currentTabselect + "  " + current);
                        // the settings tab has nothing to search
                        if (currentTabselect == 0) {
                        } else if (current instanceof VideoFragment) {
                            ((VideoFragment) current).search(query);
                        } else if (current instanceof ScreenShotFragment) {
                            ((ScreenShotFragment) current).search(query);
                        }
                        return false;
                    }
                });
                // Links the view to this activity's searchable configuration, looked up through
                // SearchManager by component name.
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(MainActivity.this.getComponentName()));
            }
        }


        // Sort offers the R.array.sortingType entries to the visible tab, but only once that tab's
        // list adapter exists; on the settings tab nothing happens.
        if (id == R.id.action_sort) {
            Log.d("MainActivity", "Test onOptionsItemSelected222..");
            String title = getResources().getString(R.string.filter);
            Fragment current = adapter.getItem(viewPager.getCurrentItem());
            String type = "sorting";
            if (current instanceof VideoFragment && ((VideoFragment) current).adapter != null) {
                ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sortingType)));
                ((VideoFragment) current).showSortDialog(values, title, type);
            } else if (current instanceof ScreenShotFragment) {
                if (((ScreenShotFragment) current).adapter != null) {
                    ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sortingType)));
                    ((ScreenShotFragment) current).showSortDialog(values, title, type);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Reloads the visible tab, clearing its multi-select first if it is in that mode; the settings
     * tab has no refresh. Besides being the swipe-refresh callback, it runs after permissions are
     * granted and when MyReceiver gets a refresh request.
     */
    @Override
    public void onRefresh() {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());

        if (current instanceof VideoFragment) {
            VideoFragment videoFragment = (VideoFragment) current;
            if (videoFragment.adapter != null && videoFragment.isMultiselect()) {
                Log.d("MainActivity", "Test onKeyDown111");
                videoFragment.clearMultiSelect();
                videoFragment.onRefresh();
                return;
            }
        } else if (current instanceof ScreenShotFragment) {
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;
            if (screenShotFragment.adapter != null && screenShotFragment.isMultiselect()) {
                Log.d("MainActivity", "Test onKeyDown222");
                screenShotFragment.clearMultiSelect();
                screenShotFragment.onRefresh();
                return;
            }
        }
        // Reached when no multi-select was active: a plain reload.
        if (current instanceof VideoFragment) {
            Log.i("SCREENRECORDRING_LOG", "Test onKeyDown333: ");
            VideoFragment videoFragment = (VideoFragment) current;
            videoFragment.onRefresh();

        } else if (current instanceof ScreenShotFragment) {
            Log.i("SCREENRECORDRING_LOG", "Test onKeyDown444: ");
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;
            screenShotFragment.onRefresh();

        }
    }

    /**
     * Back works in steps: first it leaves multi-select on the current tab, then from settings or
     * screenshots it goes to the video tab, and only on the video tab does it exit. The superclass
     * is never called, so the activity does not finish here by itself.
     */
    @Override
    public void onBackPressed() {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());

        if (current instanceof VideoFragment) {
            VideoFragment videoFragment = (VideoFragment) current;
            if (videoFragment.adapter != null && videoFragment.isMultiselect()) {
                Log.d("MainActivity", "Test onKeyDown111");
                videoFragment.clearMultiSelect();
                return;
            }
        } else if (current instanceof ScreenShotFragment) {
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;
            if (screenShotFragment.adapter != null && screenShotFragment.isMultiselect()) {
                Log.d("MainActivity", "Test onKeyDown222");
                screenShotFragment.clearMultiSelect();
                return;
            }
        }
        // From the video tab the one-shot screenshot flag is cleared, then the exit prompt and
        // AHandler.v2ManageAppExit take over.
        if (current instanceof ScreenShotFragment) {
            Log.d("MainActivity", "Test onKeyDown333");
            viewPager.setCurrentItem(1);
        } else if (current instanceof SettingFragment) {
            Log.d("MainActivity", "Test onKeyDown444");
            viewPager.setCurrentItem(1);
        } else {
            Log.d("MainActivity", "Test onKeyDown555");
            appPreference.setBoolean("screnshot_first_launch_refresh_key_pref", false);
            showExitPrompt(this);
            handler.v2ManageAppExit(this);
        }
    }

    /**
     * Tells the visible tab's list adapter to leave multi-select; it is skipped while that adapter
     * is still null, as it is before the list loads.
     */
    private void closeCurrentMultiselect() {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        if (current instanceof VideoFragment) {
            VideoFragment videoFragment = (VideoFragment) current;

            if (videoFragment.adapter != null) {
                videoFragment.adapter.closeMultiselect();
            }
        } else if (current instanceof ScreenShotFragment) {
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;

            if (screenShotFragment.adapter != null) {
                screenShotFragment.adapter.closeMultiselect();
            }
        }
    }

    /**
     * Sets the video tab's button background: "fabInactive" gives the light drawable and
     * "fabActive" the normal one, with case ignored. Any other value, a null adapter or a
     * different visible tab leaves it unchanged.
     */
    private void fabButtonVisibilty(String fabState) {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        if (current instanceof VideoFragment) {
            VideoFragment videoFragment = (VideoFragment) current;
            if (videoFragment.adapter != null && fabState.equalsIgnoreCase("fabInactive")) {
                videoFragment.fab.setBackground(getResources().getDrawable(R.drawable.floating_btn_light));
            }
        }
        if (current instanceof VideoFragment) {
            VideoFragment videoFragment = (VideoFragment) current;
            if (videoFragment.adapter != null && fabState.equalsIgnoreCase("fabActive")) {
                videoFragment.fab.setBackground(getResources().getDrawable(R.drawable.floating_btn));
            }
        }
    }

    /**
     * Same rule for the screenshot tab's button: "fabInactive" gives the light capture drawable,
     * "fabActive" the normal one, and only while that tab is visible and its adapter exists.
     */
    private void fabScreenshotButtonVisibilty(String fabState) {
        Fragment current = adapter.getItem(viewPager.getCurrentItem());
        if (current instanceof ScreenShotFragment) {
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;
            if (screenShotFragment.adapter != null && fabState.equalsIgnoreCase("fabInactive")) {
                Log.d("MyReceiver", "Recording_FloatingWindow111...");
                screenShotFragment.fab.setBackground(getResources().getDrawable(R.drawable.capture_screenshot_light));
            }
        }
        if (current instanceof ScreenShotFragment) {
            ScreenShotFragment screenShotFragment = (ScreenShotFragment) current;
            if (screenShotFragment.adapter != null && fabState.equalsIgnoreCase("fabActive")) {
                Log.d("MyReceiver", "Recording_FloatingWindow222...");
                screenShotFragment.fab.setBackground(getResources().getDrawable(R.drawable.capture_screenshot));
            }
        }
    }

    /**
     * From Android O the service is started with startForegroundService, after which it has a
     * short system time limit to call startForeground; older versions use startService.
     */
    private void sendIntentToService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Runs on the main thread for broadcasts with the refresh action. The two button extras are
     * read independently, so a single broadcast can restyle both buttons and also ask for a
     * refresh.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("refresh_from_other_activity")) {
                String extra = intent.getStringExtra("fab_recording_button_visibility_from_other_activity");
                String fab_screenshot = intent.getStringExtra("fab_screenshot_button_visibility_from_other_activity");
                Log.d("MyReceiver", "Recording_FloatingWindow..." + extra + "  " + fab_screenshot);
                if (fab_screenshot != null && fab_screenshot.equalsIgnoreCase("fabInactive")) {
                    fabScreenshotButtonVisibilty("fabInactive");
                } else if (fab_screenshot != null && fab_screenshot.equalsIgnoreCase("fabActive")) {
                    fabScreenshotButtonVisibilty("fabActive");
                }
                if (extra != null && extra.equalsIgnoreCase("fabInactive")) {
                    fabButtonVisibilty("fabInactive");
                } else if (extra != null && extra.equalsIgnoreCase("fabActive")) {
                    fabButtonVisibilty("fabActive");
                }
                // The boolean extra defaults to false, so a broadcast without it only restyles
                // buttons.
                if (intent.getBooleanExtra("refresh_from_other_activity", false)) {
                    onRefresh();
                }
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag fills in the same order; the
     * page count is the size of the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Serves both the pager, which calls it only when it creates a page, and the activity,
         * which uses it to find the visible fragment.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * After a recreation the fragment manager gives back its restored fragment for the page,
         * not the one added here, so the list takes the one shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments must be added before the adapter is set on the pager, since the lists grow
         * without notifyDataSetChanged.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Runs only while RecorderService_Default is not running; if it is, this launch shows no
     * dialog and requests no permissions. On early launches (application_launch_time at most 2,
     * read as 0 when missing) on one of the five makers from manufacturerDeviceType, a dialog asks
     * the user to enable that maker's start-up setting. Every button leads to askPermission,
     * either directly or once the vendor screen returns with code 1990.
     */
    private void addAutoStartup() {
        String manufacturerDevicename = manufacturerDeviceType();
        if (!Utility.isMyServiceRunning(RecorderService_Default.class, this)) {
            int application_launch_time = appPreference.getInt("application_launch_time", 0);
            if (application_launch_time <= 2) {
                if (manufacturerDevicename != null) {
                    String title = null;
                    String message = null;
                    // flag indexes the maker names in the order they are checked; since
                    // manufacturerDeviceType returns only these five spellings or null, a non-null
                    // name always matches one branch.
                    int flag = -1;
                    if (manufacturerDevicename.equalsIgnoreCase("xiaomi")) {
                        flag = 0;
                    } else if (manufacturerDevicename.equalsIgnoreCase("oppo")) {
                        flag = 1;
                    } else if (manufacturerDevicename.equalsIgnoreCase("vivo")) {
                        flag = 2;
                    } else if (manufacturerDevicename.equalsIgnoreCase("Letv")) {
                        flag = 3;
                    } else if (manufacturerDevicename.equalsIgnoreCase("Honor")) {
                        flag = 4;
                    }

                    // Picks the dialog title and text for each maker, naming the vendor setting
                    // that device uses.
                    switch (flag) {
                        case 0:
                            title = "AutoStart Permission";
                            message = "To use recording service , please enable Autostart Permission for the App.If you have already enabled,please ignore it.";
                            break;
                        case 1:
                            title = "Floating Window Management Permission";
                            message = "To use recording service , please enable Floating Window Management Permission for the App.If you have already enabled,please ignore it.";
                            break;
                        case 2:
                            title = "Startup Management Permission";
                            message = "To use recording service , please enable Startup Management Permission for the App.If you have already enabled,please ignore it.";
                            break;
                        case 3:
                            title = "Autoboot Manage Permission";
                            message = "To use recording service , please enable AutobootManage Permission for the App.If you have already enabled,please ignore it.";
                            break;
                        case 4:
                            title = "Protect Activity Permission";
                            message = "To use recording service , please enable Protect Activity Permission for the App.If you have already enabled,please ignore it.";
                            break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title)
                            .setMessage(message)
                            .setIcon(R.drawable.app_icon)
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // vendor screen that manages background start for this device
                                        Intent intent = new Intent();
                                        // The switch compares exact spellings, which works because
                                        // manufacturerDeviceType returns fixed spellings whatever
                                        // the case of the device's reported maker.
                                        switch (manufacturerDevicename) {
                                            case "xiaomi":
                                                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                                break;
                                            case "oppo":
                                                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity"));
                                                break;
                                            case "vivo":
                                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                                break;
                                            case "Letv":
                                                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                                                break;
                                            case "Honor":
                                                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                                                break;
                                        }
                                        // The component may be absent on a given firmware; it is
                                        // opened only when at least one activity resolves,
                                        // otherwise the flow moves straight to the runtime
                                        // permissions.
                                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                        if (list.size() > 0) {
                                            startActivityForResult(intent, 1990);
                                        } else {
                                            askPermission();
                                        }
                                    } catch (Exception e) {
                                        // The vendor screen could not be opened, so the flow
                                        // goes on to the runtime permissions.
                                        Log.e("exc", String.valueOf(e));
                                        askPermission();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the vendor step still continues to the runtime
                                    // permissions.
                                    askPermission();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // Any other maker skips the dialog and goes straight to the runtime
                    // permissions.
                    askPermission();
                }
            } else {
                // Later launches show a short reminder about the maker's setting, then always
                // request the permissions.
                if (manufacturerDevicename != null) {
                    int flag = -1;
                    if (manufacturerDevicename.equalsIgnoreCase("xiaomi")) {
                        flag = 0;
                    } else if (manufacturerDevicename.equalsIgnoreCase("oppo")) {
                        flag = 1;
                    } else if (manufacturerDevicename.equalsIgnoreCase("vivo")) {
                        flag = 2;
                    } else if (manufacturerDevicename.equalsIgnoreCase("Letv")) {
                        flag = 3;
                    } else if (manufacturerDevicename.equalsIgnoreCase("Honor")) {
                        flag = 4;
                    }

                    switch (flag) {
                        case 0:
                            showMessage("Make sure you have enabled AutoStart permission to use services smoothly");
                            break;
                        case 1:
                            showMessage("Make sure you have enabled Floating Window Management permission to use services smoothly");
                            break;
                        case 2:
                            showMessage("Make sure you have enabled Startup Management permission to use services smoothly");
                            break;
                        case 3:
                            showMessage("Make sure you have enabled Autoboot Manage permission to use services smoothly");
                            break;
                        case 4:
                            showMessage("Make sure you have enabled Protect Activity permission to use services smoothly");
                            break;
                    }
                }
                askPermission();
            }
        }
    }


    /**
     * Maps Build.MANUFACTURER, compared without case, to one of five fixed spellings, or to null
     * for any other maker; those spellings are the keys used by the switch in addAutoStartup.
     */
    private String manufacturerDeviceType() {
        String manufacturerdevice = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturerdevice)) {
            return "xiaomi";
        } else if ("oppo".equalsIgnoreCase(manufacturerdevice)) {
            return "oppo";
        } else if ("vivo".equalsIgnoreCase(manufacturerdevice)) {
            return "vivo";
        } else if ("Letv".equalsIgnoreCase(manufacturerdevice)) {
            return "Letv";
        } else if ("Honor".equalsIgnoreCase(manufacturerdevice)) {
            return "Honor";
        }
        return null;
    }
}
