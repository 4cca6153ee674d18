/*
 * Stands in for an Android TV host inside Robolectric and replays what Live Channels does with
 * this app's TV input. install registers the TV provider and TV input manager, so it must run
 * before every other helper; those helpers read or write through that provider. setup starts
 * ActivityStartup as a setup activity called by Live Channels. openSession binds
 * TvInputServiceInstaTV and creates a session through a proxy callback that records its reports as
 * strings, and tune moves the main-looper clock past the delayed play. query, count, channelId and
 * logoSize read the provider back. run prints each stage instead of asserting, and
 * TvInputServiceInstaTVTest reuses these helpers for its assertions.
 */
package com.lanbera.android.dianshi.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.tv.ITvInputManager;
import android.media.tv.ITvInputService;
import android.media.tv.ITvInputSession;
import android.media.tv.ITvInputSessionCallback;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.os.Binder;
import android.os.Looper;
import android.view.Surface;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.activity.ActivityStartup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.hdhr.DeviceStandIn;
import standin.tv.TvInputManagerStandIn;
import standin.tv.TvProviderStandIn;

/**
 * Android TV host example (not a test: surefire's default includes skip it): mvn -B -o -q test -Dtest=TvHost
 * Plays Live Channels' part: starts ActivityStartup as the setup activity of this app's TV input and
 * imports the channels, then binds TvInputServiceInstaTV, creates a session, sets a surface and
 * tunes a channel. Prints what the TV provider holds and what the session reported.
 */
@RunWith(RobolectricTestRunner.class)
public class TvHost {
    /**
     * Input id of package name and service class; channel URIs are built for it and createSession
     * is given it.
     */
    public static final String INPUT_ID = "com.lanbera.instatv.pro/" + TvInputServiceInstaTV.class.getName();

    /** The host's side: devices and internet stand-ins, the TV provider and the TV input manager. */
    public static void install() throws Exception {
        AppDriver.standIns("devices.txt");
        AppDriver.grantPermissions();
        Application app = RuntimeEnvironment.getApplication();
        // Registered under TvContract.AUTHORITY, so content-resolver calls on TvContract URIs,
        // from the app and from these helpers, reach TvProviderStandIn.
        Robolectric.buildContentProvider(TvProviderStandIn.class).create(TvContract.AUTHORITY);
        // The TV_INPUT_SERVICE binder the app gets back is TvInputManagerStandIn's.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class, TvInputManagerStandIn.create(app));
    }

    /** Starts the setup activity as Live Channels does, answers its dialogs with these buttons, waits until it finishes. */
    public static Activity setup(final String... answers) throws Exception {
        ActivityController<ActivityStartup> c = Robolectric.buildActivity(ActivityStartup.class);
        // Set before setup(), which runs onCreate, so the activity already has a calling activity
        // when it starts, as when Live Channels starts it for a result.
        shadowOf(c.get()).setCallingActivity(new ComponentName("com.google.android.tv", "com.android.tv.MainActivity"));
        final Activity a = c.setup().get();
        // Presses the given buttons as their dialogs come, until the activity is finishing or
        // 30000 ms pass. The return value is ignored, so setup returns either way.
        AppDriver.answer(a::isFinishing, 30000, answers);
        return a;
    }

    /** Binds the service and creates a session as the host does; the session's reports go to events. */
    public static ITvInputSession openSession(TvInputService service, final List<String> events) throws Exception {
        // One-element array so the callback lambda can store the session it is handed.
        final ITvInputSession[] session = new ITvInputSession[1];
        // The proxy answers every callback method with null. asBinder is not recorded.
        // onSessionCreated keeps the session, and any other method is logged by name with its
        // arguments, e.g. "onVideoUnavailable[n]".
        ITvInputSessionCallback cb = (ITvInputSessionCallback) Proxy.newProxyInstance(ITvInputSessionCallback.class.getClassLoader(),
                new Class<?>[] { ITvInputSessionCallback.class }, (proxy, m, args) -> {
            if (m.getName().equals("onSessionCreated")) {
                session[0] = (ITvInputSession) args[0];
            } else if (m.getName().equals("onTracksChanged")) {
                for (Object o : (List<?>) args[0]) {
                    TvTrackInfo t = (TvTrackInfo) o;
                    // A video track logs as "track video-0 1920x1080". Any other type is formatted
                    // as audio, e.g. "track audio-0 2ch 48000Hz".
                    events.add("track " + t.getId() + (t.getType() == TvTrackInfo.TYPE_VIDEO ? " " + t.getVideoWidth() + "x" + t.getVideoHeight()
                            : " " + t.getAudioChannelCount() + "ch " + t.getAudioSampleRate() + "Hz"));
                }
            } else if (!m.getName().equals("asBinder")) {
                events.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            }
            return null;
        });
        // Goes through the binder that onBind returns, as a remote host would, with "tv-host" as
        // the session id.
        ITvInputService.Stub.asInterface(service.onBind(new Intent(TvInputService.SERVICE_INTERFACE)))
                .createSession(null, cb, INPUT_ID, "tv-host", null);
        // Idling the main looper runs the queued creation, so onSessionCreated has filled
        // session[0] before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null when the service creates no session, e.g. with no device reachable; callers
        // then get null and no surface is set.
        if (session[0] != null) {
            // Gives the session a 1920x1080 overlay frame and a surface before any tune, in the
            // same order as the host.
            session[0].createOverlayView(new Binder(), new Rect(0, 0, 1920, 1080));
            session[0].setSurface(new Surface(new SurfaceTexture(0)));
        }
        return session[0];
    }

