// Stand-in for the Unity Ads SDK, showing no ads: every banner load reports an error.
package com.unity3d.services.banners;

import android.app.Activity;

public class UnityBanners {

    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityBannerError("no banner for " + placementId);
        }
    }

    public static void destroy() {
    }
}
