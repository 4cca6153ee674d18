package com.lanbera.android.dianshi.async_task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.hdhr.DeviceStandIn;
import standin.servers.StandInServers;

/** The guide download against the guide server stand-in, reached through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class HDHomeRunDownloadGuideRunnableTest {
    private static List<String> _hosts;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
        _hosts = DeviceStandIn.start();
    }

    @AfterClass
    public static void stopDevices() {
        DeviceStandIn.stop();
    }

    private JsonHDHomeRunGuideChannel[] download(HDHomeRunDevice device) throws Exception {
        AppDriver.reload();
        Method m = HDHomeRunDownloadGuideRunnable.class.getDeclaredMethod("downloadGuide", HDHomeRunDevice.class);
        m.setAccessible(true);
        return (JsonHDHomeRunGuideChannel[]) m.invoke(new HDHomeRunDownloadGuideRunnable(null, null, null), device);
    }

    private static String[] numbers(JsonHDHomeRunGuideChannel[] guide) {
        String[] n = new String[guide.length];
        for (int i = 0; i < guide.length; i++) {
            n[i] = guide[i].GuideNumber;
        }
        return n;
    }

    @Test
    public void oldFormatWithoutDeviceAuth() throws Exception {
        HDHomeRunDevice device = new HDHomeRunDevice(2, "131B2D4F", _hosts.get(2), false, false);
        JsonHDHomeRunGuideChannel[] guide = download(device);
        assertNull(device.AuthId);
        assertArrayEquals(new String[] { "20.1", "20.2", "26.1", "81.1" }, numbers(guide));
    }

    @Test
    public void unknownDeviceAuthGivesNoGuide() throws Exception {
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/discover.json", ex -> {
            byte[] b = "{\"DeviceID\":\"1040A2B7\",\"DeviceAuth\":\"expired\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        device.start();
        try {
            assertNull(download(new HDHomeRunDevice(0, "1040A2B7", "127.0.0.1:" + device.getAddress().getPort(), false, true)));
            assertEquals(0, DianShiClient.getExistingInstance().TotalDownloadRequest);
        } finally {
            device.stop(0);
        }
    }
}