    /** Tunes the session to a channel number; the service plays 800 ms later, so the clock moves on 1 s. */
    public static void tune(ITvInputSession session, String number) throws Exception {
        session.tune(TvContract.buildChannelUri(channelId(number)), null);
        // Reports such as onVideoAvailable may come later; callers pump until the one they need
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static Cursor query(android.net.Uri uri, String... projection) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, null, null, null);
    }

    public static int count(android.net.Uri uri) {
        // Projects only _id, so just the row count is read.
        Cursor c = query(uri, "_id");
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The channel row id for a display number, or -1. */
    public static long channelId(String number) {
        Cursor c = query(TvContract.buildChannelsUriForInput(INPUT_ID), TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER);
        // Scans every row; if the display number appears twice, the last row's id wins, and -1
        // stays when none matches.
        long id = -1;
        while (c.moveToNext()) {
            id = number.equals(c.getString(1)) ? c.getLong(0) : id;
        }
        c.close();
        return id;
    }

    public static int logoSize(long channelId) {
        // Any failure, including a channel with no stored logo, yields 0; the stream is closed by
        // try-with-resources.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(TvContract.buildChannelLogoUri(channelId))) {
            return in.readAllBytes().length;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void printProvider() {
        // For each channel it also queries that channel's programs. Printed: row id, number padded
        // to 5, name to 11, logo bytes, program count, the first title if any, and on the next
        // line the internal provider data.
        Cursor c = query(TvContract.buildChannelsUriForInput(INPUT_ID), TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER,
                TvContract.Channels.COLUMN_DISPLAY_NAME, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA);
        System.out.println("TV provider: " + c.getCount() + " channels of input " + INPUT_ID);
        while (c.moveToNext()) {
            Cursor p = query(TvContract.buildProgramsUriForChannel(c.getLong(0)), TvContract.Programs.COLUMN_TITLE);
            System.out.println(String.format("  #%d %-5s %-11s logo %3d bytes, %2d programs%s%n      %s", c.getLong(0), c.getString(1), c.getString(2),
                    logoSize(c.getLong(0)), p.getCount(), p.moveToFirst() ? " (first: " + p.getString(0) + ")" : "", c.getString(3)));
            p.close();
        }
        c.close();
    }

    @Test
    public void run() throws Exception {
        install();
        System.out.println("Live Channels starts the setup activity and clicks \"Import Channels\"");
        // First answer for the import prompt, second for the device choice.
        Activity setup = setup("Import Channels", "Use all devices");
        System.out.println("Setup activity result: " + (shadowOf(setup).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        printProvider();

        System.out.println("Live Channels binds the TV input service, creates a session, sets a surface, tunes 2.1");
        // create() runs onCreate only; binding happens in openSession through onBind.
        ServiceController<TvInputServiceInstaTV> service = Robolectric.buildService(TvInputServiceInstaTV.class).create();
        List<String> events = new ArrayList<String>();
        ITvInputSession session = openSession(service.get(), events);
        tune(session, "2.1");
        AppDriver.pumpUntil(() -> events.contains("onVideoAvailable"), 15000);
        System.out.println("Session reported: " + events);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Cleared so the second print holds only what the 4.1 tune reported.
        events.clear();
        System.out.println("Live Channels tunes 4.1 (the 2.1 stream stops first)");
        tune(session, "4.1");
        AppDriver.pumpUntil(() -> events.contains("onVideoAvailable"), 15000);
        System.out.println("Session reported: " + events);

        System.out.println("Guide download for Live Channels (service thread), waiting for the last channel's programs");
        Cursor rows = query(TvContract.buildChannelsUriForInput(INPUT_ID), TvContract.Channels._ID);
        // With no channel rows, last is -1 and the wait below runs out its 20000 ms.
        final long last = rows.moveToLast() ? rows.getLong(0) : -1;
        rows.close();
        AppDriver.pumpUntil(() -> count(TvContract.buildProgramsUriForChannel(last)) > 0, 20000);
        printProvider();
        // Release the session, destroy the service, let the main looper finish what that queued,
        // then stop the devices.
        session.release();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceStandIn.stop();
    }
}
