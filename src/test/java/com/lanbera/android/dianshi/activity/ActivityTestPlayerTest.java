package com.lanbera.android.dianshi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.instatv.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.hdhr.DeviceStandIn;

/** The test player, started with an Intent. It is never stopped here: its onStop ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTestPlayerTest {

    @Test
    public void playsTheUrlItIsGiven() throws Exception {
        String url = "http://" + DeviceStandIn.start().get(0) + "/auto/v2.1";
        PlayDriver.host();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTest.class).putExtra("url", url);
        ActivityTest a = Robolectric.buildActivity(ActivityTest.class, intent).setup().get();
        PlayDriver.surface(a.findViewById(R.id.activity_test_video_view));
        MediaPlayer mp = ReflectionHelpers.getField(a, "_mediaPlayer");
        assertTrue(AppDriver.pumpUntil(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED, 5000));
        assertEquals(url, PlayDriver.Opened.get(0));
        DeviceStandIn.stop();
    }

    @Test
    public void withoutUrlOffersItsList() {
        Robolectric.buildActivity(ActivityTest.class).setup();
        AlertDialog d = AppDriver.dialog();
        assertEquals("Pick a Video", shadowOf(d).getTitle().toString());
        assertEquals(33, d.getListView().getAdapter().getCount());
    }
}
