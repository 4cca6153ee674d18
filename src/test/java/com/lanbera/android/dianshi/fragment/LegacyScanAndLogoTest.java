/*
 * Covers the settings screen's legacy channel scan, the InstaTV channel-logo update and a first
 * start with only legacy devices. Each test starts the app through SettingsDriver and drives it as
 * a user would, by clicking preferences, answering dialogs and pumping time. It then checks the
 * outcome in three places: the last dialog's message, the channels that
 * DianShiLegacyChannelManager reads back from storage for LEGACY, and the running DianShiClient's
 * channels, guide source and logo files. startScan and updateLogos hold the dialog steps that
 * several tests share, and tearDown stops DeviceStandIn after every test.
 */
package com.lanbera.android.dianshi.fragment;

import static com.lanbera.android.dianshi.fragment.SettingsDriver.change;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.click;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.Spinner;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.database.DianShiLegacyChannelManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.hdhr.DeviceStandIn;

/** Legacy channel scan and channel logo update, from the settings screen and at first start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LegacyScanAndLogoTest {

    /**
     * Device identifier whose saved channels saved() reads back, and one of the two devices picked
     * in the device preference.
     */
    private static final String LEGACY = "131B2D4F";

    /**
     * Runs after each test, even when an assertion failed, so a test that dies mid-scan still
     * stops DeviceStandIn.
     */
    @After
    public void tearDown() {
        DeviceStandIn.stop();
    }

    /** Device list → first (only) legacy device → setup dialog → "Start". */
    private static void startScan() throws Exception {
        // Picks item 0 of the device list, then requires answer to succeed with the "Start" button
        // within 5000 ms.
        shadowOf(AppDriver.dialog()).clickOnItem(0);
        assertTrue(AppDriver.answer(null, 5000, "Start"));
        // The condition never holds, so this pumps the full 100 ms and lets the scan run before
        // callers look at its result.
        AppDriver.pumpUntil(() -> false, 100);
    }

    private static List<?> saved() {
        // A new manager loaded from storage, so the list shows what the scan saved rather than
        // what the running screen holds.
        DianShiLegacyChannelManager cm = new DianShiLegacyChannelManager(RuntimeEnvironment.getApplication());
        cm.load();
        return cm.getChannelsForIdentifier(LEGACY);
    }

    @Test
    public void scanSavesTheChannelsWhichThenJoinTheGrid() throws Exception {
        ActivityController<ActivitySetting> settings = SettingsDriver.start();
        ActivitySetting a = settings.get();
        click(a, "preference_channel_scan");
        // The phone turns while the scan's setup shows: the setup stays and starts the scan.
        shadowOf(AppDriver.dialog()).clickOnItem(0);
        // Copies the landscape 1280x720 configuration from @Config and swaps it to portrait
        // 720x1280, then hands it to the controller while the setup dialog is up; "Start" must
        // still be answerable afterwards.
        Configuration turned = new Configuration(a.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        turned.screenWidthDp = 720;
        turned.screenHeightDp = 1280;
        settings.configurationChange(turned);
        assertTrue(AppDriver.answer(null, 5000, "Start"));
        AppDriver.pumpUntil(() -> false, 100);
        // \d+ also matches "0 channels", so the next assertion separately requires at least one
        // saved channel.
        assertTrue(message().matches("Scan finished and \\d+ channels saved."));
        assertTrue(saved().size() > 0);
        // change returns whether the preference's listener kept the two-device set; only after it
        // accepts is the client's channel map checked for 20.1.
        assertTrue(change(a, "preference_device", new HashSet<String>(Arrays.asList("1040A2B7", LEGACY))));
        assertTrue(DianShiClient.getExistingInstance().Channels.containsKey("20.1"));
    }

    @Test
    public void abortedScanSavesNothing() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        click(a, "preference_channel_scan");
        startScan();
        assertTrue(AppDriver.click(AppDriver.dialog(), "Abort"));
        // After Abort, 2500 ms of pumping must leave no dialog up and no channel saved.
        AppDriver.pumpUntil(() -> false, 2500);
        assertEquals(null, AppDriver.dialog());
        assertEquals(0, saved().size());
    }

    @Test
    public void failedScanShowsTheFailureDialog() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        click(a, "preference_channel_scan");
        // The devices stop after the scan's preference is clicked but before the setup dialog is
        // answered, so the scan finds nothing and saves nothing.
        DeviceStandIn.stop();
        startScan();
        assertTrue(message().startsWith("No channel is found."));
        assertEquals(0, saved().size());
    }

    @Test
    public void allLegacyStartupScansThenUpdatesLogosThenOpensMainScreen() throws Exception {
        Activity startup = SettingsDriver.launch("/settings-legacy.txt");
        startScan();
        // The all-legacy startup has to scan and update logos before the main screen starts, hence
        // the 30000 ms limit.
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.started(startup, ActivityDianShi.class) != null, 30000));
        DianShiClient client = DianShiClient.getExistingInstance();
        assertEquals(DianShiClient.GuideSourceType.InstaTV, client.GuideSource);
        assertTrue(client.Channels.containsKey("20.1"));
        // A non-null Logo name is not enough: getLogoFile must also find the saved file.
        String logo = client.ChannelPropertyManager.getProperty("44.1").Logo;
        assertNotNull(logo);
        assertNotNull(client.getLogoFile(logo));
    }

    private static void updateLogos(ActivitySetting a) throws Exception {
        // The guide source is switched to InstaTV first, and its listener must accept the change
        // before the update dialog is opened.
        assertTrue(change(a, "preference_guide_source", "InstaTV"));
        click(a, "preference_guide_update");
        AlertDialog d = AppDriver.dialog();
        ((Spinner) d.findViewById(com.lanbera.instatv.pro.R.id.match_first)).setSelection(11); // United States
        // Pressing "Update" starts the download; callers wait for the dialogs to close or for a
        // failure message.
        assertTrue(AppDriver.click(d, "Update"));
    }

    @Test
    public void logoUpdateSavesLogosOfMatchedChannels() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        updateLogos(a);
        DianShiClient client = DianShiClient.getExistingInstance();
        // Waits up to 20000 ms for the last dialog to close before reading the client's 2.1 logo.
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.dialog() == null, 20000));
        String logo = client.ChannelPropertyManager.getProperty("2.1").Logo;
        assertNotNull(logo);
        assertNotNull(client.getLogoFile(logo));
    }

    @Test
    public void logoServerFailureShowsTheFailureDialog() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        // try-with-resources closes the offline resource when the block ends, including when the
        // message assertion throws.
        try (AutoCloseable offline = AppDriver.offline()) {
            updateLogos(a);
            assertTrue(message().startsWith("Failed to update channel logos"));
        }
    }
}
