// Stand-in for the ad/engagement library's campaign tracking, showing no ads: nothing is reported.
package app.campaign;

import android.content.Context;

public class CampaignHandler {

    private static CampaignHandler campaignHandler;

    public static CampaignHandler getInstance() {
        if (campaignHandler == null) {
            campaignHandler = new CampaignHandler();
        }
        return campaignHandler;
    }

    public void initCampaign(Context context, Object listener) {
    }
}
