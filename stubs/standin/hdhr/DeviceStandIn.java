// Stand-in for HDHomeRun tuner devices on the network (not rebuilt: a plain in-process
// replacement). Serves each device of a data file (devices.txt next to this class) on its own
// 127.0.0.1 port:
//   /discover.json, /lineup.json, /lineup.xml?show=unprotected  (devices with an HTTP lineup)
//   /auto/v<number>[?transcode=<profile>]  stream on the first idle tuner
//   /tuner<n>/v<number> or /tuner<n>/<map>:<physical>-<program>  stream on tuner n
//   /control/discover, /control/features, /control/tuner<n>/target,
//   /control/streaminfo?channel=<map>:<physical>  what app.common.jni.NativeLibraryHDHomeRun asks
// A stream starts with one line "video=<codec,w,h|none> audio=<id,codec,ch,kb/s,Hz,lang;...>",
// then MPEG-TS null packets at a steady pace, until the client goes away.
//
// Use: List<String> hosts = DeviceStandIn.start();  (also sets system property "hdhr.devices"
// to those host:port entries, where NativeLibraryHDHomeRun.discover(false, null) looks)
//      DeviceStandIn.stop();
package standin.hdhr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import standin.servers.StandInServers;

public class DeviceStandIn {

    public static final String PROPERTY = "hdhr.devices";

    private static final List<DeviceStandIn> _running = new ArrayList<DeviceStandIn>();
    /** The stream requests the devices were sent (path and query), since start. */
    public static final List<String> Streamed = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public String Id;
    private String _model;
    private boolean _transcoder;
    private boolean _lineup;
    public String Auth; // "-" if none
    private List<String> _maps;
    private String[] _targets;
    public final List<String[]> Channels = new ArrayList<String[]>(); // number, key, flags, video, audio, name
    private HttpServer _server;
    private String _host;

    /** Starts the devices of the bundled data file; returns their host:port entries. */
    public static List<String> start() throws IOException {
        return start("devices.txt");
    }

    /** Starts the devices of a data file found as a resource next to this class, or by absolute resource name. */
    public static synchronized List<String> start(String resource) throws IOException {
        stop();
        Streamed.clear();
        _running.addAll(read(resource));
        List<String> hosts = new ArrayList<String>();
        for (DeviceStandIn d : _running) {
            d.listen();
            hosts.add(d._host);
        }
        System.setProperty(PROPERTY, String.join(",", hosts));
        return hosts;
    }

