package com.lanbera.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import org.junit.Test;

/** The error paths that the offline and not-found cases rest on: every call answers null or false. */
public class NetUtilsTest {
    @Test
    public void failuresGiveNull() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertNull(NetUtils.sendHttpGet(base + "/missing"));
            assertNull(NetUtils.getHttpByteArray(base + "/missing"));
            assertFalse(NetUtils.postFile(base + "/up", null, "x.zip"));
        } finally {
            server.stop(0);
        }
        // The port is bound and released at once, so nothing listens on it and the calls below
        // meet a refused connection.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertNull(NetUtils.sendHttpGet("http://127.0.0.1:" + port + "/"));
        assertNull(NetUtils.sendHttpPostWithData("http://127.0.0.1:" + port + "/", new byte[1], 5));
    }
}
