/*
 * Checks ActivityTest in two ways. Given a url extra, it must start its MediaPlayer on that url.
 * Without one, it must offer a list to pick from.
 */
package com.lanbera.android.dianshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.hdhr.DeviceStandIn;

/** The test player, started with an Intent. It is never stopped here: its onStop ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestPlayerTest {

    @Test
    public void playsTheUrlItIsGiven() throws Exception {
        ActivityTest a = PlayDriver.testPlayer(null);
        // _mediaPlayer is private, so it is read by reflection. Its shadow's state is then polled
        // for up to 5 s until it reaches STARTED.
        MediaPlayer mp = ReflectionHelpers.getField(a, "_mediaPlayer");
        assertTrue(AppDriver.pumpUntil(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED, 5000));
        // The first entry in PlayDriver.Opened must equal the url extra of the intent
        // PlayDriver.testPlayer started the activity with.
        assertEquals(a.getIntent().getStringExtra("url"), PlayDriver.Opened.get(0));
        DeviceStandIn.stop();
    }

    @Test
    public void withoutUrlOffersItsList() {
        // Built with no intent, so there is no url extra. The dialog must already be up right
        // after setup and list exactly 33 entries.
        Robolectric.buildActivity(ActivityTest.class).setup();
        AlertDialog d = AppDriver.dialog();
        assertEquals("Pick a Video", shadowOf(d).getTitle().toString());
        assertEquals(33, d.getListView().getAdapter().getCount());
    }
}
