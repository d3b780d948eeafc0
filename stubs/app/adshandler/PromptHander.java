// Stand-in for the ad/engagement library's rate prompt, showing no ads: it opens the store page.
package app.adshandler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.serviceprovider.Utils;

public class PromptHander {

    public void ratee(Activity activity, Drawable icon, boolean fromExit) {
        Utils.open(activity, new Intent(Intent.ACTION_VIEW,
                Uri.parse(Utils.STORE_PAGE + activity.getPackageName())));
    }
}
