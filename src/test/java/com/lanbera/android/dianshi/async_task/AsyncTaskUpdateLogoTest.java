package com.lanbera.android.dianshi.async_task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.util.NetUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.servers.StandInServers;

/** The logo request and response round trip against the logo server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskUpdateLogoTest {

    @Test
    public void knownChannelsGetTheirLogo() throws Exception {
        StandInServers.start();
        AppDriver.forgetClient();
        DianShiClient client = DianShiClient.getInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AsyncTaskUpdateLogo task = new AsyncTaskUpdateLogo(activity, Arrays.asList(
                new DianShiChannel("KTVU-HD", -1, -1, 2, 1, "virtual"),
                new DianShiChannel("Movies!", -1, -1, 2, 2, "virtual")), "us,ca");
        task.execute();
        assertTrue(AppDriver.pumpUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 30000));
        assertTrue(task.get());

        String logo = client.ChannelPropertyManager.getProperty("2.1").Logo;
        assertEquals("us-fox.png", logo);
        assertArrayEquals(NetUtils.getHttpByteArray("http://service.example/logo/" + logo), client.getLogoFile(logo));
        assertNull(client.ChannelPropertyManager.getProperty("2.2").Logo);
    }
}
