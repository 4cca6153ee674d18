/*
 * Drives ActivityDianShi through PlayDriver: each test picks a video decoder, taps a channel tile
 * and checks the FragmentPlay that opens. It checks the overlay texts, the URL the system
 * MediaPlayer is started on for each hardware decoder type, and how a stream error, activity
 * recreation, keys, buttons and an audio-track choice end or restart playback. Every test sets
 * _controller through tap or PlayDriver.start, and tearDown relies on it to pause, stop and
 * destroy the activity before stopping DeviceStandIn. Waits pump the looper up to a limit given in
 * milliseconds.
 */
package com.lanbera.android.dianshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.common.jni.NativeLibraryAudioVideoPlayer;

import com.lanbera.android.dianshi.AppDriver;
import com.lanbera.android.dianshi.PlayDriver;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.hdhr.DeviceStandIn;

/** Playing a channel from the grid, through each decoder path, and the playback controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FragmentPlayTest {
    private ActivityController<ActivityDianShi> _controller;
    private ActivityDianShi _activity;

    /**
     * Starts the activity with any extra scanned channels. The decoder is set on the client before
     * the tap, so the session the tap creates uses it, and the method returns the FragmentPlay
     * that opens.
     */
    private FragmentPlay tap(String decoder, String number, DianShiChannel... scanned) throws Exception {
        _controller = PlayDriver.start(scanned);
        _activity = _controller.get();
        PlayDriver.client().VideoDecoderString = decoder;
        return PlayDriver.tap(_activity, number);
    }

    @After
    public void tearDown() {
        // tearDown assumes the test set _controller. A test that never starts the activity would
        // throw NullPointerException here.
        _controller.pause().stop().destroy();
        DeviceStandIn.stop();
    }

    private static String text(FragmentPlay play, int id) {
        return ((TextView) play.getView().findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).isShown();
    }

    /** The system player is started on the URL it was given. */
    private String started(FragmentPlay play) throws Exception {
        // Waits up to 15000 ms for the shadow MediaPlayer to reach STARTED, then returns the first
        // URL PlayDriver recorded as opened. A timeout fails the assertion rather than returning.
        MediaPlayer mp = play.getSession().SystemMediaPlayer;
        assertTrue(AppDriver.pumpUntil(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED, 15000));
        return PlayDriver.Opened.get(0);
    }

    @Test
    public void softwareDecoderPlaysTileWithOverlay() throws Exception {
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_SOFTWARE, "2.1");
        // Joins the channel number, name, source device id, decoder label and transcoder label
        // with spaces. No transcoder is chosen in this test, and that label reads N/A.
        assertEquals("2.1 KTVU-HD 1040A2B7 SW N/A", String.join(" ", text(play, R.id.livetv_playback_textView_channel_identifier),
                text(play, R.id.livetv_playback_textView_channel_text), text(play, R.id.fragment_play_device),
                text(play, R.id.fragment_play_decoder), text(play, R.id.fragment_play_transcoder)));
        // The loading bar shows right after the tap, before playing reports true.
        assertTrue(shown(play.getView(), R.id.livetv_playback_progressbar_loading));
        assertTrue(PlayDriver.playing(_activity, 10000));
        assertEquals(2, play.getSession().AudioStreams.size());
        // Playing a channel puts it first in the recent category.
        assertEquals("2.1", PlayDriver.client().getChannels(DianShiClient.CATEGORY_RECENT).get(0).getChannelNumber());
    }

    @Test
    public void hardwareAPlaysLineupUrl() throws Exception {
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_A, "4.1");
        // Decoder type A gives the channel's own URL straight to the system player.
        assertEquals(play.getSession().Channel.URL, started(play));
        assertEquals("HW-A", text(play, R.id.fragment_play_decoder));
    }

    @Test
    public void hardwareBPlaysLoopbackStream() throws Exception {
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_B, "2.2");
        // Type B plays a loopback URL on port 22202 built from the native session id.
        assertEquals("http://localhost:22202/direct/" + play.getSession().NativeSessionId + "/content.ts", started(play));
    }

    @Test
    public void hardwareCPlaysHlsOfTranscodedStream() throws Exception {
        _controller = PlayDriver.start();
        _activity = _controller.get();
        // The transcoder is set before the tap, so the device request carries transcode=mobile and
        // the player gets an HLS playlist for the same native session.
        PlayDriver.client().Transcoder = "Mobile";
        PlayDriver.client().VideoDecoderString = DianShiClient.DECODER_TYPE_HARDWARE_TYPE_C;
        FragmentPlay play = PlayDriver.tap(_activity, "5.1");
        int id = play.getSession().NativeSessionId;
        assertEquals("http://localhost:22202/hls/" + id + "/index.m3u8", started(play));
        assertEquals("Mobile", text(play, R.id.fragment_play_transcoder));
        assertTrue(DeviceStandIn.Streamed.contains("/auto/v5.1?transcode=mobile"));
        // The native player reports the transcoded video stream as codec, width and height.
        assertEquals("h264,1280,720", NativeLibraryAudioVideoPlayer.getVideoStream(id));
    }

    @Test
    public void legacyDevicePlaysScannedChannel() throws Exception {
        // A scanned channel whose SourceIdentifier is the device id the overlay shows.
        DianShiChannel scanned = new DianShiChannel("KOFY-HD", 20, 1, 20, 1, "us-bcast");
        scanned.SourceIdentifier = "131B2D4F";
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_SOFTWARE, "20.1", scanned);
        assertTrue(PlayDriver.playing(_activity, 10000));
        assertEquals("131B2D4F", text(play, R.id.fragment_play_device));
        assertEquals(1, play.getSession().AudioStreams.size());
    }

    @Test
    public void streamErrorShowsDialogAndStops() throws Exception {
        tap(DianShiClient.DECODER_TYPE_SOFTWARE, "7.1");
        // Streaming 7.1 fails with HTTP 403. The native log records the start and the error, and
        // once the dialog appears the play fragment is gone and the grid shows.
        assertTrue(AppDriver.pumpUntil(() -> AppDriver.dialog() != null, 10000));
        assertTrue(PlayDriver.text(AppDriver.dialog()).contains("Unable to stream channel: '7.1"));
        String nativeLog = Utils.readFileToString(new File(PlayDriver.client().getRunTimeInfo().getNativeLogFileFullName()), "\n");
        assertTrue(nativeLog, nativeLog.matches("(?s).*start http://.*/auto/v7.1\n.*ERROR: HTTP 403.*"));
        assertNull(PlayDriver.play(_activity));
        assertTrue(shown(_activity.getWindow().getDecorView(), R.id.tv_ui));
    }

    @Test
    public void recreateWhilePlayingComesBackToGrid() throws Exception {
        tap(DianShiClient.DECODER_TYPE_SOFTWARE, "2.1");
        assertTrue(PlayDriver.playing(_activity, 10000));
        // Recreating mid-playback does not bring the player back. The activity returns to the grid
        // with the tile still present.
        _activity = _controller.recreate().get();
        assertNull(PlayDriver.play(_activity));
        assertTrue(shown(_activity.getWindow().getDecorView(), R.id.tv_ui));
        assertTrue(PlayDriver.tile(_activity, "2.1") >= 0);
    }

    @Test
    public void volumeKeyWithoutPurchaseStaysMuted() throws Exception {
        tap(DianShiClient.DECODER_TYPE_SOFTWARE, "2.1");
        assertTrue(PlayDriver.playing(_activity, 10000));
        // Without the purchase, a volume key only shows a toast and the music stream stays at 0.
        PlayDriver.key(_activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("In-App Purchase is required for full playback.", ShadowToast.getTextOfLatestToast());
        AudioManager am = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void overlayKeysAndButtons() throws Exception {
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_SOFTWARE, "2.1");
        assertTrue(PlayDriver.playing(_activity, 10000));
        View root = _activity.getWindow().getDecorView();
        // Center opens the overlay, Back shows the grid over it, the close-grid button hides the
        // grid again, and the play button requests shutdown and returns to the grid.
        assertTrue(!shown(root, R.id.container_overlay));
        PlayDriver.key(_activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown(root, R.id.container_overlay));
        PlayDriver.key(_activity, KeyEvent.KEYCODE_BACK);
        assertTrue(shown(root, R.id.tv_ui));
        root.findViewById(R.id.activity_tv_imageView_close_grid).performClick();
        assertTrue(!shown(root, R.id.tv_ui) && shown(root, R.id.container_overlay));
        root.findViewById(R.id.imageView_play).performClick();
        // The condition is never true, so this just pumps the looper for 200 ms and lets the stop
        // run.
        AppDriver.pumpUntil(() -> false, 200);
        assertNull(PlayDriver.play(_activity));
        assertTrue(play.getSession().ShutdownRequested && shown(root, R.id.tv_ui));
    }

    @Test
    public void pickedAudioTrackRestartsPlayback() throws Exception {
        FragmentPlay play = tap(DianShiClient.DECODER_TYPE_SOFTWARE, "2.1");
        assertTrue(PlayDriver.playing(_activity, 10000));
        play.getView().findViewById(R.id.imageView_audio_stream).performClick();
        AlertDialog d = AppDriver.dialog();
        // The dialog lists each audio track with codec, channels, bitrate, sample rate and
        // language, and marks the one in use.
        assertTrue(PlayDriver.text(d).contains("Track #1 - In Use\nac3    6 CH    384 KB/S    48000 Hz    eng\nTrack #2\n"));
        shadowOf(d).clickOnItem(1);
        // Picking the second item opens a new fragment; next waits up to 5000 ms for one other
        // than play.
        FragmentPlay restarted = PlayDriver.next(_activity, play, 5000);
        assertNotSame(play, restarted);
        assertTrue(PlayDriver.playing(_activity, 10000));
        // The choice is saved as AudioTrack 52 on 2.1's property, and the new native session's
        // status starts with that track.
        assertEquals(52, PlayDriver.client().ChannelPropertyManager.getProperty("2.1").AudioTrack);
        assertTrue(NativeLibraryAudioVideoPlayer.getPlayerStatus(restarted.getSession().NativeSessionId).startsWith("52,"));
    }
}
