// Stand-in for the JNI audio/video player (decoder and renderer); the native code is not
// available here. Each stream session reads its source on a thread: the first line names the
// tracks ("video=<codec,w,h|none> audio=<id,codec,ch,kb/s,Hz,lang;...>", as standin.hdhr.DeviceStandIn
// sends it), the rest is the transport stream. Nothing is decoded or drawn. The received data is
// re-served on http://localhost:22202/direct/<id>/content.ts and /hls/<id>/index.m3u8. A stream
// session logs its start, events and stop request to <workingDir>/log/instatv_native.log.
package app.common.jni;

import android.view.Surface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static standin.servers.StandInServers.loopback;
import static standin.servers.StandInServers.reply;

public class NativeLibraryAudioVideoPlayer {

    // Event codes, as FragmentPlay.AVP_EVENT_* reads them
    private static final int EVENT_NONE = 0;
    private static final int EVENT_OPEN = 1;
    private static final int EVENT_PARSED = 2;
    private static final int EVENT_PLAY = 4;
    private static final int EVENT_STOP = 5;
    private static final int EVENT_ERROR = 6;

    private static final int SEGMENT_BYTES = 188 * 350;
    private static final int SEGMENTS_KEPT = 8;

    private static final Map<Integer, Session> _sessions = new ConcurrentHashMap<Integer, Session>();
    private static int _lastId = 0;
    private static HttpServer _server;

    private static class Session {
        final int Id;
        final String Source;
        final String LogFile;
        final boolean Verbose;
        final BlockingQueue<Integer> Events = new LinkedBlockingQueue<Integer>();
        volatile boolean StopRequested;
        volatile boolean Running = true;
        volatile InputStream Input;
        volatile String Video;
        volatile List<String> Audio = new ArrayList<String>();
        volatile int AudioId;
        boolean Muted;
        boolean Zoom;
        long Bytes;
        // The newest segments (FirstSegment is the number of Segments.get(0)), and the one being filled
        final List<byte[]> Segments = new ArrayList<byte[]>();
        int FirstSegment;
        byte[] Filling = new byte[SEGMENT_BYTES];
        int Filled;

        Session(int id, String source, String workingDir, boolean verbose) {
            Id = id;
            Source = source;
            LogFile = workingDir == null ? null : workingDir + "/log/instatv_native.log";
            Verbose = verbose;
        }

        int segmentCount() {
            return FirstSegment + Segments.size();
        }
    }

    static synchronized int start(String source, int audioStreamId, boolean hasNoPurchase, Surface surface,
            String workingDir, boolean verbose) {
        startServer();
        final Session s = new Session(++_lastId, source, workingDir, verbose);
        log(s, false, "start " + source);
        s.AudioId = audioStreamId;
        s.Muted = hasNoPurchase;
        _sessions.put(s.Id, s);
        Thread reader = new Thread("avp-session-" + s.Id) {
            @Override
            public void run() {
                read(s);
            }
        };
        reader.setDaemon(true);
        reader.start();
        return s.Id;
    }

