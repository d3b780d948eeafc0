/*
 * Holds fixed string constants that other classes share so they all refer to the same names.
 * Because each is a public static final String set from a literal, it is a compile-time constant
 * that gets inlined into every class that uses it, so changing a value only takes effect in
 * classes that are recompiled.
 */
package com.example.q4ulabs.screenrecordertest.common;

public class AppConstant {

    public final static String ISRECORDING = "automatic_running_recording_whatsapp";

    public static final String RECORDING_STATE = "recording_state_key_pref";
    public static final String WHATSAPP_CALL_RECORDING = "whatsapp_call_recording_key_pref";
    public static final String RECORDING_BITRATE_POSITION = "recording_bitrate_position_key_pref";
    public static final String RECORDING_SCREENSHOT = "recording_screenshot_key_pref";
    public static final  String SCREENSHOT_FIRST_LAUNCH_REFRESH = "screnshot_first_launch_refresh_key_pref";
    public static final  String RECORDING_SCREEN_OFF = "recording_screen_off_key_pref";
    public static final  String RECORDING_RESOLUTION_POSITION = "recording_resolution_position_key_pref";
    public static final  String FRAMES_PER_SECOND_POSITION= "frame_per_second_position_key_pref";

    public static final String FLOATING_CONTROL_KEY_PREF = "floating_control_key_pref";
    public static final String COUNT_DOWN_TIMING_POSITION = "count_down_timing_position_key_pref";
    public static final String WHATSAPP_AUTO_CALLTYPE = "whatsapp_auto_call_type";

    public static final String RECORDERSERVICE_RUNNING = "recorder_service_running";
    public static final String FLOATINGWINDOW_CAMERA_SERVICE_RUNNING = "FloatingWindowCameraService_running";

    public static final String SORTING_TYPE_VIDEO = "saved_file_sorting_type_video";
    public static final String SORTING_TYPE_SCREENSHOT = "saved_file_sorting_type_screenshot";
    /**
     * The rename dialog writes the entered file name through AppPreference.setString under this
     * key, so any code reading that name back has to use this same constant.
     */
    public static final String RENAME_FILE ="rename_saved_file";
    public static final String APP_LAUNCH_COUNT ="application_launch_time";

    public static final String FLOATING_CONTROL_SERIVE_SCREENSHOT_RUNNING = "FloatingControlServiceScreenShot_running";
}
