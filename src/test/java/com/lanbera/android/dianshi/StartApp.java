package com.lanbera.android.dianshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lanbera.android.dianshi.activity.ActivityDianShi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import standin.hdhr.DeviceStandIn;
import standin.servers.StandInServers;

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
        List<String> devices = DeviceStandIn.start();
        StandInServers.start();
        System.out.println("Stand-in devices: " + devices);
        Activity startup = AppDriver.launch();
        System.out.println("Launched " + startup.getClass().getSimpleName());
        long timeout = Long.getLong("startapp.timeout", 60) * 1000;
        Intent main = null;
        long end = System.currentTimeMillis() + timeout;
        while (main == null && System.currentTimeMillis() < end) {
            AppDriver.pumpUntil(() -> AppDriver.dialog() != null || AppDriver.started(startup, ActivityDianShi.class) != null, 1000);
            AlertDialog d = AppDriver.dialog();
            if (d != null) {
                System.out.println("Dialog: " + AppDriver.texts(d.getWindow().getDecorView(), new java.util.ArrayList<String>()));
                if (!AppDriver.click(d, "Use all devices")) {
                    break;
                }
                System.out.println("Answered: Use all devices");
            }
            main = AppDriver.started(startup, ActivityDianShi.class);
        }
        if (main == null) {
            System.out.println("The main screen did not open; on screen: " + AppDriver.texts(startup));
            return;
        }
        ActivityController<ActivityDianShi> controller = Robolectric.buildActivity(ActivityDianShi.class, main).setup();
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
        if (System.getProperty("startapp.settings") != null) {
            com.lanbera.android.dianshi.fragment.SettingsDriver.walk(activity, System.getProperty("startapp.settings"));
        }
        controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }
}
