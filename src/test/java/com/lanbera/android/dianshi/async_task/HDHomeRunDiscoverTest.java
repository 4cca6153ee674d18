/*
 * Tests device discovery and tuner use against DeviceStandIn. DianShiUtils.discoverDevice must
 * build three devices from the default set. findIdleTuner must skip tuners that have an open
 * stream. AsyncTaskHDHomeRunDiscover must read a lineup that contains odd entries. DeviceStandIn
 * is stopped after each test.
 */
package com.lanbera.android.dianshi.async_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.hdhr.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HDHomeRunDiscoverTest {

    @After
    public void tearDown() {
        DeviceStandIn.stop();
    }

    @Test
    public void discoverDeviceBuildsDevicesAndMarksLegacy() throws Exception {
        // Devices are checked by list position. The legacy device at index 2 must have the third
        // host start returned as its IP and 2 as its Index.
        List<String> hosts = DeviceStandIn.start();
        List<HDHomeRunDevice> devices = DianShiUtils.discoverDevice();
        assertEquals(3, devices.size());
        HDHomeRunDevice transcoder = devices.get(1);
        HDHomeRunDevice legacy = devices.get(2);
        assertEquals("HDTC-2US", transcoder.HWModel);
        assertTrue(transcoder.HasTranscoder && transcoder.HasLineup);
        assertEquals(hosts.get(2), legacy.IP);
        assertEquals("HDHR3-US", legacy.HWModel);
        // The legacy device has neither lineup nor transcoder, yet it lists four channel maps in
        // this order.
        assertFalse(legacy.HasLineup || legacy.HasTranscoder);
        assertEquals(Arrays.asList("us-bcast", "us-cable", "us-hrc", "us-irc"), legacy.ChannelMap);
        assertEquals(2, legacy.Index);
        assertEquals(1, legacy.Tuners.get(1).Index);
        assertEquals(2, legacy.Tuners.size());
    }

    @Test
    public void findIdleTunerSkipsBusyTuner() throws Exception {
        DeviceStandIn.start();
        HDHomeRunDevice device = DianShiUtils.discoverDevice().get(0);
        // With one stream open, tuner 0's Target is no longer "none" and tuner 1 is returned as
        // idle. With two open, no tuner is idle. Both connections are disconnected at the end.
        HttpURLConnection first = watch(device);
        assertEquals(1, device.findIdleTuner().Index);
        assertFalse(device.Tuners.get(0).Target.equals("none"));
        HttpURLConnection second = watch(device);
        assertNull(device.findIdleTuner());
        first.disconnect();
        second.disconnect();
    }

    private static HttpURLConnection watch(HDHomeRunDevice device) throws Exception {
        // Reading the response code sends the request. The connection is returned still open so
        // the caller decides when the stream ends.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + device.IP + "/auto/v2.1").openConnection();
        assertEquals(200, c.getResponseCode());
        return c;
    }

    @Test
    public void discoverTaskReadsLineup() throws Exception {
        DeviceStandIn.start("odd-lineup.txt");
        // The client is created first and its return value is unused. doInBackground is then
        // called directly on this thread, with a null constructor argument, instead of through
        // execute.
        DianShiClient.getInstance(RuntimeEnvironment.getApplication());
        HDHomeRunDevice device = new AsyncTaskHDHomeRunDiscover(null).doInBackground().get(0);
        assertEquals("T2RkQXV0aA", device.AuthId);
        assertTrue(device.ChannelMap.isEmpty()); // its features have no channel map line
        DianShiChannel channel = device.Channels.get("5.1");
        assertTrue(channel.Favorite);
        assertEquals("http://" + device.IP + "/auto/v5.1", channel.URL);
        // "x.1" does not parse: the channel stays, without a number, with its lineup URL
        DianShiChannel odd = device.Channels.get(null);
        assertEquals("Odd Number", odd.Name);
        assertFalse(odd.Favorite);
        assertEquals("http://" + device.IP + "/auto/vx.1", odd.URL);
    }
}
