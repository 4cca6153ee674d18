/*
 * Starts the app through PlayDriver.start, whose client must use the HDHomeRun guide source. It
 * then checks the guide's path from download to the grid tiles and the play overlay, its fresh
 * download after an out-of-sync guide, and the grid's state when the network is cut. The
 * controller kept in _controller is torn down after each test along with the devices. Every test
 * must call start, or tearDown meets a null controller.
 */
package com.lanbera.android.dianshi.async_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.lanbera.android.dianshi.fragment.FragmentPlay;
import com.lanbera.instatv.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.hdhr.DeviceStandIn;
import standin.servers.Png;
import standin.servers.StandInServers;

/** The HDHomeRun guide on the main screen: download, tiles, play overlay, reload and failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GuideOnMainScreenTest {
    private ActivityController<ActivityDianShi> _controller;

    @After
    public void tearDown() {
        _controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }

    private ActivityDianShi start() throws Exception {
        _controller = PlayDriver.start();
        assertEquals(DianShiClient.GuideSourceType.HDHomeRun, PlayDriver.client().GuideSource);
        return _controller.get();
    }

    /**
     * Guide data has reached the tiles once any on-screen text begins with "Next: ". The tests use
     * this as their sign that the guide is shown.
     */
    private static boolean guideOnTiles(ActivityDianShi a) {
        return AppDriver.texts(a).stream().anyMatch(t -> t.startsWith("Next: "));
    }

    @Test
    public void guideReachesTilesAndPlayOverlay() throws Exception {
        ActivityDianShi a = start();
        assertTrue(AppDriver.pumpUntil(() -> guideOnTiles(a), 15000));
        // One download a device: HDHR4 and HDTC by DeviceAuth (https), the HDHR3, which has none, by DeviceID (http)
        assertEquals(3, PlayDriver.client().TotalDownloadRequest);
        // A download that counted requests must also have counted bytes. The first tile's progress
        // view must hold a ShapeDrawable once the guide is there.
        assertTrue(PlayDriver.client().TotalDownloadSize > 0);
        ImageView pie = (ImageView) PlayDriver.grid(a).getChildAt(0).findViewById(R.id.item_channel_2_current_program_progress);
        assertTrue(pie.getDrawable() instanceof ShapeDrawable);

        // The first tile drawn by its logo (no guide yet), then recycled with its guide: the program image fills the body.
        GridView grid = PlayDriver.grid(a);
        DianShiChannel first = (DianShiChannel) grid.getItemAtPosition(0);
        JsonHDHomeRunGuideChannel firstGuide = first.getGuide();
        // Gives the first channel a logo file and clears its guide by reflection. getView with no
        // convertView therefore draws the tile the way it looks before a guide arrives.
        PlayDriver.client().saveLogoFile("first.png", Png.shape("first.png", 32));
        PlayDriver.client().ChannelPropertyManager.getProperty(first.getChannelNumber()).Logo = "first.png";
        ReflectionHelpers.setField(first, "_guide", null);
        View tile = grid.getAdapter().getView(0, null, grid);
        // Restoring the guide and passing the same tile back as convertView runs the recycled
        // path. The program image must then fill the body at MATCH_PARENT height.
        first.setGuide(firstGuide);
        tile = grid.getAdapter().getView(0, tile, grid);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tile.findViewById(R.id.item_channel_2_current_program_image).getLayoutParams().height);

        // Tapping 2.1 opens playback. The overlay's title and next lines must match the playing
        // channel's guide, with the next line prefixed by "Next: ".
        FragmentPlay play = PlayDriver.tap(a, "2.1");
        JsonHDHomeRunGuideChannel guide = play.getSession().Channel.getGuide();
        TextView title = (TextView) play.getView().findViewById(R.id.fragment_overlay_guide_current_program_title);
        TextView next = (TextView) play.getView().findViewById(R.id.fragment_overlay_guide_next_program_title);
        assertTrue(title.isShown());
        assertEquals(guide.CurrentProgram.getFriendlyTitle(), title.getText().toString());
        assertEquals("Next: " + guide.NextProgram.getFriendlyTitle(), next.getText().toString());
    }

    @Test
    public void outOfSyncGuideIsDownloadedAgain() throws Exception {
        ActivityDianShi a = start();
        assertTrue(AppDriver.pumpUntil(() -> guideOnTiles(a), 15000));
        int requests = PlayDriver.client().TotalDownloadRequest;
        DianShiChannel channel = PlayDriver.client().Channels.get("2.1");
        JsonHDHomeRunGuideChannel stale = channel.getGuide();
        // As after an old download: the guide ends with the program before the current one.
        int current = Arrays.asList(stale.Guide).indexOf(stale.CurrentProgram);
        // For example, if CurrentProgram sits at index 5, Guide keeps indices 0 to 4 and
        // CurrentProgram becomes Guide[4]. current must be at least 1 for Guide[current - 1] to
        // exist.
        stale.Guide = Arrays.copyOf(stale.Guide, current);
        stale.CurrentProgram = stale.Guide[current - 1];
        channel.setGuide(stale);
        // Away from the app for a moment and back: the guide thread makes a pass at once.
        _controller.pause();
        AppDriver.pumpUntil(() -> false, 1500);
        _controller.resume();
        // The guide object is compared by identity, so this passes once any new guide is set on
        // the channel. The request count must have grown as well.
        assertTrue(AppDriver.pumpUntil(() -> channel.getGuide() != stale, 15000));
        assertTrue(PlayDriver.client().TotalDownloadRequest > requests);
        assertNotNull(channel.getGuide().CurrentProgram);
    }

    @Test
    public void failedDownloadLeavesTilesWithoutGuide() throws Exception {
        // StandInServers.start runs before AppDriver.offline. The offline handle's close runs when
        // the try block exits, even if an assertion fails.
        StandInServers.start();
        try (AutoCloseable offline = AppDriver.offline()) {
            ActivityDianShi a = start();
            // There is no sign to poll for, so this waits a fixed 3 s. After it, no tile may show
            // guide text and no download may have been counted.
            AppDriver.pumpUntil(() -> false, 3000);
            assertFalse(guideOnTiles(a));
            assertEquals(0, PlayDriver.client().TotalDownloadRequest);
            assertTrue(AppDriver.guideThread(false));
        }
    }
}
