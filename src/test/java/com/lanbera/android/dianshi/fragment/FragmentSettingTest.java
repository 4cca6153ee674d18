/*
 * Opens ActivitySetting through SettingsDriver, changes preferences with its change, click, press
 * and message helpers, and checks the live DianShiClient and, through AppDriver.reload, what was
 * saved. The tests cover guide source, decoder, deinterlace, transcoder, verbose log and device
 * choices, the expiry shown in the version summary and enforced at launch, viewing and mailing
 * logs, and reset to defaults. They also cover the change-log dialog and the purchase and restore
 * flows on both distribution paths. BuildConfig fields are static and shared, so tests that change
 * them restore them in finally.
 */
package com.lanbera.android.dianshi.fragment;

import static com.lanbera.android.dianshi.fragment.SettingsDriver.change;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.click;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.message;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.pref;
import static com.lanbera.android.dianshi.fragment.SettingsDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.device.iap.PurchasingService;
import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiClient.GuideSourceType;
import com.lanbera.android.dianshi.core.DianShiClient.VideoDecoderType;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.dialog.DialogChanges;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

import standin.billing.PlayBilling;
import standin.hdhr.DeviceStandIn;
import standin.servers.MakerServices;

/** The settings screen's preferences, through FragmentSetting in ActivitySetting, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FragmentSettingTest {

    @After
    public void tearDown() {
        DeviceStandIn.stop();
    }

    @Test
    public void preferencesShowSaveAndSurviveRestart() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        DianShiClient client = DianShiClient.getExistingInstance();
        // Starting state: the guide source summary, guide update disabled, the decoder summary
        // matching the client, and transcode enabled.
        assertTrue(pref(a, "preference_guide_source").getSummary().toString().startsWith("HDHomeRun (requests: "));
        assertFalse(pref(a, "preference_guide_update").isEnabled());
        assertEquals(client.VideoDecoderString, pref(a, "preference_decoder").getSummary());
        assertTrue(pref(a, "preference_transcode").isEnabled());

        // Switching the guide source marks the app for restart and enables guide update.
        assertTrue(change(a, "preference_guide_source", "InstaTV"));
        assertTrue(client.RestartApp);
        assertTrue(pref(a, "preference_guide_update").isEnabled());
        assertTrue(change(a, "preference_decoder", DianShiClient.DECODER_TYPE_HARDWARE_TYPE_A));
        // With decoder type A, the deinterlace option shows disabled, yet setting it is still
        // accepted and saved.
        assertFalse(pref(a, "preference_decoder_disable_deinterlace").isEnabled());
        assertTrue(change(a, "preference_decoder_disable_deinterlace", true));
        assertTrue(change(a, "preference_transcode", "Mobile"));
        // RestartApp is cleared, so the next check shows the verbose log change alone sets it
        // again.
        client.RestartApp = false;
        assertTrue(change(a, "preference_verbose_log", true));
        assertTrue(client.RestartApp && client.SettingChanged);
        // The next playback uses the decoder, a transcoding device the profile
        assertEquals(VideoDecoderType.Hardware_A, DianShiUtils.createDianShiSession(client,
                client.Channels.get("5.1"), client.ChannelPropertyManager).DecoderType);
        // The transcoder name goes on the URL as a lowercase value, so "u" with "Mobile" ends in
        // "=mobile".
        assertTrue(DianShiUtils.getUrlWithTranscoder("u", client.Transcoder).endsWith("=mobile"));
        // Saved as "<id> <id> " (ids joined by spaces, a trailing space): the next start enables both again
        assertTrue(change(a, "preference_device", new HashSet<String>(Arrays.asList("1040A2B7", "10A3C5E1"))));

        // The reloaded client has no devices until it is given the live client's. Resolving its
        // saved id list must then give the same enabled devices.
        DianShiClient saved = AppDriver.reload();
        saved.setAvailableDevice(client.AvailableDevices);
        assertEquals(client.EnabledDevices, saved.getUsableDevices(saved.EnabledDeviceIDs, false));
        assertEquals(GuideSourceType.InstaTV, saved.GuideSource);
        assertEquals(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_A, saved.VideoDecoderString);
        assertTrue(saved.DisableDeinterlace && saved.VerboseLog);
        assertEquals("Mobile", saved.Transcoder);
    }

    @Test
    public void enabledDevicesChangeTheChannelsButKeepOneUsableDevice() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        DianShiClient client = DianShiClient.getExistingInstance();
        // The legacy device has no channels before a scan: not a usable choice on its own
        assertFalse(change(a, "preference_device", new HashSet<String>(Arrays.asList("131B2D4F"))));
        // The rejected choice leaves both previously enabled devices in place.
        assertEquals("At least one HDHomeRun with channels must be selected.", message());
        assertEquals(2, client.EnabledDevices.size());

        // Keeping one device rebuilds Channels from its lineup alone and disables transcode. The
        // saved id list holds only that id once trimmed.
        assertTrue(change(a, "preference_device", new HashSet<String>(Arrays.asList("1040A2B7"))));
        assertTrue(client.Channels.containsKey("2.1"));
        assertFalse(client.Channels.containsKey("5.1"));
        assertFalse(pref(a, "preference_transcode").isEnabled());
        assertEquals("1040A2B7", AppDriver.reload().EnabledDeviceIDs.trim());
    }

    @Test
    public void versionSummaryShowsExpiryAndStartupEnforcesIt() throws Exception {
        // Times here are in seconds.
        long day = 24 * 3600;
        BuildConfig.ExpireDays = 30;
        try {
            // Built 31 days ago with a 30-day limit, the launch shows the expiry message and never
            // starts the main activity.
            BuildConfig.BuildTime = Utils.getCurrentUTCSecond() - 31 * day;
            Activity startup = AppDriver.launch();
            assertTrue(message().startsWith("Evaluation period has expired."));
            assertNull(AppDriver.started(startup, ActivityDianShi.class));
            press("Exit");

            // Adding 30 days less 60 s leaves one day and 60 s elapsed. That is 28 days and 23 h
            // 59 min left, and the summary shows 28, so it rounds down.
            BuildConfig.BuildTime += 30 * day - 60;
            ActivitySetting a = SettingsDriver.open();
            assertEquals("InstaTV Pro - Release - 1.0 - expires in 28 days", pref(a, "version").getSummary());
            click(a, "preference_purchase_pvr");
            assertEquals("Coming soon.", message());
            click(a, "preference_about_dolby");
            assertEquals("About Dolby Digital Plus", shadowOf(AppDriver.dialog()).getTitle());
        } finally {
            // Both shared build fields are put back for the tests that follow.
            BuildConfig.BuildTime = -1;
            BuildConfig.ExpireDays = -1;
        }
    }

    @Test
    public void logsCanBeViewedMailedAndResetToDefaults() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        Log.info("settings-log-marker");
        Log.debug("settings-debug-marker"); // Verbose Log is off
        // The viewer shows the info line but not the debug one.
        click(a, "open_log");
        Intent view = shadowOf(a).getNextStartedActivity();
        String shown = SettingsDriver.log(AppDriver.start(view));
        assertTrue(shown, shown.contains("settings-log-marker") && !shown.contains("settings-debug-marker"));
        click(a, "open_native_log");
        // The native log opens in the same viewer, told apart by the "type" extra.
        assertEquals("native", shadowOf(a).getNextStartedActivity().getStringExtra("type"));

        click(a, "email");
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail attachment is a zip whose first entry is the primary log.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream in = new ZipInputStream(a.getContentResolver().openInputStream(zip))) {
            assertTrue(in.getNextEntry().getName().endsWith("/log/primary.log.txt"));
        }

        // Setting a non-default decoder first shows that reset really returns to the software
        // decoder and clears the enabled device ids.
        assertTrue(change(a, "preference_decoder", DianShiClient.DECODER_TYPE_HARDWARE_TYPE_B));
        click(a, "reset");
        press("Reset & Exit");
        DianShiClient next = AppDriver.reload();
        assertEquals(DianShiClient.DECODER_TYPE_SOFTWARE, next.VideoDecoderString);
        assertNull(next.EnabledDeviceIDs);
    }

    private static DialogChanges webMessage(Activity a) throws Exception {
        // The condition is never true, so this pumps for 2000 ms and then looks the dialog up by
        // its fragment tag; null means none was shown.
        AppDriver.pumpUntil(() -> false, 2000);
        return (DialogChanges) a.getFragmentManager().findFragmentByTag("DialogChanges");
    }

    @Test
    public void changeLogIsShownAndAFailedFetchShowsNothing() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        click(a, "preference_changes");
        DialogChanges changes = webMessage(a);
        assertEquals("Change Log", changes.Title);
        assertTrue(changes.Content.startsWith("What's new"));
        assertTrue(changes.getDialog().isShowing());
        changes.dismiss();

        // A URL that cannot be fetched makes the decoder help show no dialog.
        DianShiClient.getExistingInstance().UrlDecoderHelp = "http://changelog.example/android/none.html";
        click(a, "preference_video_decoders");
        assertNull(webMessage(a));
    }

    @Test
    public void unpaidPurchaseFailsAndARestoreWithNoReceiptFails() throws Exception {
        ActivitySetting a = SettingsDriver.open();
        // With no entitlement granted, the purchase fails. A restore also finds none, and the
        // summary and premium flag stay unpaid.
        click(a, "preference_purchase_playback");
        assertEquals("The purchase was not completed.", message());
        press("OK");
        click(a, "preference_purchase_restore");
        assertEquals("No purchase found for this account.", message());
        assertEquals("No Feature Purchased", pref(a, "preference_purchase_playback").getSummary());
        assertFalse(DianShiClient.getExistingInstance().hasPremiumPurchase());
    }

    /** The store's answer is made paid by this test's own call to the stand-in. */
    private static void purchasePaid(String platform) throws Exception {
        // Opens settings, clears the recorded purchase queries and buys. It then checks the
        // summary and premium flag, and waits up to 10000 ms for a query carrying app, platform,
        // udid and sku.
        ActivitySetting a = SettingsDriver.open();
        MakerServices.PurchaseQueries.clear();
        click(a, "preference_purchase_playback");
        assertEquals("Feature purchased", pref(a, "preference_purchase_playback").getSummary());
        assertTrue(DianShiClient.getExistingInstance().hasPremiumPurchase());
        assertTrue(AppDriver.pumpUntil(() -> MakerServices.PurchaseQueries.size() > 0, 10000));
        assertTrue(MakerServices.PurchaseQueries.get(0).matches("app=InstaTV_Pro&platform=" + platform + "&udid=.+&sku=premium_all"));
    }

    @Test
    public void paidGooglePlayPurchaseIsSavedAndNotified() throws Exception {
        // Granted before the purchase and revoked in finally, so later tests see no purchase.
        PlayBilling.grantEntitlement(DianShiClient.SKU_ALL);
        try {
            purchasePaid("google");
        } finally {
            PlayBilling.revokeEntitlement(DianShiClient.SKU_ALL);
        }
    }

    @Test
    public void paidAmazonPurchaseIsSavedAndNotified() throws Exception {
        // Distribution switches the purchase path and the platform value in the query. Both it and
        // the entitlement are reset in finally.
        BuildConfig.Distribution = BuildConfig.DistributionType.Amazon;
        PurchasingService.grantEntitlement(DianShiClient.SKU_ALL);
        try {
            purchasePaid("amazon");
        } finally {
            BuildConfig.Distribution = BuildConfig.DistributionType.GooglePlay;
            PurchasingService.revokeEntitlement(DianShiClient.SKU_ALL);
        }
    }
}
