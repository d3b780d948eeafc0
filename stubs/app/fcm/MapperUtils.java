// Stand-in for the ad/engagement library's notification keys, showing no ads.
package app.fcm;

public class MapperUtils {
    public static final String keyValue = "click_value";
    public static final String gcmForceAppUpdate = "gcm_force_appUpdate";
    public static final String gcmFeedbackApp = "gcm_feedback";
    public static final String gcmRateApp = "gcm_rateapp";
    public static final String gcmShareApp = "gcm_shareapp";
    public static final String gcmRemoveAds = "gcm_removeads";
    public static final String gcmMoreApp = "gcm_moreapp";
    public static final String gcmAppLaunch = "gcm_applaunch";
    public static final String LAUNCH_SPLASH = "launch_splash";
    public static final String KEY_SETTING = "key_setting";
    public static final String KEY_VIDEO = "key_video";
    public static final String KEY_SCREENSHOT = "key_screenshot";
}
