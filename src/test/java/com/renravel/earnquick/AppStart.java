/*
 * Boots the app in Robolectric as a launcher would and records what it shows. It starts
 * StandinServer, resolves the package's launch intent to its activity class, builds that activity
 * through the full lifecycle and drains the main looper. It then prints every visible text on the
 * screen and renders the decor view into target/start.png. It asserts nothing; its results are the
 * console lines and the image.
 */
package com.renravel.earnquick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric as Android starts it, against the stand-in server.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.startServer();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // If the package declares no launcher activity, launch is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the window is laid out
        // before its texts and size are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the messages posted during startup, so the texts and image show their effects.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(decor, texts);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the laid-out decor size; native graphics mode makes drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
