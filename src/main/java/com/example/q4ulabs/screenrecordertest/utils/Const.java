/*
 * Holds the strings and numbers that services, activities and receivers share: intent actions,
 * extra keys, preference names, request and notification codes, and the recording states. A sender
 * and its receiver must use the same value, because actions and keys are matched by exact string
 * equality.
 */
package com.example.q4ulabs.screenrecordertest.utils;

public class Const {

    public static final String TAG ="SCREENRECORDRING_LOG";
    public static final String EDIT_IMAGE_URI="edit_image_uri_for_croping";
    public static final String EDIT_IMAGE_URI_SAVEDPATH="edit_image_uri_for_croping_return_savepath";
    /**
     * Utility.onSendBroadcast uses it both as the action and as the name of its boolean extra.
     */
    public static final String REFRESH="refresh_from_other_activity";
    /**
     * Extra key. ScreenshotService's failure path sets it to true on the FLOATINGWINDOW_VISIBILTY
     * broadcast, spelling out the same literal there.
     */
    public static final String FLOATINGWINDOW_CALLBACK="screenshot_floatingwindow_callback_key_pref";
    public static final String FLOATINGWINDOW_CALLBACK_MAIN="screenshot_floatingwindow_callback_key_pref_main";
    /**
     * Broadcast action. ScreenshotService sends it with no extras when a capture starts, and with
     * FLOATINGWINDOW_CALLBACK after a failed write. Spaces are allowed because only string
     * equality counts.
     */
    public static final String FLOATINGWINDOW_VISIBILTY="visible layout of screenshot floatingwindow";
    public static final String FLOATINGWINDOW_VISIBILTY_MAIN="visible layout of screenshot floatingwindow_main";
    public static final String RECORDER_INTENT_DATA="recorder_intent_data";
    public static final String AUTO_RECORDING="auto_recording_callback";
    public static final String AUTO_RECORDING_ON="auto_recording_callback_to_service";
    public static final String FAB_RECORDING_VISIBILITY="fab_recording_button_visibility_from_other_activity";
    public static final String FAB_SCREENSHOT_VISIBILITY="fab_screenshot_button_visibility_from_other_activity";
    public static final String RECORDER_INTENT_RESULT="recorder_intent_result";
    public static final String RUNNING_RECORDING_TIME="when recording is running then recording time is display";




    /**
     * The request and notification codes below all have different values, so wherever a result or
     * notification is matched by its code, each can be told apart.
     */
    public static final int WHATSUP_NOTIFICATION_SERVICE_ID =  1001;
    public static final int SYSTEM_WINDOWS_CODE =  1002;
    public static final int SCREEN_RECORDER_NOTIFICATION_ID =  5001;
    public static final int SCREEN_RECORDER_SHARE_NOTIFICATION_ID =  5002;
    public static final int SCREEN_RECORD_REQUEST_CODE =  1003;
    public static final int REQUEST_SCREENSHOT =  59706;
    public static final int VIDEO_EDIT_RESULT_CODE = 1005;
    public static final int MY_PERMISSIONS_REQUEST = 100;




    /**
     * Prefix of the per-key preferences files that AppPreference.saveList and getList open.
     */
    public static final String PREF = "prefs_social_media_downloader";
    /**
     * Folder name under external storage used as the default save location by ScreenshotService
     * and Utility.createDir.
     */
    public static final String APPDIR="screenRecording";
    /**
     * Extra key that carries the saved screenshot's path to ScreenShotDisplayActivity.
     */
    public static final String FILEPATH="RECORDFILES";
    public static final String VIDEO_EDIT_URI_KEY = "edit_video" ;

    /**
     * The action strings share a package-qualified prefix, which keeps them distinct from other
     * apps' intent actions.
     */
    public static final String SCREEN_RECORDING_PAUSE="com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording";
    public static final String SCREEN_RECORDING_RESUME="com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording";
    public static final String SCREEN_RECORDING_STOP="com.example.q4ulabs.screenrecordertest.utils.services.action.stoprecording";
    public static final String SCREEN_RECORDING_START="com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording";
    public static final String SCREEN_RECORDING="com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_floatingwindow";
    public static final String SCREEN_RECORDING_CAMERA="com.example.q4ulabs.screenrecordertest.utils.services.action.startcamera";
    public static final String SCREEN_RECORDING_START_AUTO="com.example.q4ulabs.screenrecordertest.utils.services.action.startrecording_automatic_for_whatsapp";
    public static final String SCREEN_RECORDING_APP="com.example.q4ulabs.screenrecordertest.utils.services.action.appeDeafaultwindow";
    public static final String SCREEN_RECORDING_SCREENSHOT="com.example.q4ulabs.screenrecordertest.utils.services.action.screenshot";
    /**
     * The only action that ScreenshotService.onStartCommand acts on.
     */
    public static final String SCREEN_RECORDING_SCREENSHOTTAKE="com.example.q4ulabs.screenrecordertest.utils.services.action.screenshottake";
    public static final String SCREENSHOT_FLOATINGWINDOW="com.example.q4ulabs.screenrecordertest.utils.services.action.screenshottakeFloat";
    public static final String SCREEN_RECORDING_CLOSE="com.example.q4ulabs.screenrecordertest.utils.services.action.closeDeafaultwindow";
    public static final String SCREEN_RECORDING_START_WHATSAPP="com.example.q4ulabs.screenrecordertest.utils.services.action.whatsapp_auto";


    /**
     * Extra keys for the capture grant's result code and data intent, read by ScreenshotService in
     * startCapture.
     */
    public static final String SCREENSHOT_EXTRA_RESULT_CODE = "resultCode";
    public static final String SCREENSHOT_RESULT_INTENT_DATA = "resultIntent";

    public  static final String RECORDING_NOTIFICATION_CHANNEL_ID = "RECORDING";
    public static final String RECORDING_NOTIFICATION_CHANNEL_NAME = "Persistent notification shown when recording screen or when waiting for shake gesture";


    public enum RecordingState {
        RECORDING, PAUSED, STOPPED
    }
}
