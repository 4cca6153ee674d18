// Stand-in for the internet hosts the app calls (my.hdhomerun.com, service.example,
// uploads.example, changelog.example): one in-process HTTP server on 127.0.0.1 that answers
// for each host by its Host header, an HTTPS server with its own certificate for the same
// handlers, and a proxy front that answers CONNECT by tunnelling to it. start() points the JVM's
// standard proxy properties at them and makes the JVM trust that certificate, so the app's own
// URL literals reach the stand-ins unchanged. Loopback addresses (the device stand-in, port
// 22202) stay direct.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServers {
    private static final String THREADS = "standin-servers";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static StandInServers _instance;

    private final Map<String, HttpHandler> _hosts = new HashMap<String, HttpHandler>();
    public final int HttpPort;
    public final int HttpsPort;
    public final int ProxyPort;

    /**
     * Starts the servers once per JVM (later calls return the running set) and sets
     * http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort and http.nonProxyHosts, and
     * the default SSLContext / HttpsURLConnection socket factory that trusts the stand-in
     * certificate.
     */
    public static synchronized StandInServers start() {
        if (_instance == null) {
            try {
                _instance = new StandInServers();
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in servers failed to start", e);
            }
        }
        return _instance;
    }

    private StandInServers() throws Exception {
        GuideServer guide = new GuideServer();
        MakerServices maker = new MakerServices();
        _hosts.put(GuideServer.HOST, guide);
        _hosts.put(MakerServices.SERVICE_HOST, maker::service);
        _hosts.put(MakerServices.UPLOADS_HOST, maker::uploads);
        _hosts.put(MakerServices.CHANGELOG_HOST, maker::changelog);

        HttpHandler byHost = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };

        HttpPort = loopback(HttpServer.create(), 0, THREADS, byHost).getAddress().getPort();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServers.class.getResourceAsStream("data/standin.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        HttpsPort = loopback(https, 0, THREADS, byHost).getAddress().getPort();

        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ProxyPort = proxy.getLocalPort();
        Thread accept = daemon(THREADS).newThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = proxy.accept();
                        daemon(THREADS).newThread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accept.start();

        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(HttpPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(ProxyPort));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            HttpHandler handler = _hosts.get(host);
            // A host not in the table gets 502 here instead of reaching the internet.
            if (handler == null) {
                reply(exchange, 502, "text/plain", ("No stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Answers "CONNECT host:port" with 200 and then relays bytes between the client and the
     * HTTPS server, which terminates TLS with the stand-in certificate. Other methods get 405.
     */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            int last = 0; // the last four bytes read, until they are \r\n\r\n
            while (last != 0x0d0a0d0a && (c = in.read()) >= 0) {
                head.write(c);
                last = last << 8 | c;
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString("US-ASCII").startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            // The CONNECT target is ignored. Every tunnel ends at the one HTTPS server, which
            // picks the handler by the Host header, whatever host was asked for.
            final Socket server = new Socket("127.0.0.1", HttpsPort);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            daemon(THREADS).newThread(new Runnable() {
                @Override
                public void run() {
                    relay(server, client);
                }
            }).start();
            relay(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Binds server to 127.0.0.1:port (0: any free port) and starts it, running handler on daemon threads. */
    public static HttpServer loopback(HttpServer server, int port, String threads, HttpHandler handler) throws IOException {
        server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(daemon(threads)));
        server.start();
        return server;
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** The decoded value of the request's first query parameter of that name, or null. */
    public static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServers.class.getResourceAsStream("data/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
