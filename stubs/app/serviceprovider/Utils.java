// Stand-in for the ad/engagement library's utilities, showing no ads: share, feedback, more apps, terms.
package app.serviceprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Utils {

    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            System.out.println("Utils.open no activity for " + intent);
        }
    }

    public static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public void shareUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName(context));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + context.getPackageName());
        open(context, intent);
    }

    public void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(context));
        open(context, intent);
    }

    /** Searches the store for the apps under this app's package prefix. */
    public void moreApps(Context context) {
        String pkg = context.getPackageName();
        String publisher = pkg.substring(0, pkg.lastIndexOf('.'));
        open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(publisher) + "&c=apps")));
    }

    /** Shows the terms line on a first run only. */
    public void showPrivacyPolicy(Activity activity, LinearLayout layout, boolean firstRun) {
        if (!firstRun) {
            layout.setVisibility(View.GONE);
            return;
        }
        TextView terms = new TextView(activity);
        terms.setText("By tapping Start you agree to the Terms of Use and Privacy Policy.");
        layout.addView(terms);
        layout.setVisibility(View.VISIBLE);
    }
}
