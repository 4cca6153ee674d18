/*
 * Asserts on the TV input's three jobs, importing channels, tuning and playing, and filling the
 * guide, using TvHost's helpers. setUp installs a fresh host for every test. Most tests then
 * import channels through the setup activity before checking several things: provider rows, the
 * session's recorded callbacks, the latest toast, the count of named worker threads, or program
 * rows. The guide test inserts an outdated program row by hand and binds the service twice. This
 * shows that old rows are deleted and that a second download replaces overlapping programs without
 * duplicating start times.
 */
package com.lanbera.android.dianshi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.ITvInputSession;
import android.os.Looper;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.hdhr.DeviceStandIn;

/** The Android TV jobs as Live Channels calls them (see TvHost): import, tune and play, guide. */
@RunWith(RobolectricTestRunner.class)
public class TvInputServiceInstaTVTest {
    /**
     * Every channel row of this app's input.
     */
    private static final android.net.Uri CHANNELS = TvContract.buildChannelsUriForInput(TvHost.INPUT_ID);

    @Before
    public void setUp() throws Exception {
        TvHost.install();
    }

    private static Activity importChannels() throws Exception {
        return TvHost.setup("Import Channels", "Use all devices");
    }

    @Test
    public void importWritesChannelRowsAndReturnsOk() throws Exception {
        // Each row's internal provider data must parse back into a DianShiChannel whose number and
        // name equal the row's own columns.
        assertEquals(Activity.RESULT_OK, shadowOf(importChannels()).getResultCode());
        Cursor c = TvHost.query(CHANNELS, TvContract.Channels.COLUMN_DISPLAY_NUMBER, TvContract.Channels.COLUMN_DISPLAY_NAME,
                TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA);
        assertTrue(c.getCount() > 0);
        while (c.moveToNext()) {
            DianShiChannel ch = DianShiChannel.fromJsonString(c.getString(2));
            assertEquals(c.getString(0), ch.getChannelNumber());
            assertEquals(c.getString(1), ch.Name);
        }
        c.close();
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        // Answering only "Cancel" must give RESULT_CANCELED and leave the provider without rows.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(TvHost.setup("Cancel")).getResultCode());
        assertEquals(0, TvHost.count(CHANNELS));
    }

    @Test
    public void reimportReplacesRowsAndWritesPropertyLogo() throws Exception {
        importChannels();
        int n = TvHost.count(CHANNELS);
        long old = TvHost.channelId("2.1");
        DianShiClient client = DianShiClient.getExistingInstance();
        // The 3-byte logo is attached to 2.1 only after the first import, so the reimport's logo
        // of exactly 3 bytes proves it wrote the property's file.
        client.saveLogoFile("ktvu.png", new byte[] { 1, 2, 3 });
        client.ChannelPropertyManager.getProperty("2.1").Logo = "ktvu.png";
        assertEquals(Activity.RESULT_OK, shadowOf(TvHost.setup("Import Channels")).getResultCode());
        assertEquals(n, TvHost.count(CHANNELS));
        // Same row count but a larger id for 2.1: the rows were deleted and inserted again, not
        // updated.
        assertTrue(TvHost.channelId("2.1") > old);
        assertEquals(3, TvHost.logoSize(TvHost.channelId("2.1")));
    }

    @Test
    public void tunePlaysAndReportsTracks() throws Exception {
        importChannels();
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        List<String> events = new ArrayList<String>();
        ITvInputSession session = TvHost.openSession(service.get(), events);
        TvHost.tune(session, "2.1");
        assertTrue(events.toString(), AppDriver.pumpUntil(() -> events.contains("onVideoAvailable"), 15000));
        // Both reports must appear, the buffering one and onVideoAvailable; their order is not
        // checked.
        assertTrue(events.toString(), events.contains("onVideoUnavailable[" + android.media.tv.TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING + "]"));
        assertTrue(events.toString(), events.contains("track video-0 1920x1080") && events.contains("track audio-0 2ch 48000Hz"));
        assertEquals("In-App Purchase is required for full playback.", ShadowToast.getTextOfLatestToast());
        session.release();
        service.destroy();
    }

