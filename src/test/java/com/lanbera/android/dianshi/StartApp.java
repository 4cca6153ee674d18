package com.lanbera.android.dianshi;

import com.lanbera.android.dianshi.activity.ActivityDianShi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.hdhr.DeviceStandIn;

/**
 * Start command (not a test: surefire's default includes skip it): mvn -B -o -q test -Dtest=StartApp
 * Starts the stand-in devices and servers, launches the app from the launcher, answers the
 * first-run question as a user would, waits for the main screen and its guide, prints the texts on
 * screen and writes target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Printing is switched on before start so the start-up steps are printed too.
        AppDriver.Print = true;
        ActivityController<ActivityDianShi> controller = PlayDriver.start();
        // With no controller there is nothing to print, capture or close, so the run ends here.
        if (controller == null) {
            return;
        }
        ActivityDianShi activity = controller.get();
        // Wait for the first guide download to reach the tiles ("Next: ..."), or give up on it.
        AppDriver.pumpUntil(() -> AppDriver.texts(activity).stream().anyMatch(t -> t.startsWith("Next: ")), 15000);
        System.out.println("On screen (" + activity.getClass().getSimpleName() + "):");
        for (String t : AppDriver.texts(activity)) {
            System.out.println("  " + t);
        }
        File png = new File("target/start-app.png");
        AppDriver.screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Optional: only when -Dstartapp.settings is given are the settings walked after the
        // screenshot.
        if (System.getProperty("startapp.settings") != null) {
            com.lanbera.android.dianshi.fragment.SettingsDriver.walk(activity, System.getProperty("startapp.settings"));
        }
        controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }
}
