// Stand-in for the maker's channel logo server (POST http://service.example/cgi-bin/upload/internal),
// built on the app's own server-side code: the request is read with
// DianShiChannelLogoParcel.readRequest, each channel is matched with DianShiChannelLogoServer, and
// the answer is written with DianShiChannelLogoParcel.writeResponse. Its baseURL points at
// /logo/ on the same host, where each matched logo is served as a placeholder PNG.
package standin.servers;

import com.lanbera.android.dianshi.common.DianShiChannelInfo;
import com.lanbera.android.dianshi.common.DianShiChannelLogoServer;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoParcel;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoRequest;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoResponse;
import com.lanbera.android.dianshi.parcel.MatchChannel;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LogoServer {
    public static final String PATH = "/cgi-bin/upload/internal";
    private static final String BASE_URL = "http://" + MakerServices.SERVICE_HOST + "/logo";

    private final Set<String> _served = ConcurrentHashMap.newKeySet();

    /**
     * The logo tables name files in country folders ("us/abc.png"); the app takes only plain
     * file names, so the folder is folded into the name ("us-abc.png").
     */
    void match(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        DianShiChannelLogoRequest request = DianShiChannelLogoParcel.readRequest(body);
        if (request == null || request.CountryCode == null || request.Channels == null) {
            StandInServers.reply(exchange, 400, "text/plain", "Bad logo request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (MatchChannel channel : request.Channels) {
            DianShiChannelInfo info = DianShiChannelLogoServer.getChannelInfo(request.CountryCode, channel.Name);
            if (info != null && info.Logo != null) {
                channel.IconName = info.Logo.replace('/', '-');
                _served.add(channel.IconName);
            }
        }
        String response = DianShiChannelLogoParcel.writeResponse(new DianShiChannelLogoResponse(BASE_URL, request.Channels));
        StandInServers.reply(exchange, 200, "application/json", response.getBytes(StandardCharsets.UTF_8));
    }

    void logo(HttpExchange exchange, String name) throws IOException {
        if (_served.contains(name)) {
            StandInServers.reply(exchange, 200, "image/png", Png.shape(name, 64));
        } else {
            StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
