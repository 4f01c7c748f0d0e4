package com.gg.walktracker.pedometer.stepcounterapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do (the launcher activity, through the real Application class), once
 * as a first run and once as a later run, prints which screen shows and saves a screenshot of each
 * under target/. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity firstRun = launch("start-first-run");
        // Through the welcome slides to Finish, which ends the first run.
        View next = firstRun.findViewById(R.id.btnNext);
        for (int i = 0; i < 9; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        launch("start-next-run");
    }

    private Activity launch(String name) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && forwarded != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(forwarded.getComponent().getClassName()).asSubclass(Activity.class), forwarded).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        TextView title = root.findViewById(R.id.titleTextView);
        System.out.println(name + ": " + activity.getClass().getSimpleName()
                + (title != null ? " \"" + title.getText() + "\"" : ""));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        return activity;
    }
}
