/*
 * Holds the state of one playback; a process-wide counter gives each session a distinct id at
 * construction, and public fields carry what other code fills in and reads.
 */
package com.lanbera.android.dianshi.core;

import android.media.MediaPlayer;

import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One playback of a channel (or of a file when Channel is null) on one device.
 */
public class DianShiSession {
    /**
     * Shared by all instances and incremented atomically, so sessions built on different threads
     * still get distinct ids, starting at 1.
     */
    private static final AtomicInteger _nextSessionId = new AtomicInteger(1);

    public int SessionId;
    public int NativeSessionId = -1;
    /**
     * volatile so that a stop request set on one thread is seen by another thread that reads it.
     */
    public volatile boolean ShutdownRequested = false;
    public DianShiChannel Channel;
    public HDHomeRunDevice Device;
    public DianShiChannelProperty ChannelProperty;
    public DianShiClient.VideoDecoderType DecoderType = DianShiClient.VideoDecoderType.Software;
    public MediaPlayer SystemMediaPlayer;
    public String FileName;
    public List<AudioStreamProperty> AudioStreams = new ArrayList<AudioStreamProperty>();
    public String VideoStream;

    public DianShiSession(DianShiChannel channel, HDHomeRunDevice device, DianShiChannelProperty property) {
        SessionId = _nextSessionId.getAndIncrement();
        Channel = channel;
        Device = device;
        ChannelProperty = property;
    }
}
