/*
 * Acts as an invisible router: it reads a key string from its launch intent, closes itself, and
 * starts the screen that key selects. The force-update, feedback, rate, share and remove-ads keys
 * are relayed to SplashActivityV3 under the same extra, and the splash forwards them to
 * MainActivity. The splash and app-launch keys start those screens directly, the more-apps key
 * goes to Utils, and the setting, video and screenshot keys start MainActivity with a "Mapper"
 * extra. A missing key, an unmatched key or any exception falls back to the splash.
 */
package com.example.q4ulabs.screenrecordertest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import app.adshandler.AHandler;
import app.fcm.MapperUtils;
import app.serviceprovider.Utils;

import com.example.q4ulabs.screenrecordertest.activity.MainActivity;

public class MapperActivity extends Activity {
    /**
     * Overwritten in onCreate by the intent extra before any comparison, so the initial single
     * space never takes part in routing.
     */
    private String value=" ";
    private AHandler aHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background, so nothing visible is drawn before this finishes.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        aHandler=new AHandler();
        aHandler.v2CallOnBGLaunch(this);
        // Keys are matched case-insensitively. A non-null key that matches no branch launches
        // through the splash, as no key does.
        value = getIntent().getStringExtra(MapperUtils.keyValue);
        System.out.println("0643 key value "+value);
        try {
            if(value!=null){
                if(value.equalsIgnoreCase(MapperUtils.gcmForceAppUpdate)){
                    // finish only marks this activity to close once onCreate returns, so starting
                    // the next activity after it still works, and this one does not stay behind
                    // it.
                    finish();
                    // This branch forwards the received string with its original casing, while the
                    // branches below forward the constant; the splash matches either
                    // case-insensitively.
                    launchAppWithMapper(value);
                }else if(value.equalsIgnoreCase(MapperUtils.LAUNCH_SPLASH)){
                        finish();
                        startActivity(new Intent(this,SplashActivityV3.class));
                }else if(value.equalsIgnoreCase(MapperUtils.gcmAppLaunch)){
                    finish();
                    startActivity(new Intent(this,MainActivity.class));
                }else if(value.equalsIgnoreCase(MapperUtils.gcmMoreApp)){
                    finish();
                    new Utils().moreApps(this);
                }else if(value.equalsIgnoreCase(MapperUtils.gcmFeedbackApp)){
                    finish();
                    launchAppWithMapper(MapperUtils.gcmFeedbackApp);
                }else if(value.equalsIgnoreCase(MapperUtils.gcmRateApp)){
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRateApp);
                }else if(value.equalsIgnoreCase(MapperUtils.gcmShareApp)){
                    finish();
                    launchAppWithMapper(MapperUtils.gcmShareApp);
                }else if(value.equalsIgnoreCase(MapperUtils.gcmRemoveAds)){
                    finish();
                    launchAppWithMapper(MapperUtils.gcmRemoveAds);
                }else if(value.equalsIgnoreCase(MapperUtils.KEY_SETTING)){
                    // The section name goes in the "Mapper" extra, one of "Setting", "Video" or
                    // "ScreenShot"; if building or starting this intent throws, MainActivity is
                    // started again without the extra.
                    try{
                        finish();
                        Intent in=new Intent(this,MainActivity.class);
                        in.putExtra("Mapper", "Setting");
                        startActivity(in);
                    }catch (Exception e){
                        finish();
                        startActivity(new Intent(this,MainActivity.class));
                    }
                }else if(value.equalsIgnoreCase(MapperUtils.KEY_VIDEO)){
                    try{
                        finish();
                        Intent in=new Intent(this,MainActivity.class);
                        in.putExtra("Mapper", "Video");
                        startActivity(in);
                    }catch (Exception e){
                        finish();
                        startActivity(new Intent(this,MainActivity.class));
                    }
                }else if(value.equalsIgnoreCase(MapperUtils.KEY_SCREENSHOT)){
                    try{
                        finish();
                        Intent in=new Intent(this,MainActivity.class);
                        in.putExtra("Mapper", "ScreenShot");
                        startActivity(in);
                    }catch (Exception e){
                        finish();
                        startActivity(new Intent(this,MainActivity.class));
                    }
                }else{
                    finish();
                    startActivity(new Intent(this,SplashActivityV3.class));
                }
            }else{
                finish();
                startActivity(new Intent(this,SplashActivityV3.class));
            }
        }catch (Exception ex){
            // Any exception thrown while routing also ends at the splash screen.
            finish();
            startActivity(new Intent(this,SplashActivityV3.class));
        }
    }

    /**
     * Relays the key under MapperUtils.keyValue, the same extra this activity read it from, so the
     * splash's own routing finds it.
     */
    private void launchAppWithMapper(String value) {
        startActivity(new Intent(this,SplashActivityV3.class).putExtra(MapperUtils.keyValue,value));
    }
}
