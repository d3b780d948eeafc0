// Stand-in for the ad/engagement library's AdMob wrapper, showing no ads.
package app.serviceprovider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class AdMobAds {

    private static AdMobAds adMobAds;

    public static AdMobAds getAdmobOBJ(Context context) {
        if (adMobAds == null) {
            adMobAds = new AdMobAds();
        }
        return adMobAds;
    }

    /** An empty layout where the banner would be; it measures to nothing. */
    public View admob_GetBannerAds(Activity activity, String bannerId) {
        return new LinearLayout(activity);
    }

    public void admob_showFullAds(Activity activity, String fullAdId) {
    }
}
