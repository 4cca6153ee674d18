// Stand-in for the HDHomeRun guide server (my.hdhomerun.com). Each device's guide is computed
// from data/schedule.json, laid out around the current time so that a current and a next program
// exist, for the channels that the device stand-in's data file (standin/hdhr/devices.txt) lists for
// that device.
// GET /api/guide.php?DeviceID=..   -> {"Lineup":{"Channels":[...]}} (old format, plain http)
// GET /api/guide.php?DeviceAuth=.. -> [...] (new format, https)
// An unknown DeviceID or DeviceAuth gets an error status. The images the guide names are served
// under /images/ as placeholder PNGs.
package standin.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standin.hdhr.DeviceStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class GuideServer implements HttpHandler {
    public static final String HOST = "my.hdhomerun.com";
    private static final String IMAGES = "http://" + HOST + "/images/";

    private final ObjectMapper _mapper = new ObjectMapper();
    private final List<DeviceStandIn> _devices = DeviceStandIn.read("devices.txt");
    private final JsonNode _schedule;
    private final Set<String> _images = new HashSet<String>();

    public GuideServer() throws IOException {
        _schedule = _mapper.readTree(new String(StandInServers.resource("schedule.json"), StandardCharsets.UTF_8));
        for (DeviceStandIn d : _devices) {
            for (String[] c : d.Channels) {
                _images.add("ch-" + c[0] + ".png");
            }
        }
        for (int i = 0; i < _schedule.path("Programs").size(); i++) {
            _images.add("program-" + i + ".png");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/") && _images.contains(path.substring(8))) {
            StandInServers.reply(exchange, 200, "image/png", Png.shape(path.substring(8), 64));
            return;
        }
        if (!path.equals("/api/guide.php")) {
            StandInServers.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String id = StandInServers.query(exchange, "DeviceID");
        String auth = StandInServers.query(exchange, "DeviceAuth");
        DeviceStandIn device = null;
        for (DeviceStandIn d : _devices) {
            // "-": the device has no DeviceAuth
            if (auth != null ? !d.Auth.equals("-") && auth.equals(d.Auth) : id != null && id.equalsIgnoreCase(d.Id)) {
                device = d;
            }
        }
        if (device == null) {
            ObjectNode error = _mapper.createObjectNode();
            error.put("Error", auth != null ? "invalid DeviceAuth" : "unknown DeviceID");
            StandInServers.reply(exchange, auth != null ? 403 : 404, "application/json", _mapper.writeValueAsBytes(error));
            return;
        }

        ArrayNode channels = guide(device, System.currentTimeMillis() / 1000);
        JsonNode body = channels;
        if (auth == null) {
            ObjectNode root = _mapper.createObjectNode();
            root.putObject("Lineup").put("Channels", channels);
            body = root;
        }
        StandInServers.reply(exchange, 200, "application/json", _mapper.writeValueAsBytes(body));
    }

    /**
     * Programs run back to back from HoursBefore before the current slot to HoursAfter after now;
     * each channel starts at its own place in the program list.
     */
    private ArrayNode guide(DeviceStandIn device, long now) {
        long slot = _schedule.path("SlotMinutes").getIntValue() * 60L;
        long start = now / slot * slot - _schedule.path("HoursBefore").getIntValue() * 3600L;
        long end = now + _schedule.path("HoursAfter").getIntValue() * 3600L;
        JsonNode programs = _schedule.path("Programs");

        ArrayNode result = _mapper.createArrayNode();
        for (String[] c : device.Channels) {
            String number = c[0];
            ObjectNode channel = result.addObject();
            channel.put("GuideNumber", number);
            channel.put("GuideName", c[5]);
            channel.put("ImageURL", IMAGES + "ch-" + number + ".png");
            ArrayNode guide = channel.putArray("Guide");
            int k = Math.abs(number.hashCode()) % programs.size();
            for (long t = start; t < end; k = (k + 1) % programs.size()) {
                JsonNode p = programs.get(k);
                ObjectNode program = guide.addObject();
                program.put("StartTime", t);
                t += p.path("Slots").getIntValue() * slot;
                program.put("EndTime", t);
                for (String field : new String[] { "Title", "EpisodeTitle", "EpisodeNumber", "Synopsis" }) {
                    if (p.has(field)) {
                        program.put(field, p.get(field).getTextValue());
                    }
                }
                if (p.has("OriginalAirdate")) {
                    program.put("OriginalAirdate", p.get("OriginalAirdate").getLongValue());
                }
                program.put("ImageURL", IMAGES + "program-" + k + ".png");
            }
        }
        return result;
    }
}
