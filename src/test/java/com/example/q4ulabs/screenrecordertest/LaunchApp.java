package com.example.q4ulabs.screenrecordertest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.q4ulabs.screenrecordertest.activity.MainActivity;
import com.example.q4ulabs.screenrecordertest.fragments.VideoFragment;
import com.qsoft.screcorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: does the host's part for the app under Robolectric. It opens the launcher activity as
 * Android would, presses start, follows the launch into MainActivity, prints what each screen shows
 * and saves a PNG of each under target/. Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ActivityController<SplashActivityV3> splashController =
                Robolectric.buildActivity(SplashActivityV3.class, launcherIntent()).setup();
        SplashActivityV3 splash = splashController.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== SplashActivityV3");
        printTexts(splash.getWindow().getDecorView());
        save(splash.getWindow().getDecorView(), "screen-1-splash.png");

        splash.findViewById(R.id.layoutStart).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("== MainActivity");
        System.out.println("title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        System.out.println("-- Video tab");
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) {
                printTexts(fragment.getView());
            }
        }
        save(main.getWindow().getDecorView(), "screen-2-main.png");
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
