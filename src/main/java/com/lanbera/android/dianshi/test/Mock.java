/*
 * Builds fixed in-memory lists of DianShiChannel objects for test use. Both list builders start
 * from a new ArrayList and fill it only through addVCTChannel, which appends one channel per call,
 * so list order follows call order and no state is shared between calls.
 */
package com.lanbera.android.dianshi.test;

import com.lanbera.android.dianshi.core.DianShiChannel;

import java.util.ArrayList;
import java.util.List;

public class Mock {

    /**
     * The caller's list must be non-null and allow adds. Every channel gets 1 and "us-bcast" as
     * its third and sixth constructor arguments.
     */
    public static void addVCTChannel(List<DianShiChannel> channels, int rf_ch, int major, int minor, String name, String iconName) {
        DianShiChannel c = new DianShiChannel(name, rf_ch, 1, major, minor, "us-bcast");
        channels.add(c);
    }

    public static List<DianShiChannel> makeChannelList() {
        List<DianShiChannel> channels = new ArrayList<DianShiChannel>();
        // Each pass adds the same 17 channels in the same order, so the result holds 30 × 17 = 510
        // entries, with each channel repeated 30 times.
        for(int i = 0; i < 30; ++i) {
            addVCTChannel(channels, 14, 29, 1, "WUTV-HD", "a.png");

            addVCTChannel(channels, 20, 5, 1, "CBLT-DT", "cbc.png");
            addVCTChannel(channels, 32, 23, 1, "WNLO-HD", "cbs.png");
            addVCTChannel(channels, 33, 2, 1, "WGRZ-HD", "nbc.png");
            addVCTChannel(channels, 38, 7, 1, "WKBW-HD", null);
            addVCTChannel(channels, 40, 9, 1, "CFTO HD", "ctv.png");
            addVCTChannel(channels, 43, 17, 1, "WNED-HD", "pbs.png");
            addVCTChannel(channels, 44, 44, 1, "OMNI 1", "omni.png");

            addVCTChannel(channels, 7, 1, 123, "CKVR-HD", "a.png");
            addVCTChannel(channels, 58, 67, 1, "KCOP", "my_network_tv.png");

            addVCTChannel(channels, 14, 29, 2, "TCN", "tcn.png");
            addVCTChannel(channels, 24, 25, 1, "CBLFT-D", "cbc.png");

            addVCTChannel(channels, 33, 2, 2, "WGRZ-US", "nbc.png");
            addVCTChannel(channels, 33, 2, 3, "WGRZ-RT", "nbc.png");
            addVCTChannel(channels, 43, 17, 2, "WNED-SD", "pbs.png");
            addVCTChannel(channels, 43, 17, 3, "WNED-TH", null);

            addVCTChannel(channels, 1, 60, 1, "CHMI-HD", "city_tv.png");
        }
        return channels;
    }

    public static List<DianShiChannel> makeNumberedChannelList() {
        List<DianShiChannel> channels = new ArrayList<DianShiChannel>();
        for(int i = 0; i < 100; ++i) {
            // Gives major numbers 0 to 99, minor -1 and names CHANNEL0 to CHANNEL99, all with
            // rf_ch 1.
            addVCTChannel(channels, 1, i, -1, "CHANNEL" + i, null);
        }
        return channels;
    }


}
