// Stand-in for the ad/engagement library's preferences, showing no ads.
package app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class GCMPreferences {

    private static final String KEY_FIRST_TIME = "is_first_time";
    private final SharedPreferences preferences;

    public GCMPreferences(Context context) {
        preferences = context.getSharedPreferences("gcm_preferences", Context.MODE_PRIVATE);
    }

    public boolean isFirsttime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }
}
