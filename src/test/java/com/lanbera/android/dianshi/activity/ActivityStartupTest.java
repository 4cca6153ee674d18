/*
 * Drives app startup from the launcher against the devices DeviceStandIn serves. It checks the
 * first main-screen grid, the answers saved on first run, and the dialog shown when no device
 * exists. AppDriver.forgetClient is called before each test and DeviceStandIn.stop after it.
 * startUp loads devices.txt, passes the answer to AppDriver.toMain, and fails unless that returns
 * an intent for the main screen.
 */
package com.lanbera.android.dianshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.core.DianShiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.hdhr.DeviceStandIn;

/** Startup from the launcher through discovery and lineups, against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ActivityStartupTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.forgetClient();
    }

    @After
    public void tearDown() {
        DeviceStandIn.stop();
    }

    /**
     * Polls for up to 20 seconds for AppDriver.dialog to return a dialog. On timeout the assertion
     * fails the test, so callers never get null from a timed-out wait.
     */
    private static AlertDialog waitForDialog() throws Exception {
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.dialog() != null, 20000));
        return AppDriver.dialog();
    }

    /** Launches with the bundled devices, answers the mixed-device question, returns the main screen's intent. */
    private static Intent startUp(String answer) throws Exception {
        AppDriver.standIns("devices.txt");
        Intent main = AppDriver.toMain(answer);
        assertNotNull(main);
        return main;
    }

    @Test
    public void startupOpensGridOfAllChannelsWithNumbers() throws Exception {
        Intent main = startUp("Use all devices");
        ActivityController<ActivityDianShi> controller = Robolectric.buildActivity(ActivityDianShi.class, main).setup();
        // The condition never holds, so this waits the full 300 ms and gives the grid time to fill
        // before its texts are read.
        AppDriver.pumpUntil(() -> false, 300);
        List<String> texts = AppDriver.texts(controller.get());
        assertTrue(texts.contains(DianShiClient.CATEGORY_ALL));
        // The lineup devices' channels, both devices; the unscanned legacy device has none.
        for (String number : new String[] { "2.1", "2.2", "4.1", "7.1", "9.3", "5.1", "11.1", "14.1" }) {
            // A channel counts as shown if a text equals its number or begins with the number
            // followed by " - ".
            assertTrue(number + " in " + texts, texts.stream().anyMatch(t -> t.equals(number) || t.startsWith(number + " - ")));
        }
        assertFalse(texts.stream().anyMatch(t -> t.startsWith("20.1")));
        controller.pause().stop().destroy();
    }

    @Test
    public void firstRunSavesTheAnswers() throws Exception {
        startUp("Use recommended");
        // The client is taken before AppDriver.reload so the decoder picked during startup can be
        // compared with the reloaded, saved one. The saved device ID list is trimmed before it
        // must equal the single recommended device.
        DianShiClient before = DianShiClient.getExistingInstance();
        DianShiClient saved = AppDriver.reload();
        assertEquals("10A3C5E1", saved.EnabledDeviceIDs.trim());
        assertNotNull(saved.VideoDecoderString);
        assertEquals(before.VideoDecoderString, saved.VideoDecoderString);
        assertEquals(DianShiClient.GuideSourceType.HDHomeRun, saved.GuideSource);
        assertTrue(saved.OneTimeSetup);
    }

    @Test
    public void noDeviceGivesNotFoundDialog() throws Exception {
        // Unlike the other tests, no device file is loaded before launch, so the not-found dialog
        // with its positive button is expected.
        AppDriver.launch();
        AlertDialog d = waitForDialog();
        assertEquals("No HDHomeRun device found", shadowOf(d).getTitle().toString());
        assertNotNull(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
