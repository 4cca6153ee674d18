package com.lanbera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class SimpleZipperTest {
    @Test
    public void readBack() throws Exception {
        SimpleZipper zipper = new SimpleZipper();
        assertTrue(zipper.open());
        zipper.add("1234-lineup.json", "[{\"GuideName\":\"KABC\"}]");
        zipper.add("1234-discover.json", null);
        assertTrue(zipper.close());
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipper.getCompressedByte()));
        ZipEntry e = in.getNextEntry();
        assertEquals("1234-lineup.json", e.getName());
        assertEquals("[{\"GuideName\":\"KABC\"}]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("1234-discover.json", in.getNextEntry().getName());
        assertEquals(0, in.readAllBytes().length);
        assertNull(in.getNextEntry());
    }
}
