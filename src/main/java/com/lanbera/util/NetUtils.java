/*
 * Every call goes through one private request method. The GET helpers send no body,
 * sendHttpPostWithData posts raw bytes, and postFile builds a multipart body in memory before
 * posting it. request uses the timeout for both connecting and reading, accepts only 2xx statuses,
 * buffers the whole answer and disconnects in its finally block.
 */
package com.lanbera.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP(S) calls over HttpURLConnection, so the standard http(s).proxyHost settings apply.
 * Every call answers null/false on any failure or a non-2xx status and never throws.
 */
public class NetUtils {
    /**
     * Used for the connect and read timeouts of every call except sendHttpPostWithData, which
     * takes its own.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    public static String sendHttpGet(String url) {
        byte[] body = request(url, null, null, DEFAULT_TIMEOUT_SECONDS);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public static String sendHttpsGet(String url) {
        // Takes the same path as sendHttpGet; the URL's scheme alone decides whether TLS is used.
        return sendHttpGet(url);
    }

    public static byte[] getHttpByteArray(String url) {
        return request(url, null, null, DEFAULT_TIMEOUT_SECONDS);
    }

    public static byte[] sendHttpPostWithData(String url, byte[] data, int timeoutSeconds) {
        return request(url, "application/octet-stream", data, timeoutSeconds);
    }

    /**
     * Uploads the file as a multipart/form-data field "file" whose file name is name.
     */
    public static boolean postFile(String url, String filePath, String name) {
        try {
            byte[] content = Utils.readFileToByteArray(filePath);
            // A null read gives false without making any request.
            if (content == null) {
                return false;
            }
            String boundary = "----NetUtils" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Layout: the opening boundary line, the part headers, a blank line, the file bytes,
            // then CRLF and the closing boundary with a trailing "--".
            body.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(content);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return request(url, "multipart/form-data; boundary=" + boundary, body.toByteArray(),
                    DEFAULT_TIMEOUT_SECONDS) != null;
        } catch (Exception e) {
            Log.error("Failed to post file " + filePath + " to " + url + ": " + e);
            return false;
        }
    }

    /**
     * GET when data is null, else POST of data with the given content type. Returns the body of a
     * 2xx answer (empty array for an empty body), or null.
     */
    private static byte[] request(String url, String contentType, byte[] data, int timeoutSeconds) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Seconds times 1000 gives milliseconds, so the default 30 becomes 30000.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length streaming sends a Content-Length of data.length and keeps the
                // connection from buffering the body a second time.
                conn.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            // For a GET, the request is sent here, and the status line is read.
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                Log.error("HTTP " + code + " from " + url);
                return null;
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream and never 0 with a non-empty buffer, so
                // the loop ends only at the end of the body.
                while ((n = in.read(buffer)) > 0) {
                    result.write(buffer, 0, n);
                }
            }
            return result.toByteArray();
        } catch (Exception e) {
            Log.error("Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
