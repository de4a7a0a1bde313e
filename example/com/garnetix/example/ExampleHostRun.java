/*
 * Runs the example host end to end inside one Robolectric test, with the StandinServer started in
 * the same process. It registers the app id and key from the SDK config with that server, builds
 * ExampleHostActivity, and then pumps the main looper until the host asks to start an activity. It
 * builds that requested activity from the captured Intent, lays its window out at a fixed 800x480,
 * draws it into a bitmap and writes the bitmap as a PNG.
 */
package com.garnetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.garnetix.engine.GarnetixRunConfig;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandinServer;

/**
 * Starts the example host under Robolectric with the stand-in servers in this process, plays the
 * system's part of starting the activity the SDK asks for, and saves a picture of that screen to
 * target/example-host.png. Run: mvn -q test -Dtest=ExampleHostRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        StandinServer.start();
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication());
        // This is registered before the host is built, because building it runs onCreate, which
        // starts the SDK's init against this server.
        StandinServer.registerApp(config.getAppId(), config.getAppKey());
        Activity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Intent screen = null;
        // Polls up to 400 rounds, 25 ms apart, which is about 10 s in all. Each round idles the
        // main looper so that posted callbacks run, then checks whether an activity start was
        // requested.
        for (int i = 0; i < 400 && screen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(host).getNextStartedActivity();
            Thread.sleep(25);
        }
        if (screen == null) {
            throw new AssertionError("the SDK opened no screen");
        }
        // The started Intent names its target only by class name. The class is resolved and built
        // here, and the same Intent is passed along so the screen gets its extras.
        Class<? extends Activity> screenClass = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screenClass, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = shown.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 800x480 pixels, so the
        // drawing has a fixed size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 480);
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/example-host.png");
        // The path is relative to the working directory, so a missing target/ directory makes the
        // stream throw.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] " + screenClass.getSimpleName() + " shown, picture saved to " + png.getAbsolutePath());
    }
}
