package com.lanbera.util;

import static org.junit.Assert.assertTrue;

import com.lanbera.android.dianshi.common.DianShiChannelLogoCountryInfo;
import com.lanbera.android.dianshi.common.KnownUSChannel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

/** The small desktop mains of the README, each printing what it computes. */
public class DesktopMainsTest {
    @Test
    public void mainsPrintDateCallSignsAndKnownNames() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Utils.main(new String[0]);
            KnownUSChannel.main(new String[0]);
            DianShiChannelLogoCountryInfo.main(new String[0]);
        } finally {
            System.setOut(out);
            Log.painfullySlowMode(false);
            Log.ShowDebug = false;
        }
        String s = printed.toString();
        // 20131118070000 in this machine's time zone, in milliseconds (1384758000000 in UTC)
        assertTrue(s.contains("value: " + new GregorianCalendar(2013, Calendar.NOVEMBER, 18, 7, 0).getTimeInMillis()));
        assertTrue(s.contains("\"KJLA\","));
        assertTrue(s.contains("CallSign: wned, Rest: hd, Name: HDWNED"));
    }
}
