package com.lanbera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetUtilsTest {
    private HttpServer _server;
    private String _base;
    private byte[] _received;
    private String _contentType;

    @Before
    public void start() throws Exception {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", ex -> {
            _received = ex.getRequestBody().readAllBytes();
            _contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String path = ex.getRequestURI().getPath();
            byte[] body = ("answer " + path).getBytes(StandardCharsets.UTF_8);
            int code = path.equals("/missing") ? 404 : 200;
            ex.sendResponseHeaders(code, path.equals("/empty") ? -1 : body.length);
            ex.getResponseBody().write(path.equals("/empty") ? new byte[0] : body);
            ex.close();
        });
        _server.start();
        _base = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    @After
    public void stop() {
        _server.stop(0);
    }

    @Test
    public void get() {
        assertEquals("answer /lineup.json", NetUtils.sendHttpGet(_base + "/lineup.json"));
        assertEquals(0, NetUtils.getHttpByteArray(_base + "/empty").length);
    }

    @Test
    public void failuresGiveNull() throws Exception {
        assertNull(NetUtils.sendHttpGet(_base + "/missing"));
        assertNull(NetUtils.getHttpByteArray(_base + "/missing"));
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertNull(NetUtils.sendHttpGet("http://127.0.0.1:" + port + "/"));
        assertNull(NetUtils.sendHttpPostWithData("http://127.0.0.1:" + port + "/", new byte[1], 5));
        assertFalse(NetUtils.postFile(_base + "/up", null, "x.zip"));
    }

    @Test
    public void postBody() {
        byte[] data = {1, 2, 3, 0, 4};
        assertArrayEquals("answer /api".getBytes(), NetUtils.sendHttpPostWithData(_base + "/api", data, 5));
        assertArrayEquals(data, _received);
    }

    @Test
    public void postFile() throws Exception {
        File f = File.createTempFile("log", ".zip");
        f.deleteOnExit();
        Files.write(f.toPath(), "zipped log".getBytes());
        assertTrue(NetUtils.postFile(_base + "/upload", f.getPath(), "android-app-1.0.zip"));
        String body = new String(_received, StandardCharsets.UTF_8);
        String boundary = _contentType.substring(_contentType.indexOf("boundary=") + 9);
        assertTrue(_contentType.startsWith("multipart/form-data"));
        assertTrue(body.contains("filename=\"android-app-1.0.zip\""));
        assertTrue(body.contains("\r\n\r\nzipped log\r\n--" + boundary + "--"));
    }
}
