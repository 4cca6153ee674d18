/*
 * Exercises DianShiClient under Robolectric: how channels from enabled devices are merged by
 * channel number, and how the favorites, recent and settings categories follow the saved channel
 * properties. It also checks the order of channels that have no major number, and the crash-tag
 * file that the installed uncaught-exception handler leaves and the next start uploads. The tests
 * get the client from AppDriver.reload(), and one reloads again to show that a property was saved.
 */
package com.lanbera.android.dianshi.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.servers.MakerServices;
import standin.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class DianShiClientTest {
    private final Context _ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a device at the loopback address with one virtual channel per "major.minor" string.
     * Each channel's name is the device id plus the number, so the same number on two devices
     * still gives two separate channels. For example, device("A", "5.1") holds a channel named
     * "A5.1" with major 5 and minor 1. A string without a dot makes p[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static HDHomeRunDevice device(String id, String... numbers) {
        HDHomeRunDevice d = new HDHomeRunDevice(0, id, "127.0.0.1", false, true);
        List<DianShiChannel> channels = new ArrayList<DianShiChannel>();
        for (String n : numbers) {
            String[] p = n.split("\\.");
            channels.add(new DianShiChannel(id + n, -1, -1, Integer.parseInt(p[0]), Integer.parseInt(p[1]), "virtual"));
        }
        d.setChannel(channels);
        return d;
    }

    @Test
    public void enabledDevicesMergeChannelsByNumber() throws Exception {
        DianShiClient c = AppDriver.reload();
        HDHomeRunDevice a = device("A", "5.1", "7.1");
        HDHomeRunDevice b = device("B", "5.1", "9.1");
        c.setAvailableDevice(Arrays.asList(a, b));
        // Passing null selects every available device here. Channels is keyed by number, so 5.1,
        // 7.1 and 9.1 give three entries, and the 5.1 entry lists both devices in order.
        c.setEnabledDevices(c.getUsableDevices(null, false));
        assertEquals(3, c.Channels.size());
        assertEquals(Arrays.asList(a, b), c.Channels.get("5.1").Devices);

        // Enabling only B drops 7.1 and removes A from the 5.1 entry, and the category list shows
        // the same single device.
        c.setEnabledDevices(c.getUsableDevices("B", false));
        assertEquals(2, c.Channels.size());
        assertNull(c.Channels.get("7.1"));
        assertEquals(Arrays.asList(b), c.Channels.get("5.1").Devices);
        assertEquals(Arrays.asList(b), c.getChannels(DianShiClient.CATEGORY_ALL).get(0).Devices);
    }

    @Test
    public void categoriesFollowChannelProperties() throws Exception {
        DianShiClient c = AppDriver.reload();
        // Twenty-five numbers, from 2.1 through 26.1.
        String[] numbers = new String[25];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (i + 2) + ".1";
        }
        c.setAvailableDevice(Arrays.asList(device("A", numbers)));
        c.setEnabledDevices(c.getUsableDevices(null, false));
        DianShiChannelProperty fav = c.ChannelPropertyManager.getProperty("7.1");
        fav.Favorite = true;
        fav.AspectRatio = 2;
        c.ChannelPropertyManager.updateChannelProperty(fav);
        // Timestamps rise with the index, so 26.1 (1024) is the most recent and 25.1 (1023) comes
        // next; the recent category returns 20 of the 25. The loop fetches 7.1's property again,
        // and that copy must keep the Favorite flag set above.
        for (int i = 0; i < numbers.length; i++) {
            DianShiChannelProperty p = c.ChannelPropertyManager.getProperty(numbers[i]);
            p.Timestamp = 1000 + i;
            c.ChannelPropertyManager.updateChannelProperty(p);
        }

        List<DianShiChannel> favorites = c.getChannels(DianShiClient.CATEGORY_FAVORITES);
        assertEquals(1, favorites.size());
        assertEquals("7.1", favorites.get(0).getChannelNumber());
        List<DianShiChannel> recent = c.getChannels(DianShiClient.CATEGORY_RECENT);
        assertEquals(20, recent.size());
        assertEquals("26.1", recent.get(0).getChannelNumber());
        assertEquals("25.1", recent.get(1).getChannelNumber());

        assertTrue(c.getChannelAdapterForCategory(DianShiClient.CATEGORY_SETTINGS, _ctx).getItem(0).Special);
        // A fresh reload still reads 7.1's aspect ratio, so updateChannelProperty saves beyond the
        // current client instance.
        assertEquals(2, AppDriver.reload().ChannelPropertyManager.getProperty("7.1").AspectRatio);
    }

    @Test
    public void channelsWithoutMajorNumberSortByMinorInEitherOrder() {
        // Both channels have major -1, so the comparator has to decide by minor number. Sorting
        // both starting orders shows the result does not depend on the input order.
        DianShiChannel one = new DianShiChannel("one", 33, 1, -1, 1, "8vsb");
        DianShiChannel two = new DianShiChannel("two", 34, 1, -1, 2, "8vsb");
        for (List<DianShiChannel> list : Arrays.asList(Arrays.asList(one, two), Arrays.asList(two, one))) {
            List<DianShiChannel> sorted = new ArrayList<DianShiChannel>(list);
            sorted.sort(DianShiChannel.COMPARATOR);
            assertEquals(Arrays.asList(one, two), sorted);
        }
    }

    @Test
    public void crashTagUploadsLogOnNextStart() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<Throwable>();
        // The recorder is installed before reload, so the handler added during startup chains to
        // it and the crash lands in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        DianShiClient c = AppDriver.reload();
        String tag = c.getRunTimeInfo().getCrashTagFileFullName();
        // The handler getInstance installed leaves the tag, then hands the crash on to the one before it.
        RuntimeException crash = new RuntimeException();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The default handler is JVM-wide, so it is restored at once and later tests are not
        // routed through it.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(new File(tag).exists());
        assertEquals(Arrays.asList(crash), passedOn);
        // With the upload server running and its record cleared, the next start finds the tag,
        // uploads to the upload path and deletes the tag. pumpUntil waits up to 5000 ms for the
        // deletion.
        StandInServers.start();
        MakerServices.Uploads.clear();
        AppDriver.reload();
        AppDriver.pumpUntil(() -> !new File(tag).exists(), 5000);
        assertEquals(1, MakerServices.Uploads.size());
        assertEquals("/cgi-bin/upload/", MakerServices.Uploads.get(0).Path);
        assertFalse(new File(tag).exists());
    }
}
