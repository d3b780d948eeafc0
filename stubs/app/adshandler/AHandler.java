// Stand-in for the ad/engagement library's ad handler, showing no ads: ads go through UnityAdsUtils,
// which has none to give, so every ad view is empty and no full-screen ad shows.
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.fcm.MapperUtils;
import app.serviceprovider.UnityAdsUtils;
import app.serviceprovider.Utils;

public class AHandler {

    private static final String UNITY_BANNER_ID = "banner";
    private static final String UNITY_FULL_ID = "video";

    public interface OnCacheFullAdLoaded {
        void onFullAdLoaded();

        void onFullAdFailed();
    }

    /** Caches the full ad; as none comes, reports the failure once this call has returned. */
    public void v2CallOnSplash(Activity activity, final OnCacheFullAdLoaded listener) {
        UnityAdsUtils.getUnityObj().loadUnityFullAds(activity, UNITY_FULL_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFullAdFailed();
            }
        });
    }

    public void v2CallOnBGLaunch(Activity activity) {
    }

    /** Acts on a notification key forwarded through the splash under MapperUtils.keyValue. */
    public void v2CallonAppLaunch(Activity activity) {
        String value = activity.getIntent().getStringExtra(MapperUtils.keyValue);
        if (value == null) {
            return;
        }
        activity.getIntent().removeExtra(MapperUtils.keyValue);
        if (value.equalsIgnoreCase(MapperUtils.gcmRateApp) || value.equalsIgnoreCase(MapperUtils.gcmForceAppUpdate)) {
            new PromptHander().ratee(activity, null, false);
        } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
            new Utils().shareUrl(activity);
        } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
            new Utils().sendFeedback(activity);
        }
    }

    public View getBannerHeader(Activity activity) {
        return UnityAdsUtils.getUnityObj().getUnityAdsBanner(activity, UNITY_BANNER_ID);
    }

    public View showNativeMedium(Activity activity) {
        return new LinearLayout(activity);
    }

    public View showNativeLarge(Activity activity) {
        return new LinearLayout(activity);
    }

    public void showFullAds(Activity activity, boolean forced) {
        UnityAdsUtils.getUnityObj().showUnityFullAds(activity, UNITY_FULL_ID);
    }

    public void showAboutUs(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("AHandler.showAboutUs " + e);
        }
        new AlertDialog.Builder(activity)
                .setTitle(Utils.appName(activity))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void v2ManageAppExit(Activity activity) {
    }

    public void onAHandlerDestroy() {
        UnityAdsUtils.getUnityObj().UnityAdsDestroy();
    }
}