    static boolean stop(int sessionId) {
        Session s = _sessions.get(sessionId);
        if (s == null) {
            return false;
        }
        s.StopRequested = true;
        log(s, false, "stop requested");
        InputStream in = s.Input;
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // already closed
            }
        }
        return true;
    }

    static boolean isRunning(int sessionId) {
        Session s = _sessions.get(sessionId);
        return s != null && s.Running;
    }

    private static void read(Session s) {
        int end = EVENT_STOP;
        String reason = "";
        try {
            boolean file = !s.Source.startsWith("http://");
            InputStream in;
            if (!file) {
                HttpURLConnection c = (HttpURLConnection) new URL(s.Source).openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(5000);
                if (c.getResponseCode() != 200) {
                    throw new IOException("HTTP " + c.getResponseCode() + " from " + s.Source);
                }
                in = c.getInputStream();
            } else {
                in = new FileInputStream(s.Source);
            }
            s.Input = in;
            if (s.StopRequested) {
                in.close();
            }
            s.Events.add(EVENT_OPEN);
            byte[] buf = new byte[188 * 7];
            int n = readHeader(s, in, buf);
            s.Events.add(EVENT_PARSED);
            log(s, true, "tracks: video=" + s.Video + " audio=" + s.Audio);
            boolean playing = false;
            while (n > 0) {
                add(s, buf, n);
                if (!playing) {
                    playing = true;
                    s.Events.add(EVENT_PLAY);
                    log(s, false, "PLAY");
                }
                if (file) {
                    Thread.sleep(20);
                }
                n = in.read(buf);
            }
            in.close();
            // A live stream only ends when asked to
            if (!file && !s.StopRequested) {
                end = EVENT_ERROR;
            }
        } catch (IOException | InterruptedException e) {
            if (!s.StopRequested) {
                end = EVENT_ERROR;
                reason = ": " + e.getMessage();
            }
        }
        synchronized (s) {
            s.Running = false;
            s.FirstSegment += s.Segments.size();
            s.Segments.clear();
            s.notifyAll();
        }
        log(s, true, "read " + s.Bytes + " bytes");
        log(s, false, (end == EVENT_ERROR ? "ERROR" : "STOP") + reason);
        s.Events.add(end);
    }

    // A line in the session's native log (with verboseOnly, only when the session is verbose)
    private static synchronized void log(Session s, boolean verboseOnly, String line) {
        if (s.LogFile == null || (verboseOnly && !s.Verbose)) {
            return;
        }
        try (FileWriter w = new FileWriter(s.LogFile, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + s.Id + "] " + line + "\n");
        } catch (IOException e) {
            // no log folder
        }
    }

    // Reads the track line if the source starts with one; returns how many data bytes are in buf
    private static int readHeader(Session s, InputStream in, byte[] buf) throws IOException {
        int n = 0;
        int r;
        while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
            n += r;
            int eol = indexOf(buf, n, (byte) '\n');
            if (eol >= 0 || buf[0] != 'v') {
                if (eol >= 0 && buf[0] == 'v') {
                    String line = new String(buf, 0, eol, StandardCharsets.US_ASCII);
                    for (String field : line.split(" ")) {
                        if (field.startsWith("video=") && !field.equals("video=none")) {
                            s.Video = field.substring(6);
                        } else if (field.startsWith("audio=") && field.length() > 6) {
                            s.Audio = Arrays.asList(field.substring(6).split(";"));
                        }
                    }
                    System.arraycopy(buf, eol + 1, buf, 0, n - eol - 1);
                    n -= eol + 1;
                }
                break;
            }
        }
        boolean known = false;
        for (String track : s.Audio) {
            known |= track.startsWith(s.AudioId + ",");
        }
        if (!known) {
            s.AudioId = s.Audio.isEmpty() ? -1 : Integer.parseInt(s.Audio.get(0).split(",")[0]);
        }
        return n > 0 ? n : in.read(buf);
    }

    private static int indexOf(byte[] buf, int n, byte b) {
        for (int i = 0; i < n; i++) {
            if (buf[i] == b) {
                return i;
            }
        }
        return -1;
    }

    private static void add(Session s, byte[] buf, int n) {
        synchronized (s) {
            s.Bytes += n;
            for (int i = 0; i < n;) {
                int part = Math.min(n - i, SEGMENT_BYTES - s.Filled);
                System.arraycopy(buf, i, s.Filling, s.Filled, part);
                s.Filled += part;
                i += part;
                if (s.Filled == SEGMENT_BYTES) {
                    s.Segments.add(s.Filling);
                    s.Filling = new byte[SEGMENT_BYTES];
                    s.Filled = 0;
                    if (s.Segments.size() > SEGMENTS_KEPT) {
                        s.Segments.remove(0);
                        s.FirstSegment++;
                    }
                }
            }
            s.notifyAll();
        }
    }

    public static int waitForNextEvent(int sessionId) {
        try {
            Session s = _sessions.get(sessionId);
            if (s == null) {
                Thread.sleep(500);
                return EVENT_NONE;
            }
            Integer event = s.Events.poll(1, TimeUnit.SECONDS);
            return event == null ? EVENT_NONE : event;
        } catch (InterruptedException e) {
            return EVENT_NONE;
        }
    }

    public static String getVideoStream(int sessionId) {
        Session s = _sessions.get(sessionId);
        return s == null ? null : s.Video;
    }

    public static int getAudioStreamCount(int sessionId) {
        Session s = _sessions.get(sessionId);
        return s == null ? 0 : s.Audio.size();
    }

    public static String getAudioStream(int sessionId, int index) {
        Session s = _sessions.get(sessionId);
        return s == null || index < 0 || index >= s.Audio.size() ? null : s.Audio.get(index);
    }

    // "<selected audio id>,<muted 0|1>,<zoom 0|1>,<bytes received>"
    public static String getPlayerStatus(int sessionId) {
        Session s = _sessions.get(sessionId);
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.AudioId + "," + (s.Muted ? 1 : 0) + "," + (s.Zoom ? 1 : 0) + "," + s.Bytes;
        }
    }

    public static void toggleZoom(int sessionId) {
        Session s = _sessions.get(sessionId);
        if (s != null) {
            synchronized (s) {
                s.Zoom = !s.Zoom;
            }
        }
    }

    public static void destroySurface(int sessionId) {
        // Nothing is drawn, so no surface is held
    }

    public static int getSegmentCount(int sessionId) {
        Session s = _sessions.get(sessionId);
        if (s == null) {
            return 0;
        }
        synchronized (s) {
            return s.segmentCount();
        }
    }

    public static boolean isOutputReady(int sessionId) {
        Session s = _sessions.get(sessionId);
        if (s == null) {
            return false;
        }
        synchronized (s) {
            return s.Bytes > 0;
        }
    }

    // The loopback server the system MediaPlayer reads session data from
    private static void startServer() {
        if (_server != null) {
            return;
        }
        try {
            _server = loopback(HttpServer.create(), 22202, "avp-server", NativeLibraryAudioVideoPlayer::serve);
        } catch (IOException e) {
            System.err.println("Session server: port 22202 unavailable: " + e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        // /direct/<id>/content.ts, /hls/<id>/index.m3u8, /hls/<id>/<n>.ts
        String[] p = ex.getRequestURI().getPath().split("/");
        Session s = null;
        try {
            s = p.length == 4 ? _sessions.get(Integer.parseInt(p[2])) : null;
        } catch (NumberFormatException e) {
            // no such session
        }
        try {
            if (s == null) {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            } else if (p[1].equals("direct") && p[3].equals("content.ts")) {
                ex.getResponseHeaders().set("Content-Type", "video/mp2t");
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                for (int next = -1; ; ) {
                    byte[] segment;
                    synchronized (s) {
                        while (s.Running && next + 1 >= s.segmentCount()) {
                            s.wait(1000);
                        }
                        next = Math.max(next + 1, s.FirstSegment);
                        if (next >= s.segmentCount()) {
                            break;
                        }
                        segment = s.Segments.get(next - s.FirstSegment);
                    }
                    out.write(segment);
                }
            } else if (p[1].equals("hls") && p[3].equals("index.m3u8")) {
                StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n");
                synchronized (s) {
                    m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(s.FirstSegment).append("\n");
                    for (int i = s.FirstSegment; i < s.segmentCount(); i++) {
                        m3u8.append("#EXTINF:1.0,\n").append(i).append(".ts\n");
                    }
                    if (!s.Running) {
                        m3u8.append("#EXT-X-ENDLIST\n");
                    }
                }
                reply(ex, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.US_ASCII));
            } else if (p[1].equals("hls") && p[3].matches("\\d+\\.ts")) {
                byte[] segment = segment(s, Integer.parseInt(p[3].replace(".ts", "")));
                if (segment == null) {
                    reply(ex, 404, "text/plain", "No such segment".getBytes(StandardCharsets.US_ASCII));
                } else {
                    reply(ex, 200, "video/mp2t", segment);
                }
            } else {
                reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException | InterruptedException e) {
            // The player went away
        } finally {
            ex.close();
        }
    }

    private static byte[] segment(Session s, int n) {
        synchronized (s) {
            return n >= s.FirstSegment && n < s.segmentCount() ? s.Segments.get(n - s.FirstSegment) : null;
        }
    }
}
