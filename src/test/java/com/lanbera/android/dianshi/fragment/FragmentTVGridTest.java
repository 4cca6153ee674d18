/*
 * Plays channel 2.2 briefly so it gets a last-watched time, then stops it. A long press on its
 * tile opens the property dialog, where it is marked favourite, and the test checks that it is the
 * first tile on both the favourites and recent pages.
 */
package com.lanbera.android.dianshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.hdhr.DeviceStandIn;

/** Channel properties from the grid: favourite, last watched, and the Recent page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FragmentTVGridTest {

    @Test
    public void longPressEditsPropertiesAndPagesFollow() throws Exception {
        ActivityController<ActivityDianShi> controller = PlayDriver.start();
        ActivityDianShi a = controller.get();
        PlayDriver.tap(a, "2.2");
        a.findViewById(R.id.imageView_play).performClick();
        // Waits up to 2000 ms for the play fragment to close before the long press on the grid.
        AppDriver.pumpUntil(() -> PlayDriver.play(a) == null, 2000);

        PlayDriver.hold(a, "2.2");
        AlertDialog d = AppDriver.dialog();
        // The expected text is built from the stored timestamp and the app's own formatter, so it
        // does not depend on the clock or time zone.
        long watched = PlayDriver.client().ChannelPropertyManager.getProperty("2.2").Timestamp;
        assertTrue(PlayDriver.text(d).contains("2.2\nSource device\n1040A2B7\nLast watched\n"
                + Utils.getTimestampStringFromUTC(watched) + "\nFavorite"));
        ((CheckBox) d.findViewById(R.id.channel_property_favorite)).performClick();
        d.dismiss();

        for (String page : new String[] { DianShiClient.CATEGORY_FAVORITES, DianShiClient.CATEGORY_RECENT }) {
            PlayDriver.page(a, page);
            // The page name is the assertion message; index 0 is the first tile.
            assertEquals(page, 0, PlayDriver.tile(a, "2.2"));
        }
        controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }
}
