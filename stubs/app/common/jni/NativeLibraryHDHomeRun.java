// Stand-in for the JNI library that talks to HDHomeRun tuners (device protocol, channel scan,
// stream threads); the native code is not available here. It talks HTTP to the devices of
// standin.hdhr.DeviceStandIn (or anything answering the same paths) and hands each stream to
// NativeLibraryAudioVideoPlayer, which reports what it carries.
// Broadcast discovery has no peer here: discover(false, null) probes the host:port entries of the
// system property "hdhr.devices" (comma-separated); discover(true, ip) probes that one address.
// A device's one port also stands for the stream port 5004: http://host:port:5004/x is read as http://host:port/x.
package app.common.jni;

import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeLibraryHDHomeRun {

    public static final int KY_HDHR_SCAN_STARTED = 1;
    public static final int KY_HDHR_SCAN_COMPLETED = 2;
    public static final int KY_HDHR_SCAN_ABORTED = 3;
    public static final int KY_HDHR_SCAN_ERROR = 4;

    // Per device: host:port, "id,ip,transcoder,lineup,model", features, tuner count
    private static volatile List<String[]> _devices = new ArrayList<String[]>();
    private static final Map<Integer, Scan> _scans = new ConcurrentHashMap<Integer, Scan>();

    private static class Scan {
        volatile int State = KY_HDHR_SCAN_STARTED;
        volatile int Scanned;
        volatile boolean Abort;
        final List<String> Found = new ArrayList<String>();
    }

    public static boolean discover(boolean byIp, String ip) {
        String hosts = byIp ? ip : System.getProperty("hdhr.devices", "");
        List<String[]> found = new ArrayList<String[]>();
        for (String host : hosts.split(",")) {
            host = host.trim();
            if (host.isEmpty()) {
                continue;
            }
            String answer = get(host, "/control/discover");
            String features = get(host, "/control/features");
            if (answer == null || features == null) {
                continue;
            }
            // id model tuners transcoder lineup
            String[] f = answer.trim().split(" ");
            found.add(new String[] { host, f[0] + "," + host + "," + f[3] + "," + f[4] + "," + f[1], features, f[2] });
        }
        _devices = found;
        return true;
    }

    public static int getDeviceCount() {
        return _devices.size();
    }

    public static String getDevice(int deviceIndex) {
        String[] d = device(deviceIndex);
        return d == null ? "" : d[1];
    }

    public static String getFeature(int deviceIndex) {
        String[] d = device(deviceIndex);
        return d == null ? "" : d[2];
    }

    public static int getTunerCount(int deviceIndex) {
        String[] d = device(deviceIndex);
        return d == null ? 0 : Integer.parseInt(d[3]);
    }

    public static String getTunerStatus(int deviceIndex, int tunerIndex) {
        String[] d = device(deviceIndex);
        String target = d == null ? null : get(d[0], "/control/tuner" + tunerIndex + "/target");
        return target == null ? null : target.trim();
    }

    public static boolean startScanThread(final int deviceIndex, final String channelMap, final boolean ignoreEncrypted) {
        final String[] d = device(deviceIndex);
        Scan running = _scans.get(deviceIndex);
        if (d == null || channelMap == null || (running != null && running.State == KY_HDHR_SCAN_STARTED)) {
            return false;
        }
        final Scan scan = new Scan();
        _scans.put(deviceIndex, scan);
        // Physical channels of the US maps: broadcast 2-36, cable 1-135
        final int first = channelMap.equals("us-bcast") ? 2 : 1;
        final int last = channelMap.equals("us-bcast") ? 36 : 135;
        Thread scanner = new Thread("hdhr-scan-" + deviceIndex) {
            @Override
            public void run() {
                for (int physical = first; physical <= last; physical++) {
                    if (scan.Abort) {
                        scan.State = KY_HDHR_SCAN_ABORTED;
                        return;
                    }
                    String info = get(d[0], "/control/streaminfo?channel=" + channelMap + ":" + physical);
                    if (info == null) {
                        scan.State = KY_HDHR_SCAN_ERROR;
                        return;
                    }
                    // "<program>: <major>.<minor> <name>[ (encrypted)]"
                    for (String line : info.split("\n")) {
                        String[] p = line.split(" ", 3);
                        if (p.length < 3 || !p[0].endsWith(":") || (ignoreEncrypted && line.endsWith(" (encrypted)"))) {
                            continue;
                        }
                        String[] number = (p[1] + ".0").split("\\.");
                        String name = p[2].replace(" (encrypted)", "");
                        synchronized (scan.Found) {
                            scan.Found.add(physical + "," + p[0].replace(":", "") + "," + channelMap + "," + number[0]
                                    + "," + number[1] + "," + name);
                        }
                    }
                    scan.Scanned++;
                }
                scan.State = KY_HDHR_SCAN_COMPLETED;
            }
        };
        scanner.setDaemon(true);
        scanner.start();
        return true;
    }

    public static String getScanStatus(int deviceIndex) {
        Scan scan = _scans.get(deviceIndex);
        if (scan == null) {
            return null;
        }
        synchronized (scan.Found) {
            return scan.State + "," + scan.Scanned + "," + scan.Found.size();
        }
    }

    public static String getScanChannel(int deviceIndex, int i) {
        Scan scan = _scans.get(deviceIndex);
        if (scan == null) {
            return null;
        }
        synchronized (scan.Found) {
            return i >= 0 && i < scan.Found.size() ? scan.Found.get(i) : null;
        }
    }

    public static void abortScanThread(int deviceIndex) {
        Scan scan = _scans.get(deviceIndex);
        if (scan != null) {
            scan.Abort = true;
        }
    }

    public static int startHttpStreamThread(String workingDir, int audioStreamId, boolean hasNoPurchase, String url,
            Surface surface, int decoderType, boolean disableDeinterlace, boolean verboseLog) {
        url = url.replaceFirst("^(http://[^/:]+:\\d+):5004/", "$1/");
        return NativeLibraryAudioVideoPlayer.start(url, audioStreamId, hasNoPurchase, surface, workingDir, verboseLog);
    }

    // Legacy devices have no HTTP lineup; the stand-in device serves the tuned program on its tuner path
    public static int startUDPStreamThread(String workingDir, int deviceIndex, int tuner, int physicalChannel,
            int programId, String signalSource, int audioStreamId, boolean hasNoPurchase, Surface surface,
            int decoderType, boolean disableDeinterlace, boolean verboseLog) {
        String[] d = device(deviceIndex);
        String url = "http://" + (d == null ? "0.0.0.0:0" : d[0]) + "/tuner" + tuner + "/" + signalSource + ":"
                + physicalChannel + "-" + programId;
        return NativeLibraryAudioVideoPlayer.start(url, audioStreamId, hasNoPurchase, surface, workingDir, verboseLog);
    }

    public static int startFileStreamThread(String fileName, boolean hasNoPurchase, Surface surface, int decoderType,
            boolean disableDeinterlace) {
        return NativeLibraryAudioVideoPlayer.start(fileName, -1, hasNoPurchase, surface, null, false);
    }

    public static boolean requestStreamStop(int sessionId) {
        return NativeLibraryAudioVideoPlayer.stop(sessionId);
    }

    public static boolean isStreamSessionRunning(int sessionId) {
        return NativeLibraryAudioVideoPlayer.isRunning(sessionId);
    }

    private static String[] device(int deviceIndex) {
        List<String[]> devices = _devices;
        return deviceIndex >= 0 && deviceIndex < devices.size() ? devices.get(deviceIndex) : null;
    }

    private static String get(String host, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) {
                c.disconnect();
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
