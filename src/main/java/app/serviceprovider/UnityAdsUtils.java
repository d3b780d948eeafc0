package app.serviceprovider;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import app.pnd.adshandler.R;
import app.server.v2.Slave;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityAdsUtils {

    private static UnityAdsUtils unityAdsUtils;

    /**
     * Lazy singleton with no synchronization, so first access should come from a single thread.
     */
    public static UnityAdsUtils getUnityObj() {
        if (unityAdsUtils == null) {
            unityAdsUtils = new UnityAdsUtils();
        }
        return unityAdsUtils;
    }


    public View getUnityAdsBanner(final Activity context, String placementId) {
        // Clears any banner left from an earlier call before the new one is requested.
        UnityBanners.destroy();
        // A null placementId throws here, before any SDK call.
        placementId = placementId.trim();
        final LinearLayout adsviewBanner = new LinearLayout(context);
        UnityMonetization.initialize(context, context.getResources().getString(R.string.unity_ads_id), new IUnityMonetizationListener() {
            @Override
            public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
                System.out.println("UnityAdsUtils.onPlacementContentReady " + placementId);
            }

            @Override
            public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {
                System.out.println("UnityAdsUtils.onPlacementContentStateChange " + placementId);
            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String s) {
                System.out.println("UnityAdsUtils.onUnityServicesError " + unityServicesError.toString() + " " + s);

            }
        });
        // This listener is set through a static call, so each call replaces the previous one. Only
        // the container from the most recent call receives later banner events.
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                if (view != null) {
                    try {
                        adsviewBanner.removeAllViews();
                        adsviewBanner.addView(view);
                    } catch (Exception e) {
                        adsviewBanner.removeAllViews();
                        adsviewBanner.addView(AdMobAds.getAdmobOBJ(context).admob_GetBannerAds(context, Slave.ADMOB_BANNER_ID_STATIC));
                    }
                }
                System.out.println("UnityAdsUtils.onUnityBannerLoaded " + placementId);
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                System.out.println("UnityAdsUtils.onUnityBannerUnloaded " + placementId);
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                System.out.println("UnityAdsUtils.onUnityBannerShow " + placementId);
            }

            @Override
            public void onUnityBannerClick(String placementId) {
                System.out.println("UnityAdsUtils.onUnityBannerClick " + placementId);
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                System.out.println("UnityAdsUtils.onUnityBannerHide " + placementId);
                // Empties the container so a hidden banner leaves no stale view behind.
                adsviewBanner.removeAllViews();
            }

            @Override
            public void onUnityBannerError(String s) {
                adsviewBanner.removeAllViews();
                adsviewBanner.addView(AdMobAds.getAdmobOBJ(context).admob_GetBannerAds(context, Slave.ADMOB_BANNER_ID_STATIC));
                System.out.println("UnityAdsUtils.onUnityBannerError " + s);
            }
        });
        UnityBanners.loadBanner(context, placementId);

        // The container is returned empty. It is filled later, either with the banner when it
        // loads or with an AdMob banner on error.
        return adsviewBanner;
    }


    /**
     * Only initializes the SDK. placementId is logged but not passed on, and readiness arrives
     * through onUnityAdsReady.
     */
    public void loadUnityFullAds(final Activity activity, String placementId) {
        System.out.println("UnityAdsUtils.loadUnityFullAds " + placementId);
        UnityAds.initialize(activity, activity.getResources().getString(R.string.unity_ads_id), new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                System.out.println("UnityAdsUtils.onUnityAdsReady " + s);
            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                System.out.println("UnityAdsUtils.onUnityAdsFinish");

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                System.out.println("UnityAdsUtils.onUnityAdsError ");
            }
        });
    }

    public void showUnityFullAds(Activity activity, String placementId) {
        // Showing needs an earlier loadUnityFullAds and a placement reported ready. Otherwise an
        // AdMob interstitial is shown in its place.
        if (UnityAds.isInitialized() && UnityAds.isReady(placementId)) {
            System.out.println("UnityAdsUtils.showUnityFullAds ");
            UnityAds.show(activity, placementId);
        } else {
            System.out.println("UnityAdsUtils.showUnityFullAds false");
            AdMobAds.getAdmobOBJ(activity).admob_showFullAds(activity, Slave.ADMOB_FULL_ID_STATIC);
        }
    }

    public void UnityAdsDestroy() {
        // Any exception from destroy is ignored, so this can be called with no banner loaded.
        try {
            UnityBanners.destroy();
        } catch (Exception ignored) {
        }
    }

}