    /** The devices of a data file (as start takes it), not started. */
    public static List<DeviceStandIn> read(String resource) throws IOException {
        InputStream in = DeviceStandIn.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("No device data: " + resource);
        }
        List<DeviceStandIn> devices = new ArrayList<DeviceStandIn>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        DeviceStandIn device = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.trim().split("\\s+", 7);
            if (f[0].equals("device")) {
                device = new DeviceStandIn();
                device.Id = f[1];
                device._model = f[2];
                device._targets = new String[Integer.parseInt(f[3])];
                Arrays.fill(device._targets, "none");
                device._transcoder = f[4].equals("true");
                device._lineup = f[5].equals("true");
                device.Auth = f[6].split(" ")[0];
                device._maps = Arrays.asList(f[6].split(" ")[1].split(","));
                devices.add(device);
            } else if (f[0].equals("ch")) {
                device.Channels.add(Arrays.copyOfRange(f, 1, 7));
            }
        }
        reader.close();
        return devices;
    }

    public static synchronized void stop() {
        for (DeviceStandIn d : _running) {
            d._server.stop(0);
        }
        _running.clear();
        System.clearProperty(PROPERTY);
    }

    private void listen() throws IOException {
        _server = StandInServers.loopback(HttpServer.create(), 0, "hdhr-standin-" + Id, this::handle);
        _host = "127.0.0.1:" + _server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        try {
            if (path.startsWith("/control/")) {
                control(ex, path.substring(9));
            } else if (!_lineup && !path.startsWith("/tuner")) {
                reply(ex, 404, "text/plain", "Not found");
            } else if (path.equals("/discover.json")) {
                // Real devices also report their firmware name and version in discover.json; this
                // map leaves them out.
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("FriendlyName", "HDHomeRun " + _model);
                m.put("ModelNumber", _model);
                m.put("DeviceID", Id);
                m.put("DeviceAuth", Auth);
                m.put("BaseURL", "http://" + _host);
                m.put("LineupURL", "http://" + _host + "/lineup.json");
                m.put("TunerCount", _targets.length);
                reply(ex, 200, "application/json", new ObjectMapper().writeValueAsString(m));
            } else if (path.equals("/lineup.json")) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (String[] c : Channels) {
                    // Real lineup entries also name the video and audio codecs and carry an HD
                    // flag; these hold only number, name, URL and the Favorite and DRM flags.
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("GuideNumber", c[0]);
                    m.put("GuideName", c[5]);
                    // Real lineup URLs point at the device's streaming port 5004; here streams
                    // share the single loopback port with everything else.
                    m.put("URL", "http://" + _host + "/auto/v" + c[0]);
                    if (c[2].contains("F")) {
                        m.put("Favorite", 1);
                    }
                    if (c[2].contains("D")) {
                        m.put("DRM", 1);
                    }
                    list.add(m);
                }
                reply(ex, 200, "application/json", new ObjectMapper().writeValueAsString(list));
            } else if (path.equals("/lineup.xml")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Lineup>\n");
                for (String[] c : Channels) {
                    if (c[2].contains("D") && "unprotected".equals(StandInServers.query(ex, "show"))) {
                        continue;
                    }
                    xml.append("<Program><GuideNumber>").append(c[0]).append("</GuideNumber><GuideName>")
                            .append(c[5].replace("&", "&amp;").replace("<", "&lt;")).append("</GuideName><URL>http://")
                            .append(_host).append("/auto/v").append(c[0]).append("</URL>")
                            .append(c[2].contains("F") ? "<Favorite>1</Favorite>" : "").append("</Program>\n");
                }
                reply(ex, 200, "application/xml", xml.append("</Lineup>\n").toString());
            } else if (path.matches("/(auto|tuner\\d+)/.+")) {
                stream(ex, path, query);
            } else {
                reply(ex, 404, "text/plain", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private void control(HttpExchange ex, String name) throws IOException {
        String answer = null;
        String channel = StandInServers.query(ex, "channel");
        if (name.equals("discover")) {
            answer = Id + " " + _model + " " + _targets.length + " " + _transcoder + " " + _lineup;
        } else if (name.equals("features")) {
            // The modulation line is the same for every model, where real devices report what
            // their own model supports.
            answer = (_maps.contains("-") ? "" : "channelmap: " + String.join(" ", _maps) + "\n") + "modulation: 8vsb qam256 qam64\n";
        } else if (name.matches("tuner\\d+/target") && tunerIndex(name) < _targets.length) {
            answer = _targets[tunerIndex(name)];
        } else if (name.equals("streaminfo") && channel != null) {
            // Programs carried on one physical channel, as "<program>: <major.minor> <name>" lines
            StringBuilder info = new StringBuilder();
            // Real devices report streaminfo per tuner, for the channel that tuner is tuned to;
            // this one takes the channel as a query and needs no tuning.
            String prefix = channel + "-";
            for (String[] c : Channels) {
                if (c[1].startsWith(prefix)) {
                    info.append(c[1].substring(prefix.length())).append(": ").append(c[0]).append(" ")
                            .append(c[5]).append(c[2].contains("D") ? " (encrypted)" : "").append("\n");
                }
            }
            answer = info.length() == 0 ? "none\n" : info.toString();
        }
        if (answer == null) {
            reply(ex, 404, "text/plain", "ERROR: unknown getset variable");
        } else {
            reply(ex, 200, "text/plain", answer);
        }
    }

    private static int tunerIndex(String name) {
        return Integer.parseInt(name.substring(5, name.indexOf('/')));
    }

    private void stream(HttpExchange ex, String path, String query) throws IOException {
        String what = path.substring(path.indexOf('/', 1) + 1);
        String[] channel = null;
        for (String[] c : Channels) {
            if (what.equals("v" + c[0]) || what.equals(c[1])) {
                channel = c;
            }
        }
        if (channel == null) {
            reply(ex, 404, "text/plain", "Unknown channel");
            return;
        }
        if (channel[2].contains("D")) {
            reply(ex, 403, "text/plain", "Copy protected channel");
            return;
        }
        Streamed.add(query == null ? path : path + "?" + query);
        String video = channel[3];
        String profile = StandInServers.query(ex, "transcode");
        if (_transcoder && profile != null) {
            video = transcode(video, profile);
        }
        int tuner = -1;
        synchronized (_targets) {
            for (int t = 0; t < _targets.length; t++) {
                boolean wanted = path.startsWith("/auto/") || path.startsWith("/tuner" + t + "/");
                if (wanted && _targets[t].equals("none")) {
                    tuner = t;
                    _targets[t] = "tcp://" + ex.getRemoteAddress().getAddress().getHostAddress() + ":"
                            + ex.getRemoteAddress().getPort();
                    break;
                }
            }
        }
        if (tuner < 0) {
            reply(ex, 503, "text/plain", "All tuners busy");
            return;
        }
        try {
            ex.getResponseHeaders().set("Content-Type", "video/mpeg");
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            // A real tuner sends the broadcast transport stream; this one sends a text line naming
            // the codecs first, then seven 188-byte packets every 20 ms with no programs in them.
            out.write(("video=" + video + " audio=" + channel[4] + "\n").getBytes(StandardCharsets.US_ASCII));
            byte[] packets = new byte[188 * 7];
            for (int i = 0; i < packets.length; i += 188) {
                packets[i] = 0x47;
                packets[i + 1] = 0x1f;
                packets[i + 2] = (byte) 0xff;
                packets[i + 3] = 0x10;
            }
            while (true) {
                out.write(packets);
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away: the tuner is free again
        } finally {
            synchronized (_targets) {
                _targets[tuner] = "none";
            }
        }
    }

    // HDTC profiles: "none" keeps the broadcast, the others give H.264 at most at the profile's height
    private static String transcode(String video, String profile) {
        if (video.equals("none") || profile.equals("none")) {
            return video;
        }
        String[] v = video.split(",");
        int width = Integer.parseInt(v[1]);
        int height = Integer.parseInt(v[2]);
        int max = profile.equals("heavy") ? height : profile.equals("mobile") ? 720
                : Integer.parseInt("0" + profile.replaceAll("\\D", ""));
        if (max > 0 && max < height) {
            width = (max * 16 / 9 + 1) / 2 * 2;
            height = max;
        }
        return "h264," + width + "," + height;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        StandInServers.reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