    @Test
    public void releaseRightAfterTuneEndsTheWorkerAndItsPlayRequest() throws Exception {
        importChannels();
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        // Counted before the session exists; after release the count must fall back to this value
        // within 3000 ms.
        long workers = workerThreads();
        ITvInputSession session = TvHost.openSession(service.get(), new ArrayList<String>());
        // Tune without idling, then release at once, so the delayed play is still pending; the 1 s
        // idle then lets it come due.
        session.tune(TvContract.buildChannelUri(TvHost.channelId("2.1")), null);
        session.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppDriver.pumpUntil(() -> workerThreads() == workers, 3000));
        // The pending play must not have shown this toast once the session was released.
        assertNotEquals("Unexptected null or invalid surface.", ShadowToast.getTextOfLatestToast());
        service.destroy();
    }

    private static long workerThreads() {
        // Counts live threads of the whole JVM by exact name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TvInputSessionInstaTV Worker Handler Thread")).count();
    }

    @Test
    public void guideFillsProgramsRemovesOldOnesAndWritesLogos() throws Exception {
        importChannels();
        final long id = TvHost.channelId("2.1");
        long now = System.currentTimeMillis();
        ContentValues old = new ContentValues();
        old.put(TvContract.Programs.COLUMN_CHANNEL_ID, id);
        // A program from 20 h to 19 h ago; afterwards, a window from 24 h to 5 h ago must hold no
        // program for this channel.
        old.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, now - 20 * 3600000L);
        old.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, now - 19 * 3600000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TvContract.Programs.CONTENT_URI, old);
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        // Waits for more than one program and a stored logo for 2.1.
        assertTrue(AppDriver.pumpUntil(() -> TvHost.count(TvContract.buildProgramsUriForChannel(id)) > 1 && TvHost.logoSize(id) > 0, 20000));
        assertEquals(0, TvHost.count(TvContract.buildProgramsUriForChannel(id, now - 24 * 3600000L, now - 5 * 3600000L)));
        service.destroy();

        // Bound again, the service downloads again: its programs replace those they overlap, and one without a synopsis has none.
        assertTrue(AppDriver.pumpUntil(() -> !AppDriver.guideThread(false), 5000));
        // Taken once the previous guide thread has ended, so a higher count shows the rebound
        // service made a new download.
        int requests = DianShiClient.getExistingInstance().TotalDownloadRequest;
        service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        assertTrue(AppDriver.pumpUntil(() -> DianShiClient.getExistingInstance().TotalDownloadRequest > requests && AppDriver.guideThread(true), 20000));
        Cursor c = TvHost.query(TvContract.buildProgramsUriForChannel(id), TvContract.Programs.COLUMN_TITLE,
                TvContract.Programs.COLUMN_SHORT_DESCRIPTION, TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS);
        Set<Long> starts = new HashSet<Long>();
        int lateTalk = 0;
        while (c.moveToNext()) {
            // Set.add returns false for a start time already seen, failing with that time.
            assertTrue("two rows start at " + c.getLong(2), starts.add(c.getLong(2)));
            // Every "Late Talk" row must have a null short description, and at least one must
            // exist.
            if (c.getString(0).equals("Late Talk")) {
                lateTalk++;
                assertNull(c.getString(1));
            }
        }
        c.close();
        assertTrue(lateTalk > 0);
        service.destroy();
    }

    @Test
    public void noEnabledDeviceGivesToastAndNoSession() throws Exception {
        importChannels();
        // Devices stop after the import, so creating a session finds no device.
        DeviceStandIn.stop();
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        assertNull(TvHost.openSession(service.get(), new ArrayList<String>()));
        assertEquals("Unable to find any HDHomeRun device. Please check network.", ShadowToast.getTextOfLatestToast());
        service.destroy();
    }

    @Test
    public void channelNotInProviderIsNotTuned() throws Exception {
        importChannels();
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        // Id 9999 is not among the imported rows. onCreateSession is called directly, without the
        // binder, and onTune must return false.
        assertFalse(service.get().onCreateSession(TvHost.INPUT_ID).onTune(TvContract.buildChannelUri(9999)));
        service.destroy();
    }
}
