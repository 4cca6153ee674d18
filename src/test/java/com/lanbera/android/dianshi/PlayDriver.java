package com.lanbera.android.dianshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.activity.ActivityTest;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.fragment.FragmentPlay;
import com.lanbera.android.dianshi.fragment.FragmentTVGrid;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.hdhr.DeviceStandIn;

/**
 * Drives the main screen as a user does (tiles, keys, buttons) and plays the host's parts that
 * Robolectric leaves out: the window gives the playback view a surface, and the system
 * MediaPlayer plays what its URL serves (an HTTP error or no answer becomes a player error).
 */
public class PlayDriver {
    /** The URLs the host's MediaPlayer was given, in order. */
    public static final List<String> Opened = new CopyOnWriteArrayList<String>();

    /**
     * Stand-in devices and servers, the host's player, then launcher start with "Use all devices".
     * Channels given are those an earlier scan saved for their (legacy) device.
     */
    public static ActivityController<ActivityDianShi> start(DianShiChannel... scanned) throws Exception {
        AppDriver.standIns("devices.txt");
        if (scanned.length > 0) {
            // Saved under the first channel's source, so all channels given must share that
            // source.
            DianShiClient.getInstance(RuntimeEnvironment.getApplication()).LegacyChannelManager
                    .saveChannels(scanned[0].SourceIdentifier, Arrays.asList(scanned));
        }
        // The player's source provider must be in place before any playback starts.
        host();
        Intent main = AppDriver.toMain("Use all devices");
        // Robolectric only records the started intent, so the main screen is built from it here.
        return main == null ? null : Robolectric.buildActivity(ActivityDianShi.class, main).setup();
    }

    /** Two recordings in the Movies folder: News/evening.ts and late.ts. */
    public static void recordings() {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        new File(movies, "News").mkdirs();
        // 188 * 700 = 131600 bytes: 700 whole MPEG-TS packets of 188 bytes, all zero.
        Utils.writeByteArrayToFile(new File(movies, "News/evening.ts").getPath(), new byte[188 * 700]);
        Utils.writeByteArrayToFile(new File(movies, "late.ts").getPath(), new byte[188 * 700]);
    }

