/*
 * Runs a TV input service that, when created, discovers network tuner devices, decides which are
 * enabled, and for one guide-source setting starts a background thread that downloads guide data.
 * Each session reads the tuned channel's row from the TV provider, rebuilds the channel from its
 * JSON provider data, and queues a delayed play request on its own worker thread. That worker
 * stops any previous playback and starts the new one on the last valid surface. An overlay shows
 * while buffering and hides once a video size or a native play event arrives. The shared client
 * singleton holds device lists, settings and purchase state for the service and all of its
 * sessions.
 */
package com.lanbera.android.dianshi.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import app.common.jni.NativeLibraryAudioVideoPlayer;
import app.common.jni.NativeLibraryHDHomeRun;

import com.lanbera.android.common.AndroidLogger;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.async_task.HDHomeRunDownloadGuideRunnable;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.fragment.FragmentPlay;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @see android.media.tv.TvInputService
 *
 */
public class TvInputServiceInstaTV extends TvInputService {
    /**
     * Used by getChannelById to read channel rows. It is set in onCreate, before any session can
     * be created.
     */
    private ContentResolver _contentResolver;
    /**
     * Working folder from the client's runtime info, passed to startPlayDianShiSession each time a
     * session plays.
     */
    private String _workingDir;
    /**
     * Set only when the guide source is the device type. Otherwise this and _guideTask stay null.
     */
    private Thread _threadGuide = null;
    /**
     * onDestroy stops this task by setting its StopRequested flag; the thread is never joined or
     * interrupted.
     */
    private HDHomeRunDownloadGuideRunnable _guideTask = null;
    /**
     * Singleton whose EnabledDevices list decides whether sessions are created and which devices a
     * tuned channel may use.
     */
    private DianShiClient _client;
    
    /**
     * Maps the saved enabled IDs to devices. If none match and an ID list was saved, it clears and
     * saves that list, then falls back to getUsableDevices(null, false). If the saved list was
     * already null, no fallback runs and the result stays empty. The result is stored even when
     * empty, and an empty list makes onCreateSession refuse sessions.
     */
    public void simpleProcessDevices() {
        
        // Load or save settings.
        List<HDHomeRunDevice> usableDevices = _client.getDevicesWithIds(_client.EnabledDeviceIDs);
        if ( usableDevices.size() == 0 ) {
            Log.debug("No hdhomerun device is enabled, reset and trying to enable all");
            
            if ( _client.EnabledDeviceIDs != null ) {
                _client.EnabledDeviceIDs = null;
                _client.save(this);
                usableDevices = _client.getUsableDevices(null, false);
            }
        }
        
        // An empty list is only logged; the steps below still run and record zero enabled devices.
        if ( usableDevices.size() == 0 ) {
            Log.error("No device is enabled.");
        }
        
        _client.setEnabledDevices(usableDevices);

        String enabledDevices = _client.getEnabledDevicesString();
        Log.debug("Enable " + usableDevices.size() + " devices by string: " + enabledDevices);
        
    }
    
