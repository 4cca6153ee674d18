package com.lanbera.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a zip archive in memory: open, add text entries, close, then getCompressedByte.
 */
public class SimpleZipper {
    private ByteArrayOutputStream _bytes;
    private ZipOutputStream _zip;

    /**
     * Starts a new archive and drops any earlier one. Before the first open, add and close answer
     * false.
     */
    public boolean open() {
        _bytes = new ByteArrayOutputStream();
        _zip = new ZipOutputStream(_bytes);
        return true;
    }

    /**
     * Adds an entry holding content as UTF-8; a null content gives an empty entry.
     */
    public boolean add(String entryName, String content) {
        try {
            _zip.putNextEntry(new ZipEntry(entryName));
            if (content != null) {
                _zip.write(content.getBytes(StandardCharsets.UTF_8));
            }
            _zip.closeEntry();
            return true;
        } catch (Exception e) {
            Log.error("Failed to add zip entry " + entryName + ": " + e);
            return false;
        }
    }

    public boolean close() {
        try {
            // Closing writes the archive's directory. Bytes taken before close do not form a
            // complete archive.
            _zip.close();
            return true;
        } catch (Exception e) {
            Log.error("Failed to close zip: " + e);
            return false;
        }
    }

    public byte[] getCompressedByte() {
        // Null only before the first open.
        return _bytes == null ? null : _bytes.toByteArray();
    }
}