    /** The test player started with the url extra (null: channel 2.1 of the stand-in device); the window gives its view a surface. */
    public static ActivityTest testPlayer(String url) throws Exception {
        List<String> hosts = DeviceStandIn.start();
        host();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTest.class)
                .putExtra("url", url != null ? url : "http://" + hosts.get(0) + "/auto/v2.1");
        ActivityTest a = (ActivityTest) AppDriver.start(intent);
        // The view gets its surface only after the activity has been set up.
        surface(a.findViewById(R.id.activity_test_video_view));
        return a;
    }

    /** The host's MediaPlayer plays what a URL serves; an HTTP error or no answer is a player error. */
    public static void host() {
        // Cleared on every call, so Opened lists only this run's URLs.
        Opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Read by reflection from the data source's field named dataSource.
            String url = ReflectionHelpers.getField(source, "dataSource");
            Opened.add(url);
            // A duration of 3600000 ms, which is one hour, and no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 0);
            if (!serves(url)) {
                // The error is at offset 0, so playback fails as soon as it starts.
                info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
            }
            return info;
        });
    }

    private static boolean serves(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // These timeouts turn a URL that gives no answer into an error within about 5 seconds.
            c.setConnectTimeout(2000);
            c.setReadTimeout(3000);
            // Only status 200 with at least one byte of body counts. An empty body counts as not
            // served.
            boolean ok = c.getResponseCode() == 200 && c.getInputStream().read() >= 0;
            c.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    public static DianShiClient client() {
        return DianShiClient.getExistingInstance();
    }

    /** The grid of the page in front. */
    public static GridView grid(ActivityDianShi a) {
        // The pager's item index is a position in DianShiClient.Categories.
        String category = DianShiClient.Categories[((android.support.v4.view.ViewPager) a.findViewById(R.id.tv_pager)).getCurrentItem()];
        // The support library's private mActive field is read by reflection. A renamed field
        // breaks this lookup.
        List<Fragment> active = ReflectionHelpers.getField(a.getSupportFragmentManager(), "mActive");
        for (Fragment f : active) {
            if (f instanceof FragmentTVGrid && category.equals(f.getArguments().getString(FragmentTVGrid.CATEGORY))) {
                return (GridView) f.getView().findViewById(R.id.tv_gridView);
            }
        }
        return null;
    }

    /** Clicks the category's label above the pages. */
    public static void page(ActivityDianShi a, String category) {
        ViewGroup labels = (ViewGroup) a.findViewById(R.id.tv_category_container);
        // The labels are in the same order as Categories.
        labels.getChildAt(Arrays.asList(DianShiClient.Categories).indexOf(category)).performClick();
        for (int i = 0; i < 50; i++) { // the frames that draw the pager's page turn
            // Each pass moves the clock 20 ms, so 50 passes give 1 second. computeScroll then
            // moves the pager by the scroller's new position.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            a.findViewById(R.id.tv_pager).computeScroll();
        }
    }

    /** Position of the channel's tile on the page in front, or -1. */
    public static int tile(ActivityDianShi a, String number) {
        GridView g = grid(a);
        for (int i = 0; i < g.getCount(); i++) {
            // Every item must be a DianShiChannel. Numbers are compared as text, such as "2.1".
            if (number.equals(((DianShiChannel) g.getItemAtPosition(i)).getChannelNumber())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the channel's tile and returns the playback it opens. */
    public static FragmentPlay tap(ActivityDianShi a, String number) throws Exception {
        FragmentPlay before = play(a);
        GridView g = grid(a);
        int i = tile(a, number);
        // getChildAt takes an index among the visible children, so the tile must be on screen and
        // found.
        g.performItemClick(g.getChildAt(i - g.getFirstVisiblePosition()), i, i);
        // Waits up to 5000 ms for the playback.
        return next(a, before, 5000);
    }

    /** Waits for a playback other than before; the window then gives it a surface. Null if none comes in time. */
    public static FragmentPlay next(ActivityDianShi a, FragmentPlay before, long timeoutMs) throws Exception {
        // Compares references, so only a new fragment instance whose view exists ends the wait.
        if (!AppDriver.pumpUntil(() -> play(a) != before && play(a) != null && play(a).getView() != null, timeoutMs)) {
            return null;
        }
        FragmentPlay f = play(a);
        surface(f.getView().findViewById(R.id.livetv_playback_native_surface));
        return f;
    }

    public static void hold(ActivityDianShi a, String number) {
        GridView g = grid(a);
        int i = tile(a, number);
        // Calls the listener directly, without a press. The tile must be on screen.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(i - g.getFirstVisiblePosition()), i, i);
        // Runs whatever the long click posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static FragmentPlay play(ActivityDianShi a) {
        return (FragmentPlay) a.getSupportFragmentManager().findFragmentById(R.id.container_livetv);
    }

    /** The host's window: the view's surface is created and sized, as after its first layout. */
    public static void surface(View view) {
        final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() { // a texture's surface holds no native window under NATIVE graphics
                return true;
            }
        };
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Each callback registered on the view's own holder is handed the replacement holder,
        // created first and then sized to 1280x720.
        for (SurfaceHolder.Callback c : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        }
    }

    /** Waits until the loading indicator is gone (the stream plays). */
    public static boolean playing(ActivityDianShi a, long timeoutMs) throws Exception {
        return AppDriver.pumpUntil(() -> play(a) != null
                && !play(a).getView().findViewById(R.id.livetv_playback_progressbar_loading).isShown(), timeoutMs);
    }

    /** A key pressed and released, as the remote sends it. */
    public static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A dialog's texts, list rows included, once a frame has laid it out. */
    public static String text(AlertDialog d) {
        // Moving the clock 50 ms lets a frame lay the dialog out. Before that, texts finds no
        // visible rect and leaves views out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return String.join("\n", AppDriver.texts(d));
    }
}