    /**
     * Order matters here. Logging starts first, the client is fetched before its working folder is
     * read, and devices are discovered and stored as available before simpleProcessDevices selects
     * the enabled ones.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.debug("onCreate()");
        
        // Blocks startup until a debugger attaches, but only when the build flag is set.
        if ( BuildConfig.getDebugWaitForDebugger() ) {
            Debug.waitForDebugger();
        }
        
        // Note that our logger is created in TvInputService context, not true activity context
        Log.initWithLogger(new AndroidLogger(), null, true);
        Log.info("Logging system initialized...");
        
        _client = DianShiClient.getInstance(this);
        _workingDir = _client.getRunTimeInfo().getWorkingFolder();
        
        // Detect and find HDHomeRun devices
        List<HDHomeRunDevice> devices = DianShiUtils.discoverDevice();
        
        // Set them as available right here
        _client.setAvailableDevice(devices);
        
        // Simply process devices right here
        simpleProcessDevices();
        
        // Get the content resolver so that we can query the channel database
        _contentResolver = this.getContentResolver();
        
        // Track the environment with the discovered devices
        DianShiUtils.trackEnvironment(this, devices, true, _client.SOC, _client.hasPremiumPurchase());
        
        // Get Guide Data and save to database
        if ( _client.GuideSource == DianShiClient.GuideSourceType.HDHomeRun ) {
		// The input ID comes from this service's own component name, so the guide runnable works
		// against this input's channels.
		String inputId = AndroidUtils.getInputIdFromComponentName(this, new ComponentName(this.getPackageName(), TvInputServiceInstaTV.class.getName())); // <package>/<service>
		_guideTask = new HDHomeRunDownloadGuideRunnable(null, this, inputId);
            // A plain thread keeps the guide download off the thread that runs onCreate, so
            // creation returns at once.
            _threadGuide  = new Thread(_guideTask);
            _threadGuide.start();
        }
        
    }
    
    @Override
    public void onDestroy() {
        Log.debug("onDestroy()");
        // Stopping is cooperative. The flag is set and destruction goes on without waiting, so the
        // download may still be running briefly afterward.
        if ( _guideTask != null ) {
            _guideTask.StopRequested = true;
        }
        super.onDestroy();
    }
    
    /**
     * Returns null when no device is enabled, which tells the framework that session creation
     * failed. The warning toast is posted to the main looper because toasts need a looper thread.
     */
    @Override
    public Session onCreateSession(String sessionId) {
        Log.debug("onCreateSession()");
        
        Session session = null;
        
        // In case there is no enabled device, it does not make sense to create session.
        if ( _client.EnabledDevices.size() == 0 ) {
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            final TvInputServiceInstaTV service = this;
            Log.error("Failed to create session because no enabled device is found.");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(service, "Unable to find any HDHomeRun device. Please check network.", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        else {
            session = new TvInputSessionInstaTV(this);
        }

        return session;
    }

    
    /**
     * A playback session for one tuned view. It implements Handler.Callback so that MSG_PLAY is
     * handled on its own worker thread rather than the caller's.
     */
    private class TvInputSessionInstaTV extends Session implements Handler.Callback {
        
        /**
         * The only message code handled. handleMessage logs any other code and returns false.
         */
        private static final int MSG_PLAY = 1;
        /**
         * Main-thread handler for overlay changes, toasts and the purchase prompt. onTune clears
         * its pending posts on every tune.
         */
        private Handler _uiHandler = new Handler(Looper.getMainLooper());
        private final Handler _workerHandler;
        private HandlerThread _workerHandlerThread;
        private TvInputServiceInstaTV _service;
        
        /**
         * Holds the last valid surface. A null or invalid surface leaves the old value in place,
         * and playSession checks validity again before using it.
         */
        private Surface _surface;
        private View _overlay;
        
        /**
         * The playing session. Only handleMessage sets it, after playSession; stopExistingSession
         * clears it.
         */
        private DianShiSession _session;
        
        /**
         * The worker thread must be started before getLooper is called on it. Enabling the overlay
         * view makes the framework call onCreateOverlayView.
         */
        public TvInputSessionInstaTV(TvInputServiceInstaTV service) {
            super(service);
            _service = service;
            
            _workerHandlerThread = new HandlerThread("TvInputSessionInstaTV Worker Handler Thread");
            _workerHandlerThread.start();
            _workerHandler = new Handler(_workerHandlerThread.getLooper(), this);
            
            setOverlayViewEnabled(true);
        }

        @Override
        public void onRelease() {            
            // Quitting the worker looper discards a queued MSG_PLAY, so a pending tune never
            // plays. The current stream is then stopped on the calling thread.
            Log.debug("onRelease()");
            // Ends the worker thread and drops a play request still waiting on it.
            _workerHandlerThread.quit();
            stopExistingSession();
        }

        @Override
        public boolean onSetSurface(Surface surface) {  // Set the surface to be used by this session
            // Returns true only for a non-null, valid surface, and only such a surface is stored.
            boolean result = surface != null && surface.isValid();            
            if ( result ) {
                Log.debug("Setting surface: " + surface);
                _surface = surface; // Does not take ownership
            }
            else {
                Log.debug("Ignoring invalid surface: " + surface);
                result = false;
            }
            return result;
        }

        @Override
        public void onSetCaptionEnabled(boolean enabled) {            
        }

        @Override
        public View onCreateOverlayView() {
            // Inflated once per session. After that, show/hideOverlayOnUiThread only toggle its
            // visibility.
            _overlay = AndroidUtils.inflateView(_service, R.layout.fragment_tvinput_overlay);
            return _overlay;
        }

        /**
         * Queries one channel row with a two-column projection, so index 0 is the display number
         * and index 1 is the JSON provider data. Returns null for a null cursor, no row, null JSON
         * or unparseable JSON. On success it stamps the row ID into UriId.
         */
        private DianShiChannel getChannelById(long id) {
            String displayNumber;
            DianShiChannel channel = null;
            
            Log.debug("Getting channel with id: " + id);
            
            // Use projection to get internal provider data
            String[] projection = new String[] {
                TvContract.Channels.COLUMN_DISPLAY_NUMBER,
                TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA
            };

            // Execute this query
            Cursor c = _contentResolver.query(TvContract.buildChannelUri(id), projection, null, null, null);
            if (c == null) {
                Log.error("Unexpected null cursor");
            } else {
            
                String json = null;
                displayNumber = null;
                // An empty result leaves both values null, which is then reported as missing
                // provider data.
                if (c != null && c.moveToFirst()) {
                    displayNumber = c.getString(0);
                    json = c.getString(1);
                }
                c.close();
                
                if ( json == null ) {
                    Log.error("Failed to get internal provider data");
        } else {
                    Log.debug("Reconstruct channel: " + displayNumber + " with Json data: " + json);
                    channel = DianShiChannel.fromJsonString(json);
                    if ( channel == null ) {
                        Log.error("Unable to parse json string:" + json);
                    } else {
                        channel.UriId = id;  // Save the URI ID, very useful
                    }
                }                
            }

            return channel;
        }
        
        @Override
        public void onSetStreamVolume(float volume) {
            Log.debug("onSetStreamVolume() to: " + volume);
        }

        /**
         * Builds listeners that start playback once prepared, swallow errors by returning true,
         * and on a size change recompute height from the aspect ratio of the current _session's
         * device, publish track info and hide the overlay.
         */
        private MediaPlayer createMediaPlayer(Surface surface) {
            
            MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            };
            
            MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.debug("MediaPlayer onError(), what: " + what + ", extra: " + extra);
                    return true;
                }
            };
            
            MediaPlayer.OnVideoSizeChangedListener onSize = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    
                    float ar = DianShiUtils.getAspectRatio(_session.Device, width, height, _client.Transcoder);
                    // The height comes from width divided by the aspect ratio, not from the
                    // decoder. For example, width 704 with a ratio of 4/3 gives 528.
                    int h = (int) (width / ar);
                    Log.debug("Set video size with computed height to: " + width + "x" + h + ", original height: " + height);
                    
                    addAudioVideoInfo(width, h);
                    
                    hideOverlayOnUiThread();
                }
            };
            
            return DianShiUtils.createDefaultMediaPlayer(surface, onPrepared, onError, onSize);
        }

        /**
         * Takes the numeric ID at the end of the channel URI. Returns true once a play request is
         * queued, before any playback has begun. A missing channel or no idle device returns
         * false.
         */
        @Override
        public boolean onTune(Uri channelUri) {
            boolean result = false;
            long id = ContentUris.parseId(channelUri);
            Log.debug("onTune() with channel URI: " + channelUri);
            
            DianShiChannel ch = getChannelById(id);
            if ( ch == null ) {
                Log.error("Failed to find channel with uri: " + channelUri);
            } else {


                // Must use the same instance of device so that realtime device status such as idle status can be get
                ch.Devices.addAll(_client.EnabledDevices);
                
                HDHomeRunDevice idleDevice = DianShiUtils.getIdleDevice(ch);
                if ( idleDevice == null ) {
                    Log.error("Unable to find any idle device.");
                } else {

                    // Create a new playback session because TVInput does not do it.
                    DianShiSession session = DianShiUtils.createDianShiSession(_client, ch, _client.ChannelPropertyManager);
                    
                    // Request play!
                    _uiHandler.removeCallbacksAndMessages(null);
                    // Clearing both handlers drops an earlier queued play and pending overlay
                    // posts. If channel A and then channel B are tuned within 800 ms, A's message
                    // is removed and only B plays.
                    _workerHandler.removeCallbacksAndMessages(null);
                    Message msg = _workerHandler.obtainMessage(MSG_PLAY, session);
                    _workerHandler.sendMessageDelayed(msg, 800);
                    result = true;
                    
                    }

                }
            
            return result;
        }
        
        
        /**
         * Runs on the main thread because it touches views. It tells the framework video is
         * available before hiding the overlay.
         */
        private void hideOverlayOnUiThread() {
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyVideoAvailable();
                    _overlay.setVisibility(View.GONE);
                }
            });
        }
        
        /**
         * Reports the video as unavailable with a buffering reason, then shows the overlay over
         * the blank picture.
         */
        private void showOverlayOnUiThread() {
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING);
                    _overlay.setVisibility(View.VISIBLE);
                }
            });
        }
        
        
        
        /**
         * Starts a thread that blocks on native events and hides the overlay on each play event.
         * ShutdownRequested is checked only between events, so the thread leaves its loop after
         * the next event returns once the flag is set.
         */
        private void startPeriodicThreadSoftware(final DianShiSession session) {
        Log.debug("Start periodic thread for session: " + session.SessionId + ", native session: " + session.NativeSessionId);
            
            Thread softwareDecoderPeriodicThread = new Thread() {
                @Override
                public void run() {
                    
                    while ( !session.ShutdownRequested ) {
                        // <1> Wait for event
                        int event = NativeLibraryAudioVideoPlayer.waitForNextEvent(session.NativeSessionId);
                    
                        // <2> Handle events
                        if ( event == FragmentPlay.AVP_EVENT_PLAY ) {
                            Log.debug("Handle AVP_EVENT_PLAY event and get audio/video information");
                            hideOverlayOnUiThread();
                        }

                    }
                    
                    Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
                    
                    }
            };
            
            softwareDecoderPeriodicThread.start();
            
        }
        
        
        /**
         * Publishes one video track with the given size and one stereo 48 kHz audio track, using
         * the fixed IDs video-0 and audio-0, and selects both. It is called from the size listener
         * and from native-event threads.
         */
        private void addAudioVideoInfo(int w, int h) {
            
            // Build video track
            List<TvTrackInfo> tracks = new ArrayList<TvTrackInfo>();
            TvTrackInfo.Builder bldr;

            // Add track video
            String vt = "video-0";
            bldr = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, vt);
            bldr.setVideoHeight(h);
            bldr.setVideoWidth(w);
            tracks.add(bldr.build());
            
            // Add track audio
            int channels = 2;  // Always two audio channels
            String at = "audio-" + 0;
            Log.debug("Adding audio track with channels:" + channels);
            bldr = new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, at);
            bldr.setAudioChannelCount(channels);
            bldr.setAudioSampleRate(48000);
            tracks.add(bldr.build());
            
            // Notify
            notifyTracksChanged(tracks);
            notifyTrackSelected(TvTrackInfo.TYPE_VIDEO, vt);
            notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, at);
        }

        
        /**
         * Teardown order: ask native streaming to stop, stop and release the system player, clear
         * the surface, then flag shutdown. A failed native stop is only logged and the remaining
         * steps still run. Does nothing when no session is playing.
         */
        private void stopExistingSession() {
            
            Log.debug("Stop current session if there is any");
            
            if ( _session == null ) {
                Log.debug("No session to stop, skip");
            }
            else {
                Log.debug("Stop native playback session: " + _session.NativeSessionId);
                
                // Native Lib: Request stream stop
                if ( !NativeLibraryHDHomeRun.requestStreamStop(_session.NativeSessionId) ) {
                    Log.error("Failed to request native streaming session to stop, abort.");
                }
                
                if ( _session.SystemMediaPlayer != null ) {
                    _session.SystemMediaPlayer.stop();
                    _session.SystemMediaPlayer.release();
                    _session.SystemMediaPlayer = null;
                    }

                AndroidUtils.clearSurface(_surface);
                
                // The periodic threads watch this flag, so each exits after its next native event.
                _session.ShutdownRequested = true;
                _session = null;
            }
            
        }

		// Reports the video stream information once native playback starts
        private Thread createPeriodicThread(final DianShiSession session)
        {
            // The thread is created but not started here; the caller hands it to
            // startPlayDianShiSession. The VideoStream text is split on commas into codec, width
            // and height, so "h264,1920,1080" publishes 1920x1080. A null value, any other element
            // count, or a non-numeric size falls back to 704x480.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    while ( !session.ShutdownRequested )
                    {
                        int event = NativeLibraryAudioVideoPlayer.waitForNextEvent(session.NativeSessionId);
                    
                        if ( event == FragmentPlay.AVP_EVENT_PLAY)
                        {
                            Log.debug("Handle AVP_EVENT_PLAY event and get audio/video information");
				
                            session.VideoStream = NativeLibraryAudioVideoPlayer.getVideoStream(session.NativeSessionId);
                
                            if (session.VideoStream != null) {
                                String[] items = session.VideoStream.split(",");
                                if (items.length == 3) {
                                    try {
                                        String codec_name = items[0];
                                        int video_width = Integer.parseInt(items[1]);
                                        int video_height = Integer.parseInt(items[2]);
                                        addAudioVideoInfo(video_width, video_height);
                                    } catch (Exception e) {
                                        Log.exception(e);
                                        Log.error("Unexpected error: " + items + ", adding default info.");
                                        addAudioVideoInfo(704, 480);
                                    }
                                } else {
                                    Log.error("Unexpected number of elements: " + items + ", adding default info.");
                                    addAudioVideoInfo(704, 480);
                                }
                            } else
                                addAudioVideoInfo(704, 480);
                            hideOverlayOnUiThread();
                        }
                    }
                    Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
                }
            };
        return thread;
        }		


        /**
         * With a null or invalid surface, only an error toast is shown and nothing plays;
         * handleMessage still records the session as current.
         */
        private void playSession(Surface surface, DianShiSession session) {
            
            if ( surface == null || !surface.isValid() ) {
                String msg = "Unexptected null or invalid surface.";
                Log.error(msg);
                AndroidUtils.showToastInUIThread(_uiHandler, _service, msg);
            } else {
            
			// Without a premium purchase, software decoding is chosen and the purchase prompt is
			// posted to the main thread, while playback continues either way.
			boolean bBuyPremium = !_client.hasPremiumPurchase();			
			boolean bSoftwareDecode = bBuyPremium;
			DianShiChannel channel = session.Channel;
			
			// Play the HDHomeRun URL directly.
            HDHomeRunDevice device = session.Device;
            // Overwrites the channel URL with a direct stream address on the chosen device's IP,
            // port 5004, with a path made of v followed by the channel number.
            channel.URL = String.format("http://%s:5004/auto/v%s", device.IP, channel.getChannelNumber());

			if ( bBuyPremium )
			{
				final TvInputServiceInstaTV service = _service;
				_uiHandler.post(new Runnable() {
					 @Override
					 public void run() {
					   DianShiUtils.showInAppPurchase(service);
					 }
				});
			}
			
	  		Log.debug("Play channel: " + channel.toString());

			// Runs when streaming cannot continue. It reads the channel from the _session field at
			// the moment it runs, not from the local session.
			Runnable onStop = new Runnable()
			{
				@Override
				 public void run() {
				   Log.error("Handle unable to play");
				   DianShiUtils.showErrorUnableToStreamOnMainThread(_uiHandler, _service, _session.Channel);
				 }
			};

			MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
				mp.start();
				}
			};
			
			MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.debug("MediaPlayer onError(), what: " + what + ", extra: " + extra);
					return true;
				}
			};
			
			// Same height derivation as in createMediaPlayer, but it uses the device of the
			// session being played.
			MediaPlayer.OnVideoSizeChangedListener onSize = new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					
					float ar = DianShiUtils.getAspectRatio(session.Device, width, height, _client.Transcoder);
					int h = (int) (width / ar);
					Log.debug("Set video size with computed height to: " + width + "x" + h + ", original height: " + height);

					addAudioVideoInfo(width, h);
					
					hideOverlayOnUiThread();
				}
			};

			// Created unstarted and passed along with the listeners, so startPlayDianShiSession
			// decides whether and when it runs.
			final Thread swDecoderPeriodicThread = createPeriodicThread(session);

			DianShiUtils.startPlayDianShiSession(bSoftwareDecode, _workingDir, session, surface, _client, onStop, _uiHandler, swDecoderPeriodicThread, onPrepared, onError, onSize);
            }
        }
        
    
        /**
         * Runs on the worker thread. It shows the buffering overlay, stops the old session, plays
         * the new one, then records it.
         */
        @Override
        public boolean handleMessage(Message msg) {
            
            switch (msg.what) {
                
            case MSG_PLAY:                
                Log.debug("Handling message: MSG_PLAY");
                showOverlayOnUiThread();
                DianShiSession session = (DianShiSession)msg.obj;
                
                stopExistingSession();
                playSession(_surface, session);
                
                // Assigned only after stopExistingSession and playSession, so the stop call above
                // acts on the previous session and never on this one.
                _session = session;
                
                return true;
                
            }
            
            Log.error("Unhandled message code: " + msg.what);
            return false;
        }
        
    }
    
}
