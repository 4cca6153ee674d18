/*
 * Runs LogoTestDriver.main for country "us" over the sample folder named by the logo.test.folder
 * system property. Every log message is captured through Log.initWithLogger, and the test checks
 * the printed file total and the counts per name. The finally block restores logging and clears
 * the property, so other tests are unaffected.
 */
package com.lanbera.android.dianshi.driver;

import static org.junit.Assert.assertTrue;

import com.lanbera.util.Log;
import org.junit.Test;

public class LogoTestDriverTest {
    @Test
    public void countsSampleRequests() {
        StringBuilder out = new StringBuilder();
        System.setProperty("logo.test.folder", "samples/logo-requests");
        Log.initWithLogger((level, msg) -> out.append(msg).append('\n'), null, true);
        try {
            LogoTestDriver.main(new String[] {"us"});
        } finally {
            Log.initWithLogger(null, null, false);
            Log.painfullySlowMode(false);
            System.clearProperty("logo.test.folder");
        }
        String s = out.toString();
        assertTrue(s, s.contains("Found total: 3 files"));
        assertTrue(s, s.contains("Known no-logo channel: 2\n"));
        // Each unmatched name is printed with its position, the name and its count, most-requested
        // first in this sample.
        assertTrue(s, s.contains("0, Key: 'Zzzz Local 1', value: 2\n"));
        assertTrue(s, s.contains("1, Key: 'Fancy Shop 2', value: 1\n"));
        assertTrue(s, !s.contains("unmatched: 'Unknown UK'"));
    }
}
