// Stand-in for the app maker's small services:
// - service.example: the logo server (LogoServer) and its /logo/ files, the purchase notice
//   (/cgi-bin/purchase?..., each query is recorded in PurchaseQueries) and the guide listing
//   (/listing_v2.json, from data/listing_v2.json);
// - uploads.example: log and diagnostics uploads; a POST to any path is kept in Uploads;
// - changelog.example: web messages, served from text files under data/web/.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MakerServices {
    public static final String SERVICE_HOST = "service.example";
    public static final String UPLOADS_HOST = "uploads.example";
    public static final String CHANGELOG_HOST = "changelog.example";

    /** A request body posted to uploads.example. */
    public static class Upload {
        public String Path;
        public String ContentType;
        public byte[] Body;
    }

    public static final List<Upload> Uploads = new CopyOnWriteArrayList<Upload>();
    public static final List<String> PurchaseQueries = new CopyOnWriteArrayList<String>();

    private final LogoServer _logo = new LogoServer();

    private static final byte[] OK = "OK".getBytes(StandardCharsets.UTF_8);

    void uploads(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            StandInServers.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Upload upload = new Upload();
        upload.Path = exchange.getRequestURI().getPath();
        upload.ContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        upload.Body = exchange.getRequestBody().readAllBytes();
        Uploads.add(upload);
        StandInServers.reply(exchange, 200, "text/plain", OK);
    }

    void changelog(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] text = path.contains("..") || path.lastIndexOf('.') < path.lastIndexOf('/') ? null
                : StandInServers.resource("web" + path);
        if (text == null) {
            StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServers.reply(exchange, 200, "text/html; charset=utf-8", text);
        }
    }

    void service(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.equals(LogoServer.PATH) && method.equals("POST")) {
            _logo.match(exchange);
        } else if (path.startsWith("/logo/")) {
            _logo.logo(exchange, path.substring(6));
        } else if (path.equals("/cgi-bin/purchase")) {
            PurchaseQueries.add(exchange.getRequestURI().getRawQuery());
            StandInServers.reply(exchange, 200, "text/plain", OK);
        } else if (path.equals("/listing_v2.json")) {
            StandInServers.reply(exchange, 200, "application/json", StandInServers.resource("listing_v2.json"));
        } else {
            StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
