package com.lanbera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbera.android.dianshi.common.DianShiChannelLogoCountryInfo;
import com.lanbera.android.dianshi.common.KnownUSChannel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;

/** The small desktop mains of the README, each printing what it computes. */
public class DesktopMainsTest {
    @Test
    public void mainsPrintDateCallSignsAndKnownNames() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured in a buffer, and autoflush makes each println reach it before the
        // assertions read it.
        System.setOut(new PrintStream(printed, true));
        try {
            Utils.main(new String[0]);
            KnownUSChannel.main(new String[0]);
            DianShiChannelLogoCountryInfo.main(new String[0]);
        } finally {
            // This is restored in finally, so a failing main does not leave later tests printing
            // into the buffer.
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

    @Test
    public void fileHelpersCloseWhatTheyOpen() throws Exception {
        File dir = Files.createTempDirectory("helpers").toFile();
        File text = new File(dir, "a.txt");
        Utils.writeByteArrayToFile(text.getPath(), "one\ntwo\n".getBytes());
        Utils.appendToExistingFile(text.getPath(), "");
        Utils.appendToExistingFile(text, "");
        Utils.readFileToString(text, "\n");
        Utils.readFileToStringArray(text);
        Utils.readFileToStringList(text);
        Utils.readFileToString(text, "#", null);
        Utils.readFileToByteArray(text);
        Utils.getMD5Sum(text.getPath());
        Utils.copyFile(text, new File(dir, "copy"));
        Utils.zipFile(new File(dir, "a.zip").getPath(), text.getPath());
        List<String> open = new ArrayList<String>();
        // /proc/self/fd exists only on Linux and lists this JVM's open descriptors. Any descriptor
        // that resolves into the temporary folder is a file one of the helpers left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                open.add(fd.getCanonicalPath());
            }
        }
        assertEquals(new ArrayList<String>(), open);
    }

    @Test(timeout = 30000)
    public void runCommandReadsOutputPastALotOfErrorOutput() throws Exception {
        // 300000 bytes on stderr is more than a pipe buffers. The shell only reaches echo if that
        // stream is drained while stdout is read; otherwise the timeout fails the test.
        assertEquals("done\n", Utils.runCommand("head -c 300000 /dev/zero >&2; echo done"));
    }

    @Test
    public void classNamesFromPathsWithSlashes() throws Exception {
        File root = Files.createTempDirectory("classes").toFile();
        new File(root, "a").mkdir();
        Utils.writeByteArrayToFile(new File(root, "a/B.java").getPath(), new byte[0]);
        // An empty a/B.java under the root must come back as com.a.B, with the prefix in front and
        // the slash turned into a dot.
        assertEquals(Arrays.asList("com.a.B"), Utils.recursivelyGetClassName("com", root.getPath()));
    }
}
