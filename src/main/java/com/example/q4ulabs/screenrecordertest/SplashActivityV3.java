/*
 * Shows the splash and decides when to move on to MainActivity. On the first run an image fades
 * in, then a start panel appears, and a tap on it launches the app and clears the first-run flag.
 * On later runs the logo fades in, and the app launches when a full-screen ad callback fires or
 * after a 6-second fallback, whichever comes first. launchApp acts once per instance, counts
 * launches in preferences, and hands any key from the launch intent on to MainActivity. onCreate
 * also starts the campaign handler, the privacy-policy view and a banner.
 */
package com.example.q4ulabs.screenrecordertest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.adshandler.AHandler;
import app.campaign.CampaignHandler;
import app.fcm.GCMPreferences;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

public class SplashActivityV3 extends AppCompatActivity {

    RelativeLayout layoutStart;
    /**
     * Guards launchApp so the ad callbacks, the delayed runnable and the tap cannot each start
     * MainActivity; the first caller wins and later calls do nothing.
     */
    private boolean appLaunch = false;
    public AppPreference appPreference;
    private ImageView imageView;
    private GCMPreferences mPreference;
    private Animation animation;
    private Handler handler;
    /**
     * Posted in onCreate on later runs so the app opens even if no ad callback arrives.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            launchApp();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        appLaunch=false;
        if (appPreference == null)
            appPreference = AppPreference.getInstance(this);
        if (appPreference.getInt("application_launch_time", 0) == 0)
            appPreference.setInt("application_launch_time", 0);
        imageView = (ImageView) findViewById(R.id.imageView);


        // Both callbacks launch only on later runs; on the first run the user must tap the start
        // panel.
        new AHandler().v2CallOnSplash(this, new AHandler.OnCacheFullAdLoaded() {
            @Override
            public void onFullAdLoaded() {
                if(!mPreference.isFirsttime())
                    launchApp();
            }

            @Override
            public void onFullAdFailed() {
                if(!mPreference.isFirsttime()) {
                    launchApp();
                    try {
                        // The handler exists only on later runs, hence the null check; removing
                        // the pending runnable cancels the 6-second fallback once this path has
                        // launched.
                        if (handler != null) {
                            handler.removeCallbacks(launchRunnable);
                        }
                    } catch (Exception ex) {
                        System.out.println("exception splash 1 " + ex);
                    }
                }
            }
        });
        CampaignHandler.getInstance().initCampaign(this,null);
        mPreference=new GCMPreferences(this);
        animation=AnimationUtils.loadAnimation(this, app.pnd.adshandler.R.anim.fade_in_splash);
        layoutStart=(RelativeLayout)findViewById(R.id.layoutStart);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the first run the start panel is revealed once the fade-in finishes.
                if (mPreference.isFirsttime())
                    layoutStart.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchApp();
                appPreference.setBoolean("floating_control_key_pref", true);
                // Clearing the flag here means the next splash takes the timed, ad-driven path
                // instead of waiting for a tap.
                mPreference.setFirstTime(false);

            }
        });
        if (mPreference.isFirsttime()){
            imageView.setAnimation(animation);
        }else {
            findViewById(R.id.imageView).setVisibility(View.GONE);
            ImageView img=(ImageView)findViewById(R.id.Logo);
            img.setVisibility(View.VISIBLE);
            img.setAnimation(animation);
            layoutStart.setVisibility(View.GONE);
            handler=new Handler();
            // 6000 ms: if neither ad callback has launched the app by then, the runnable does.
            handler.postDelayed(launchRunnable, 6000);
        }


        LinearLayout layout=(LinearLayout)findViewById(R.id.layout_tnc);
        new Utils().showPrivacyPolicy(this,layout,mPreference.isFirsttime());
        LinearLayout adsbanner=(LinearLayout) findViewById(R.id.adsbanner);
        adsbanner.addView(new AHandler().getBannerHeader(this));
    }

    private void  launchApp() {
        if (!appLaunch)
        {
            // Counts launches, e.g. a stored 3 becomes 4; because this happens inside the guard,
            // each splash instance adds at most one.
            appPreference.setInt("application_launch_time",
                    appPreference.getInt("application_launch_time", 0) + 1);
            appLaunch = true;
            appLaunch(MainActivity.class,true);
            // Closes the splash so Back from MainActivity does not return to it.
            finish();
        }
    }

    private void appLaunch(Class<?> mClass, boolean splashBoolean) {
        // Re-reads the key that MapperActivity relayed and matches it case-insensitively; the
        // matched constant, not the received string, is forwarded under the same extra along with
        // splashBoolean, and with no key MainActivity gets only splashBoolean.
        String value = getIntent().getStringExtra(MapperUtils.keyValue);
        try {
            if (value != null) {
                if (value.equalsIgnoreCase(MapperUtils.gcmForceAppUpdate)) {
                    launchAppWithMapper(mClass, MapperUtils.keyValue, MapperUtils.gcmForceAppUpdate, splashBoolean);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)) {
                    launchAppWithMapper(mClass, MapperUtils.keyValue, MapperUtils.gcmFeedbackApp, splashBoolean);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRateApp)) {
                    launchAppWithMapper(mClass, MapperUtils.keyValue, MapperUtils.gcmRateApp, splashBoolean);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmShareApp)) {
                    launchAppWithMapper(mClass, MapperUtils.keyValue, MapperUtils.gcmShareApp, splashBoolean);
                } else if (value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)) {
                    launchAppWithMapper(mClass, MapperUtils.keyValue, MapperUtils.gcmRemoveAds, splashBoolean);
                }
            } else {
                startActivity(new Intent(this, mClass).putExtra("splashBoolean", splashBoolean));
            }
        } catch (Exception ex) {
            startActivity(new Intent(this, mClass).putExtra("splashBoolean", splashBoolean));
        }
    }

    private void launchAppWithMapper(Class<?> mClass, String key, String value, boolean splashBoolean) {
        startActivity(new Intent(this, mClass).putExtra(key, value).putExtra("splashBoolean", splashBoolean));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new AHandler().onAHandlerDestroy();
    }
}
