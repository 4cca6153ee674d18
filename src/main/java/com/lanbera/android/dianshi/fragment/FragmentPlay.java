/*
 * Plays a live TV channel or a local file onto a video surface and draws control, guide, volume
 * and brightness overlays above it. A session is handed in through play() before the view is
 * created. onCreateView reads that session, and playback starts once a valid Surface arrives
 * through surfaceChanged or onResume, with _playing keeping it to one start. Live channels go
 * through DianShiUtils.startPlayDianShiSession with MediaPlayer listeners and a native event
 * thread, while files start a native file stream and its own event loop thread. Both loops wait
 * for native player events, post UI changes to the main thread and send errors to the hosting
 * activity through requestStop. Taps, swipes, D-pad keys and timers show or hide the overlays and
 * change volume or brightness.
 */
package com.lanbera.android.dianshi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.jni.NativeLibraryAudioVideoPlayer;
import app.common.jni.NativeLibraryHDHomeRun;

import com.lanbera.android.av.VideoSurfaceView;
import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.adapter.AdapterAudioStream;
import com.lanbera.android.dianshi.core.AudioStreamProperty;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideProgram;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback so the lifecycle of the video surface decides when playback
 * may start and when the native player must drop its surface.
 */
public class FragmentPlay extends Fragment implements SurfaceHolder.Callback {
	public enum AspectRatioType {
		AspectRatio_16_9, AspectRatio_4_3_FULL, AspectRatio_4_3_ZOOM,
	}

	private VideoSurfaceView _videoSurfaceView;
	private ProgressBar _progressBar_loading;
	private RelativeLayout _container_overlay_control;
	private RelativeLayout _container_test;
	private RelativeLayout _container_control_bv; // Touch Control Overlay
													// Container

	private ImageView _imageView_toggle_zoom;
	private ImageView _imageView_toggle_grid;
	private ImageView _imageView_stop;
	private ImageView _imageView_volumeUP;
	private ImageView _imageView_volumeDown;
	private ImageView _imageView_channel_logo;

	private ImageView _imageView_audio_only;
	private TextView _textView_channel_number;
	private TextView _textView_channel_name;
	private TextView _textView_test_status;
	private TextView _textView_device;
	private TextView _textView_decoder;
	private TextView _textView_transcoder;
	private TextView _control_text, _control_title;
	private ImageView _control_image;
	private ImageView _imageView_audioStream;
	/**
	 * Bound to the main looper, so anything posted to it from a worker thread runs on the UI
	 * thread. It is handed to startPlayDianShiSession and to the error dialog helpers.
	 */
	private Handler _uiHandler = new Handler(Looper.getMainLooper());
	private View _rootView;
	/**
	 * Starts true because the overlays are visible when the layout is inflated. Every toggle and
	 * key handler reads it to choose between fading in and fading out.
	 */
	private boolean _overlayVisible = true;
	private Timer _timer_fadeOutOverlay;
	private int _retry = 0;
	private boolean _showTestingStat = false;
	/**
	 * Set in onCreateView. While false, volume changes become a purchase prompt plus a forced
	 * mute.
	 */
	private boolean _hasPremiumPurchase = false;
	/**
	 * Guards tryPlayWithSurface so surfaceChanged and onResume do not both start a session.
	 * onPause clears it after stopping, so the next valid surface can start again.
	 */
	private boolean _playing = false;
	/**
	 * Fit state used only for decoders other than Software, which zoom inside the native player
	 * instead.
	 */
	private boolean _zoom = false;

	private ActivityDianShi _activity;

	// Guide Overlay
	private RelativeLayout _container_overlay_guide;
	private TextView _textView_guide_current_text;
	private TextView _textView_guide_current_time;
	private TextView _textView_guide_current_detail;
	private TextView _textView_guide_next_text;
	private TextView _textView_guide_next_time;
	private ImageView _imageView_guide_current_program;
	/**
	 * Recomputed by every loadGuideOverlay call. It is true only when the channel's guide has a
	 * current program.
	 */
	private boolean _hasGuideData = false;

	/**
	 * Last valid surface seen in surfaceChanged, kept so onResume can restart playback when no new
	 * surface callback will come.
	 */
	private Surface _surface;

	private DianShiClient _client;
	/**
	 * Assigned by play(). It must be non-null before onCreateView runs, because onCreateView reads
	 * its DecoderType at once.
	 */
	private DianShiSession _session;
	private View.OnTouchListener _overlayOnTouchListener;
	private GestureDetector _gestureDetector;
	private String _workingDir;
	/**
	 * Pending timer that hides the volume/brightness bubble. It is replaced on each change, so
	 * repeated presses push the hide time back.
	 */
	private Timer _timer_fadeOutControl;

	/**
	 * Event codes compared against the result of NativeLibraryAudioVideoPlayer.waitForNextEvent.
	 * The loops in this class act only on PLAY and ERROR, and pass over OPEN.
	 */
	public static int AVP_EVENT_UNKNOWN = 0;
	public static int AVP_EVENT_OPEN = 1;
	public static int AVP_EVENT_PARSED = 2;
	public static int AVP_EVENT_BUFFER = 3;
	public static int AVP_EVENT_PLAY = 4;
	public static int AVP_EVENT_STOP = 5;
	public static int AVP_EVENT_ERROR = 6;

	public static int AVP_EVENT_PAUSE = 7;
	public static int AVP_EVENT_SEEK = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.info("onCreate()");
		// The cast requires the hosting activity to be ActivityDianShi; any other host throws
		// ClassCastException here.
		_activity = (ActivityDianShi) getActivity();
	}

	/**
	 * Sets ShutdownRequested first, so the event loops leave after their current blocking wait
	 * returns and handleError stays silent. A failed native stop request is only logged. With the
	 * system MediaPlayer, stop() runs only when it is playing, but release() always runs, so this
	 * player cannot be used again afterwards.
	 */
	public void stopPlay() {
		Log.debug("Stop playback session: " + _session.SessionId);
		_session.ShutdownRequested = true;
		Log.debug("Stop native playback session: " + _session.NativeSessionId);
		if (!NativeLibraryHDHomeRun.requestStreamStop(_session.NativeSessionId)) {
			Log.error("Failed to request stream to stop");
		}
		if (DianShiUtils.useSystemMediaPlayer(_session)) {
			if (_session.SystemMediaPlayer.isPlaying()) {
				Log.debug("Stop media player");
				_session.SystemMediaPlayer.stop();
			} else {
				Log.debug("MediaPlayer isn't playing so skip stopping");
			}
			Log.debug("Release media player");
			_session.SystemMediaPlayer.release();
		}
	}

	/**
	 * Builds the highlight shown behind overlay buttons: a white-to-transparent radial glow of
	 * radius 24 dp for the pressed, focused or selected states. StateListDrawable picks the first
	 * matching state, so the transparent WILD_CARD entry must stay last or it would hide the glow.
	 */
	private StateListDrawable _getGrowEffectDrawable() {
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFFFFFFFF,
						0x00000000 });
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gd.setGradientRadius(AndroidUtils.dpToPx(_activity, 24.0f));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, gd);
		drawable.addState(new int[] { android.R.attr.state_focused }, gd);
		drawable.addState(new int[] { android.R.attr.state_selected }, gd);
		drawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
		return drawable;
	}

	/**
	 * Binds the overlay buttons and links them left to right through explicit next-focus IDs:
	 * stop, volume down, volume up, audio stream, zoom and grid. handleNavigation depends on these
	 * links, because it moves focus with focusSearch.
	 */
	private void _loadOverlay(View rootView) {
		// setup UI
		_imageView_stop = (ImageView) rootView
				.findViewById(R.id.imageView_play);
		_imageView_stop.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_stop.setFocusable(true);
		_imageView_stop.setNextFocusRightId(R.id.imageView_volume_down);
		_imageView_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.debug("Handle stop click");
				// Hides the overlays at once, without animation, before the activity is asked to
				// stop the session.
				fadeOutOverlay(false, true, true);
				Log.debug("Request stream to stop for session: "
						+ _session.SessionId);
				_activity.requestStop(_session);
			}
		});

		_imageView_volumeDown = (ImageView) rootView
				.findViewById(R.id.imageView_volume_down);
		_imageView_volumeDown.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_volumeDown.setFocusable(true);
		_imageView_volumeDown.setNextFocusLeftId(R.id.imageView_play);
		_imageView_volumeDown.setNextFocusRightId(R.id.imageView_volume);
		_imageView_volumeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVolume(false, false);
			}
		});
		_imageView_volumeDown
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press passes mute=true; returning true consumes the event so no
						// click follows.
						changeVolume(false, true);
						return true;
					}
				});

		_imageView_volumeUP = (ImageView) rootView
				.findViewById(R.id.imageView_volume);
		_imageView_volumeUP.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_volumeUP.setFocusable(true);
		_imageView_volumeUP.setNextFocusLeftId(R.id.imageView_volume_down);
		_imageView_volumeUP.setNextFocusRightId(R.id.imageView_audio_stream);
		_imageView_volumeUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVolume(true, false);
			}
		});

		_imageView_audioStream = (ImageView) rootView
				.findViewById(R.id.imageView_audio_stream);
		_imageView_audioStream
				.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_audioStream.setFocusable(true);
		_imageView_audioStream.setNextFocusLeftId(R.id.imageView_volume);
		_imageView_audioStream.setNextFocusRightId(R.id.imageView_zoom);
		_imageView_audioStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = getAudioStreamDialog();
				dialog.show();
			}
		});

		_imageView_toggle_zoom = (ImageView) rootView
				.findViewById(R.id.imageView_zoom);
		_imageView_toggle_zoom
				.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_toggle_zoom.setFocusable(true);
		_imageView_toggle_zoom.setNextFocusLeftId(R.id.imageView_audio_stream);
		_imageView_toggle_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The software decoder zooms inside the native renderer. Other decoders flip _zoom
				// and refit the surface view instead.
				if (_session.DecoderType == DianShiClient.VideoDecoderType.Software) {
					NativeLibraryAudioVideoPlayer
							.toggleZoom(_session.NativeSessionId);
				} else {
					_zoom = !_zoom;
					_videoSurfaceView.fit(_zoom);
				}
			}
		});

		_imageView_toggle_grid = (ImageView) rootView
				.findViewById(R.id.imageView_toggle_grid);
		_imageView_toggle_grid
				.setBackgroundDrawable(_getGrowEffectDrawable());
		_imageView_toggle_grid.setFocusable(true);
		_imageView_toggle_grid.setNextFocusLeftId(R.id.imageView_zoom);
		_imageView_toggle_grid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGridOverlay();
			}
		});

		// Gives the grid button the first focus only when no view has focus yet, so reloading the
		// overlay keeps the current D-pad position.
		if (_focusedView == null) {
			_imageView_toggle_grid.requestFocus();
			_focusedView = _imageView_toggle_grid;
		}

		_textView_channel_number = (TextView) rootView
				.findViewById(R.id.livetv_playback_textView_channel_identifier);
		_imageView_channel_logo = (ImageView) rootView
				.findViewById(R.id.livetv_playback_imageView_channel_logo);
		_textView_channel_name = (TextView) rootView
				.findViewById(R.id.livetv_playback_textView_channel_text);
	}

	/**
	 * Without premium, the volume is forced to mute and the purchase screen shown instead.
	 * Otherwise it steps the volume by 0.02 and shows the level as a whole percent; for example
	 * 0.5 becomes "50%". The bubble hides 4000 ms later.
	 */
	public void changeVolume(boolean up_or_down, boolean mute) {
		if (!_hasPremiumPurchase) {
			forceMuteIfNoPremium();
		} else {
			AndroidUtils.changeSimpleVolumeByStep(_activity,
					0.02f, up_or_down,
					mute);
			_container_control_bv.setVisibility(View.VISIBLE);
			String label = String.format("%d%%",
					(int) (AndroidUtils.getSimpleVolume(_activity) * 100));
			_control_title.setText("Volume");
			_control_text.setText(label);
			_control_image.setImageResource(R.drawable.icon_volume);
			fadeOutTouchControlOverlayWithDelay(4000);
		}
	}

	/**
	 * Same bubble as changeVolume but with no premium check. The level is truncated, not rounded:
	 * 0.734 gives (int) 73.4, which is "73%".
	 */
	public void changeBrightness(boolean up_or_down) {
		AndroidUtils.changeSimpleBrightnessByStep(_activity,
				0.02f, up_or_down);
		_container_control_bv.setVisibility(View.VISIBLE);
		String label = String.format("%d%%",
				(int) (AndroidUtils.getSimpleBrightness(_activity) * 100));
		_control_title.setText("Brightness");
		_control_text.setText(label);
		_control_image.setImageResource(R.drawable.icon_brightness);
		fadeOutTouchControlOverlayWithDelay(4000);
	}

	private void forceMuteIfNoPremium() {
		if (!_hasPremiumPurchase) {
			DianShiUtils.showInAppPurchase(_activity);
			// A step of 0 with mute=true mutes without moving the stored level.
			AndroidUtils.changeSimpleVolumeByStep(_activity, 0, false, true);
		}
	}

	/**
	 * Installing or removing the root view's touch listener turns tap and swipe handling on or
	 * off.
	 */
	public void setOverlayGesture(boolean enabled) {
		if (enabled) {
			_rootView.setOnTouchListener(_overlayOnTouchListener);
		} else {
			_rootView.setOnTouchListener(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the client to exist already. The SettingChanged flag is cleared here so that
		// surfaceChanged does not stop this fresh session.
		_client = DianShiClient.getExistingInstance();
		if (_client.SettingChanged) {
			Log.debug("this is a brand new play, ignore setting changed flag");
			_client.SettingChanged = false;
		}

		_workingDir = _client.getRunTimeInfo().getWorkingFolder();
		// Hardware_A sessions are treated as premium whatever the purchase state; every other
		// decoder asks the client.
		if (_session.DecoderType == DianShiClient.VideoDecoderType.Hardware_A) {
			Log.debug("HW decoder Type A is free for now");
			_hasPremiumPurchase = true;
		} else {
			_hasPremiumPurchase = _client.hasPremiumPurchase();
		}

		// Inflate the layout for this fragment
		_rootView = inflater.inflate(R.layout.fragment_play, container, false);

		// Single taps and vertical scrolls on the root view go through OverlayGestureDetector.
		_gestureDetector = new GestureDetector(_activity,
				new OverlayGestureDetector());
		_overlayOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return _gestureDetector.onTouchEvent(event);
			}
		};
		setOverlayGesture(true);

		// Left and right focus from the root view both lead to the stop button, which is the entry
		// point of the button row.
		_rootView.setNextFocusLeftId(R.id.imageView_play);
		_rootView.setNextFocusRightId(R.id.imageView_play);

		_videoSurfaceView = (VideoSurfaceView) _rootView
				.findViewById(R.id.livetv_playback_native_surface);
		// Registering this callback is what later starts playback, through surfaceChanged.
		_videoSurfaceView.getHolder().addCallback(this);

		_progressBar_loading = (ProgressBar) _rootView
				.findViewById(R.id.livetv_playback_progressbar_loading);

		_container_overlay_control = (RelativeLayout) _rootView
				.findViewById(R.id.container_overlay);
		_loadOverlay(_rootView);
		_container_test = (RelativeLayout) _rootView
				.findViewById(R.id.playback_container_test);
		_container_test.setVisibility(View.INVISIBLE);
		_textView_test_status = (TextView) _rootView
				.findViewById(R.id.playback_textView_testing_status);

		_imageView_audio_only = (ImageView) _rootView
				.findViewById(R.id.tv_audio_only);
		_imageView_audio_only.setVisibility(View.INVISIBLE);
		_container_control_bv = (RelativeLayout) _rootView
				.findViewById(R.id.playback_control_container);
		_container_control_bv.setVisibility(View.INVISIBLE);
		_control_image = (ImageView) _rootView
				.findViewById(R.id.playback_control_image);
		_control_text = (TextView) _rootView
				.findViewById(R.id.playback_control_text);
		_control_title = (TextView) _rootView
				.findViewById(R.id.playback_control_title);
		_textView_device = (TextView) _rootView
				.findViewById(R.id.fragment_play_device);
		_textView_decoder = (TextView) _rootView
				.findViewById(R.id.fragment_play_decoder);
		_textView_transcoder = (TextView) _rootView
				.findViewById(R.id.fragment_play_transcoder);

		setupGuideOverlay();
		loadGuideOverlay();
		// With no guide data the guide panel starts hidden, and the fade helpers leave it alone.
		if (!_hasGuideData) {
			// Hide the guide overlay when there is no guide data
			_container_overlay_guide.setVisibility(View.INVISIBLE);
		}
		// Mutes at creation when there is no premium, before any audio can play.
		forceMuteIfNoPremium();
		return _rootView;
	}

	private void setupGuideOverlay() {
		_container_overlay_guide = (RelativeLayout) _rootView
				.findViewById(R.id.container_overlay_guide);
		_textView_guide_current_text = (TextView) _rootView
				.findViewById(R.id.fragment_overlay_guide_current_program_title);
		_textView_guide_current_time = (TextView) _rootView
				.findViewById(R.id.fragment_overlay_guide_current_program_time);
		_textView_guide_current_detail = (TextView) _rootView
				.findViewById(R.id.fragment_overlay_guide_current_program_detail);
		_textView_guide_next_text = (TextView) _rootView
				.findViewById(R.id.fragment_overlay_guide_next_program_title);
		_textView_guide_next_time = (TextView) _rootView
				.findViewById(R.id.fragment_overlay_guide_next_program_time);
		_imageView_guide_current_program = (ImageView) _rootView
				.findViewById(R.id.fragment_overlay_guide_current_program_image);
	}

	/**
	 * Resets _hasGuideData, then fills the current program's title, time, synopsis and image. It
	 * fills the next program only when a current one exists. When NextProgram is null, the
	 * next-program fields keep whatever they showed before.
	 */
	public void loadGuideOverlay() {
		_hasGuideData = false; // set default flag to false
		// Local file sessions have no channel and therefore no guide
		if (_session.Channel == null) {
			return;
		}
		JsonHDHomeRunGuideChannel guide = _session.Channel.getGuide();
		if (guide != null) {
			JsonHDHomeRunGuideProgram p = guide.CurrentProgram;
			if (p != null) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = DianShiUtils
						.getUILDisplayOptions();
				_textView_guide_current_text.setText(p.getFriendlyTitle());
				_textView_guide_current_time.setText(p.getBeginEndString());
				_textView_guide_current_detail.setText(p.Synopsis);
				_hasGuideData = true;
				imageLoader.displayImage(p.ImageURL,
						_imageView_guide_current_program,
						options);

				JsonHDHomeRunGuideProgram np = guide.NextProgram;
				if (np != null) {
					_textView_guide_next_text.setText("Next: "
							+ np.getFriendlyTitle());
					_textView_guide_next_time.setText(np.getBeginEndString());
				}
			}
		}
	}

	/**
	 * Does nothing beyond logging.
	 */
	public void refresh() {
		Log.debug("Do nothing");
	}

	private void _stop() {
	}

	public DianShiSession getSession() {
		return _session;
	}

	/**
	 * Only stores the session and the test-stat flag; nothing is played until a surface arrives.
	 */
	public void play(DianShiSession session, boolean showTestingStat) {
		_session = session;
		_showTestingStat = showTestingStat;
	}

	/**
	 * Starts native file streaming with the decoder type passed as its enum ordinal. The returned
	 * native id must be stored before startPeriodicThreadSoftware, because that loop waits on it.
	 * The file path never uses the system MediaPlayer or the watchdog thread.
	 */
	private void doPlayFile() {
		_session.ShutdownRequested = false;
		_textView_device.setText("Local");
		_session.NativeSessionId = NativeLibraryHDHomeRun.startFileStreamThread(
				_session.FileName, false, _surface, _session.DecoderType.ordinal(),
				_client.DisableDeinterlace);
		Log.debug("HDHR File stream session started with native id: " + _session.NativeSessionId);
		startPeriodicThreadSoftware(_session);
	}

	/**
	 * A session without a Channel is taken to be a local file.
	 */
	private void doPlay(Surface surface) {
		if (_session.Channel != null) {
			Log.debug("Start " + BuildConfig.GatewayDeviceName + " http/udp streaming");
			doPlayLiveTV(surface, _session);
		} else {
			Log.debug("Start local file streaming");
			doPlayFile();
		}
	}

	/**
	 * Fills the channel, device, decoder and transcoder labels, then starts the session through
	 * DianShiUtils with three things: MediaPlayer listeners, a stop action and an unstarted native
	 * event thread. The logo is hidden when the guide has no image URL. The transcoder label stays
	 * "N/A" unless the device reports a transcoder.
	 */
	private void doPlayLiveTV(final Surface surface, final DianShiSession session) {
		session.ShutdownRequested = false;
		DianShiChannel channel = session.Channel;
		HDHomeRunDevice device = session.Device;
		DianShiChannelProperty property = session.ChannelProperty;

		_textView_channel_number.setText(channel.getChannelNumber());
		_textView_channel_name.setText(channel.Name);

		JsonHDHomeRunGuideChannel guide = channel.getGuide();
		if (guide != null && guide.ImageURL != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = DianShiUtils.getUILDisplayOptions();
			imageLoader.displayImage(guide.ImageURL,
					_imageView_channel_logo,
					options);
		} else {
			_imageView_channel_logo.setVisibility(View.GONE);
		}

		_textView_device.setText(device.DeviceId);
		_textView_decoder.setText(DianShiUtils
				.getFriendlyVideoDecoderType(session.DecoderType));
		_textView_transcoder.setText("N/A");
		if (device.HasTranscoder) {
			_textView_transcoder.setText(_client.Transcoder);
		}
		int i = property.AudioTrack;
		/*
		 * Remember property.AudioTrack is StreamId
		 */
		boolean has_no_purchase = !_hasPremiumPurchase;
		Runnable onStop = new Runnable() {
			@Override
			public void run() {
				stopPlay();
			}
		};
		// Called when the MediaPlayer is prepared. It hides the spinner and overlays, and
		// re-applies the forced mute before start(), so a non-premium session never starts with
		// sound.
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				_progressBar_loading.setVisibility(View.INVISIBLE);
				fadeOutOverlay(true, true, true);
				forceMuteIfNoPremium();
				mp.start();
			}
		};
		// Returning true tells MediaPlayer the error was handled, so its OnCompletionListener is
		// not called as well. Cleanup goes through handleError.
		MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.error("Failed to playback video with information what: " + what
						+ ", extra: " + extra + ", text: "
						+ AndroidUtils.getMediaPlayerErrorText(what));
				handleError();
				return true;
			}
		};
		MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(final MediaPlayer mp,
					final int width, final int height) {
				Log.debug("onVideoSizeChanged() with size: " + width + "x" + height);
				// The surface's width/height ratio comes from DianShiUtils using the device and
				// transcoder, not just the raw size; a 1920x1080 frame is not simply set to 1.78
				// here.
				float ar = DianShiUtils.getAspectRatio(_session.Device, width, height,
						_client.Transcoder);
				Log.debug("Set aspect ratio to calculated value: " + ar);
				_videoSurfaceView.setVideoWidthHeightRatio(ar);
			}
		};

		Thread watchDogThread = createSwDecoderWatchDogThread(session);
		DianShiUtils
				.startPlayDianShiSession(has_no_purchase,
						_workingDir, _session,
						surface, _client, onStop, _uiHandler, watchDogThread,
						preparedListener, errorListener, videoSizeChangedListener);

		// The status line reads NativeSessionId after startPlayDianShiSession, so it shows the id
		// that call assigned.
		if (_showTestingStat) {
			String type = DianShiUtils.getFriendlyVideoDecoderType(session.DecoderType);
			String status = String
					.format("Session: %d, Device: '%s', Channel: '%s', Decoder: '%s'",
							session.NativeSessionId, device.DeviceId,
							channel.toFriendlyString(), type);
			_textView_test_status.setText(status);
			_container_test.setVisibility(View.VISIBLE);
		} else {
			_container_test.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns an unstarted thread that loops until ShutdownRequested, blocking on the next native
	 * event. On PLAY it parses audio tracks and reads the video stream on this worker thread, then
	 * posts the spinner, overlay and audio-only changes to the UI thread. On ERROR it calls
	 * handleError. Once PLAY has been seen, each loop also checks that the native stream session
	 * is still running and only logs if not.
	 */
	private Thread createSwDecoderWatchDogThread(final DianShiSession session) {
		return new Thread() {
			public void run() {
				boolean videoStarted = false;
				while (!session.ShutdownRequested) {
					final int event = NativeLibraryAudioVideoPlayer
							.waitForNextEvent(session.NativeSessionId);
					if (event == AVP_EVENT_OPEN) {
					} else if (event == AVP_EVENT_PLAY) {
						Log.debug("Handle AVP_EVENT_PLAY event and get audio/video information");
						_processAudioStream(session.NativeSessionId);
						session.VideoStream = NativeLibraryAudioVideoPlayer
								.getVideoStream(session.NativeSessionId);
						videoStarted = true;
						_activity.runOnUiThread(new Runnable() {
							public void run() {
								_progressBar_loading.setVisibility(View.INVISIBLE);
								fadeOutOverlay(true, true, true);

								// Enter audio only mode if no video
								if (session.VideoStream == null) {
									Log.debug("Enter audio only mode because there is no video stream");
									enterAudioOnlyMode();
								}
							}
						});
					} else if (event == AVP_EVENT_ERROR) {
						Log.debug("Handle AVP_EVENT_ERROR event.");
						handleError();
					}
					if (videoStarted) {
						if (!NativeLibraryHDHomeRun.isStreamSessionRunning(session.NativeSessionId))
						{
							Log.error("Failed to ensure session is running for native session: " + session.NativeSessionId);
						}
					}
				}
				Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
			}
		};
	}

	/**
	 * Triggered by a single tap. When visible, it fades out both panels and hides the volume
	 * bubble at once. When hidden, it fades both back in with no auto fade-out timer.
	 */
	private void toggleOverlay() {
		Log.debug("Toggle overlay");
		if (_overlayVisible) {
			fadeOutOverlay(true, true, true);
			fadeOutTouchControlOverlayWithDelay(0);
		} else {
			fadeInOverlayWithFadeOutTimer(true, true, false);
		}
	}

	/**
	 * Used by the toggle keys: hides the overlays without animation and opens the channel grid, or
	 * fades the overlays back in when they are hidden.
	 */
	private void toggleAllOverlay() {
		Log.debug("Toggle overlay");
		if (_overlayVisible) {
			fadeOutOverlay(false, true, true);
			_activity.requestShowGrid();
		} else {
			fadeInOverlayWithFadeOutTimer(true, true, false);
		}
	}

	/**
	 * Always hides the volume bubble and opens the grid; the overlays fade out only if they are
	 * showing.
	 */
	private void showGridOverlay() {
		Log.debug("Toggle overlay");
		if (_overlayVisible) {
			fadeOutOverlay(false, true, true);
		}
		fadeOutTouchControlOverlayWithDelay(0);
		_activity.requestShowGrid();
	}

	/**
	 * Lists the session's audio tracks. Picking one stores its StreamId as the channel's
	 * AudioTrack and saves the channel property. It then stops the current session and asks the
	 * activity to play a new session built from the same channel. position indexes
	 * _session.AudioStreams, the same list the adapter shows, so both must stay in the same order.
	 */
	public AlertDialog getAudioStreamDialog() {
		final Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle("Audio Tracks");

		AdapterAudioStream adapter = new AdapterAudioStream(
				_session.AudioStreams,
				_session.NativeSessionId,
				activity);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				AudioStreamProperty stream = _session.AudioStreams
						.get(position);
				Log.debug("Restart streaming with stremd at index: "
						+ position + ", id:"
						+ stream.StreamId);
				_session.ChannelProperty.AudioTrack = stream.StreamId;
				_client.ChannelPropertyManager
						.updateChannelProperty(_session.ChannelProperty);
				_activity.requestStop(_session);

				DianShiSession session = DianShiUtils
						.createDianShiSession(_client,
								_session.Channel,
								_client.ChannelPropertyManager);
				_activity.requestPlay(session);
			}
		});
		builder.setNegativeButton("Cancel", null);
		return builder.create();
	}

	/**
	 * cancel() drops any scheduled task, and purge() clears cancelled tasks from the queue. A null
	 * timer is allowed.
	 */
	private void stopTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Marks the overlay hidden and cancels any pending auto fade-out, so a timer cannot fire after
	 * a manual hide. The guide panel is only touched when it has data. The system bars are hidden
	 * on every call.
	 */
	private void fadeOutOverlay(boolean animated, boolean includeControl, boolean includeGuide) {
		_overlayVisible = false;
		stopTimer(_timer_fadeOutOverlay);
		if (includeControl) {
			if (animated) {
				Animation fadeOut = AnimationUtils.loadAnimation(_activity,
						android.R.anim.fade_out);
				_container_overlay_control.startAnimation(fadeOut);
			}
			_container_overlay_control.setVisibility(View.INVISIBLE);
		}
		if (includeGuide) {
			if (_hasGuideData) {
				if (animated) {
					Animation fadeOut = AnimationUtils.loadAnimation(_activity,
							android.R.anim.fade_out);
					_container_overlay_guide.startAnimation(fadeOut);
				}
				_container_overlay_guide.setVisibility(View.INVISIBLE);
			} else {
				Log.debug("There is no guide data. Ignored.");
			}
		}
		AndroidUtils.hideSystemControl(_activity.getWindow(), _rootView);
		_timer_fadeOutOverlay = null;
	}

	/**
	 * The timeout is in seconds and scheduled in milliseconds, so 4 becomes 4000 ms. TimerTask
	 * runs on the timer's own thread, so the fade is posted to the UI thread.
	 */
	private void restartOverlayFadeOutTimer(int timeout,
			final boolean control,
			final boolean guide) {
		if (_timer_fadeOutOverlay != null) {
			Log.debug("Remove existing fadeout timer");
			_timer_fadeOutOverlay.cancel();
			_timer_fadeOutOverlay.purge();
			_timer_fadeOutOverlay = null;
		}
		// Start the overlay fadeout timer
		_timer_fadeOutOverlay = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						fadeOutOverlay(true, control, guide);
					}
				});
			}
		};
		_timer_fadeOutOverlay.schedule(task, timeout * 1000);
	}

	/**
	 * The delay is in milliseconds. 0 hides the bubble at once without animation; any other value
	 * schedules an animated hide on the UI thread. A pending hide is always cancelled first, so
	 * only the latest request counts.
	 */
	private void fadeOutTouchControlOverlayWithDelay(long delay) {
		if (_timer_fadeOutControl != null) {
			Log.debug("Remove existing control fadeout timer");
			_timer_fadeOutControl.cancel();
			_timer_fadeOutControl.purge();
			_timer_fadeOutControl = null;
		}

		if (delay == 0) {
			_container_control_bv.setVisibility(View.INVISIBLE);
		} else {
			_timer_fadeOutControl = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Log.debug("Fade out control");
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							Animation fadeOut = AnimationUtils.loadAnimation(_activity,
									android.R.anim.fade_out);
							_container_control_bv.startAnimation(fadeOut);
							_container_control_bv.setVisibility(View.INVISIBLE);
							_timer_fadeOutControl = null;
						}
					});
				}
			};
			_timer_fadeOutControl.schedule(task, delay);
		}
	}

	/**
	 * Animates in only when the overlay is hidden, reloading the guide first so it shows the
	 * program airing now, and moves D-pad focus back to the grid button. With autoFadeout, the
	 * overlay hides after 4 s, or after 16 s when only the guide is shown.
	 */
	public void fadeInOverlayWithFadeOutTimer(boolean showControl, boolean showGuide, boolean autoFadeout) {
		if (!_overlayVisible) {
			Log.debug("Fade in overlay");
			Animation fadeIn = AnimationUtils.loadAnimation(_activity, android.R.anim.fade_in);
			if (showControl) {
				_container_overlay_control.startAnimation(fadeIn);
				_container_overlay_control.setVisibility(View.VISIBLE);
			}
			if (showGuide) {
				loadGuideOverlay();
				if (_hasGuideData) {
					_container_overlay_guide.startAnimation(fadeIn);
					_container_overlay_guide.setVisibility(View.VISIBLE);
				}
			}

			AndroidUtils.showSystemControl(_activity.getWindow(), _rootView);

			_overlayVisible = true;

			_imageView_toggle_grid.requestFocus();
			_focusedView = _imageView_toggle_grid;
		}
		if (autoFadeout) {
			int timeout = 4;
			if (!showControl && showGuide) {
				timeout = 4 * 4;
			}
			restartOverlayFadeOutTimer(timeout, showControl, showGuide);
		}
	}

	@Override
	public void onStop() {
		Log.debug("onStop()");
		super.onStop();
	}

	/**
	 * When the activity is not finishing, playback stops and _playing is cleared so onResume can
	 * start again. A finishing activity leaves the session to be stopped elsewhere. Any pending
	 * overlay fade timer is cancelled either way.
	 */
	@Override
	public void onPause() {
		Log.debug("onPause()");
		super.onPause();

		if (_activity.isFinishing()) {
			Log.debug("Activity is finishing");
		} else {
			Log.debug("Activity is not finishing. Stop play.");
			stopPlay();
			_playing = false;
		}
		stopTimer(_timer_fadeOutOverlay);
	}

	@Override
	public void onResume() {
		Log.debug("onResume()");
		super.onResume();
		if (_surface != null && _surface.isValid()) {
			Log.debug("Surface is valid. Assume SurfaceChanged won't be called so start play now!");
			tryPlayWithSurface(_surface);
		} else {
			Log.debug("Surface is invalid and wait for surface callbacks.");
		}
	}

	/**
	 * Each native audio stream string holds six comma-separated fields. Entries that are null,
	 * have a different field count or fail to parse are skipped with a log, so the list may hold
	 * fewer tracks than the count. Tracks replace those of an earlier PLAY in _session.AudioStreams.
	 */
	private void _processAudioStream(int session_id) {
		// Cleared first so a later PLAY event replaces the tracks rather than adding to them.
		_session.AudioStreams.clear();
		int count = NativeLibraryAudioVideoPlayer.getAudioStreamCount(session_id);
		for (int i = 0; i < count; i++) {
			String audio_s = NativeLibraryAudioVideoPlayer.getAudioStream(
					session_id, i);
			if (audio_s == null) {
				Log.debug("Unexpected NULL audio stream");
				continue;
			}
			Log.debug("Audio stream: " + audio_s);
			// Fields: stream id, codec, channel, bit rate, sample, language
			String[] audio_property_s = audio_s.split(",");
			if (audio_property_s.length != 6) {
				Log.error("Unexpected number of elements: " + audio_s);
				continue;
			}
			try {
				int streamId = Integer
						.parseInt(audio_property_s[0]);
				String codec = audio_property_s[1];
				int channel = Integer
						.parseInt(audio_property_s[2]);
				int bitrate = Integer
						.parseInt(audio_property_s[3]);
				int sample = Integer
						.parseInt(audio_property_s[4]);
				String lang = audio_property_s[5];
				// For "1,ac3,6,384000,48000,eng" this gives streamId 1, codec ac3, channel 6,
				// bitrate 384000, sample 48000 and lang eng. The constructor takes sample before
				// bitrate, the reverse of the string order.
				AudioStreamProperty stream = new AudioStreamProperty(streamId,
						codec, channel, sample, bitrate, lang);

				_session.AudioStreams.add(stream);

			} catch (Exception e) {
				Log.exception(e);
				Log.error("Unexpected error, ignore this track");
			}
		}
	}

	/**
	 * Hides the video surface and shows the audio-only image; nothing here restores them.
	 */
	private void enterAudioOnlyMode() {
		_videoSurfaceView.setVisibility(View.INVISIBLE);
		_imageView_audio_only.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on worker and listener threads, hence the UI-thread dialog helpers. No dialog appears
	 * once ShutdownRequested is set, so errors during a deliberate stop stay silent, but the stop
	 * request is sent in every case.
	 */
	private void handleError() {
		if (!_session.ShutdownRequested) {
			// A file session has no channel: its file name is shown instead
			if (_session.Channel != null) {
				DianShiUtils.showErrorUnableToStreamOnMainThread(_uiHandler, _activity, _session.Channel);
			} else {
				AndroidUI.showSimpleDialog1InUIThread(_uiHandler, _activity,
						String.format("Unable to play file: '%s'.", _session.FileName));
			}
		}
		_activity.requestStop(_session);
	}

	/**
	 * Asks the activity to stop the current session; used when settings changed while the surface
	 * came up.
	 */
	public void stopSession() {
		_activity.requestStop(_session);
	}

	/**
	 * Starts an event loop identical to the one from createSwDecoderWatchDogThread, right away.
	 */
	private void startPeriodicThreadSoftware(final DianShiSession session) {
		Log.debug("Start periodic thread for session: " + session.SessionId
				+ ", native session: " + session.NativeSessionId);
		Thread thread = new Thread() {
			public void run() {
				boolean videoStarted = false;
				while (!session.ShutdownRequested) {
					final int event = NativeLibraryAudioVideoPlayer
							.waitForNextEvent(session.NativeSessionId);
					if (event == AVP_EVENT_OPEN) {
					} else if (event == AVP_EVENT_PLAY) {
						Log.debug("Handle AVP_EVENT_PLAY event and get audio/video information");
						_processAudioStream(session.NativeSessionId);
						session.VideoStream = NativeLibraryAudioVideoPlayer
								.getVideoStream(session.NativeSessionId);
						videoStarted = true;
						_activity.runOnUiThread(new Runnable() {
							public void run() {
								_progressBar_loading.setVisibility(View.INVISIBLE);
								fadeOutOverlay(true, true, true);

								// Enter audio only mode if no video
								if (session.VideoStream == null) {
									Log.debug("Enter audio only mode because there is no video stream");
									enterAudioOnlyMode();
								}
							}
						});
					} else if (event == AVP_EVENT_ERROR) {
						Log.debug("Handle AVP_EVENT_ERROR event.");
						handleError();
					}
					if (videoStarted) {
						if (!NativeLibraryHDHomeRun.isStreamSessionRunning(session.NativeSessionId))
						{
							Log.error("Failed to ensure session is running for native session: " + session.NativeSessionId);
						}
					}
				}
				Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
			}
		};
		// Started after doPlayFile has stored NativeSessionId, so the loop waits on the right
		// native session.
		thread.start();
	}

	/**
	 * Shows the spinner and starts playback once per _playing cycle. The spinner is hidden later,
	 * by the prepared listener or by the PLAY event.
	 */
	private void tryPlayWithSurface(Surface surface) {
		if (!_playing) {
			_progressBar_loading.setVisibility(View.VISIBLE);
			doPlay(surface);
			_playing = true;
		}
	}

	/**
	 * Stores any valid surface and starts playback if none is running. If SettingChanged was set
	 * after onCreateView cleared it, the flag is cleared and the session just started is stopped,
	 * not kept running.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.debug("surfaceChanged(): " + w + "x" + h);

		Surface surface = holder.getSurface();

		if (surface != null && surface.isValid()) {
			_surface = surface;
			tryPlayWithSurface(surface);
		} else {
			Log.error("No surface or surface is invalid");
		}
		// Test system change or fragment caught setting change
		if (_client.SettingChanged) {
			Log.debug("Setting changed and framgment should not automatically play, request stopping session.");
			_client.SettingChanged = false;
			stopSession();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.debug("surfaceCreated");
		// Wait surfaceChange event to play.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.debug("surfaceDestroyed");
		NativeLibraryAudioVideoPlayer.destroySurface(_session.NativeSessionId);
	}

	/**
	 * The overlay button the D-pad is on, or null before any button has focus.
	 */
	private View _focusedView;

	/**
	 * With nothing focused, any handled key first focuses the grid button. Otherwise left and
	 * right move along the focus links set in _loadOverlay, and the confirm keys click the focused
	 * button. When focusSearch finds no neighbour, focus stays where it is.
	 */
	private void handleNavigation(int keyCode) {
		View v = null;
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (_focusedView == null) {
				_imageView_toggle_grid.requestFocus();
				_focusedView = _imageView_toggle_grid;
			} else {
				v = _focusedView.focusSearch(View.FOCUS_LEFT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (_focusedView == null) {
				_imageView_toggle_grid.requestFocus();
				_focusedView = _imageView_toggle_grid;
			} else {
				v = _focusedView.focusSearch(View.FOCUS_RIGHT);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_A) {
			if (_focusedView == null) {
				_imageView_toggle_grid.requestFocus();
				_focusedView = _imageView_toggle_grid;
			} else {
				_focusedView.performClick();
			}
		}

		if (v != null) {
			v.requestFocus();
			_focusedView = v;
		}
	}

	/**
	 * Acts on every non-DOWN action, so a press is handled on release, while ACTION_DOWN is still
	 * reported as handled. Branch order matters: a key accepted by isToggleKey never reaches the
	 * later branches. Confirm and left/right keys first fade a hidden overlay in, and only
	 * navigate once it is visible. Any other key returns false so the activity can handle it.
	 */
	public boolean handleKeyPress(KeyEvent event) {
		boolean handled = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			// Do nothing
		} else {
			Log.debug("detected key-up event with code:" + keyCode
					+ ", value: " + KeyEvent.keyCodeToString(keyCode));

			if (DianShiUtils.isToggleKey(keyCode)) {
				Log.debug("Handle Menu/Ctrl/Button3/ButtonX/Button4/ButtonY/(Media Keys)");
				toggleAllOverlay();
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_BUTTON_2
					|| keyCode == KeyEvent.KEYCODE_BUTTON_B
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				showGridOverlay();
			} else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				changeVolume(false, false);
			} else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Change Volume
				changeVolume(true, false);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
				// The mute key passes mute=true; the direction argument goes to the volume helper
				// unchanged.
				changeVolume(true, true);
			} else if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_BUTTON_1
					|| keyCode == KeyEvent.KEYCODE_BUTTON_A
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Go focus and click
				if (!_overlayVisible) {
					fadeInOverlayWithFadeOutTimer(true, true, false);
				} else {
					handleNavigation(keyCode);
				}
			} else {
				handled = false;
			}
		}
		return handled;
	}

	// Class to detect gestual events in PlayBack Fragment onTouchEvents
	class OverlayGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Minimum vertical movement in pixels per scroll callback before a swipe counts.
		 */
		private float THRESHOLD = 2.0f;
		private float STEP = 3.0f;

		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector only reports taps and scrolls for gestures whose down event returned
			// true.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.debug("Detected single tap");
			toggleOverlay();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean handled = true;
			Log.trace("onScroll, x: " + distanceX + ", y: " + distanceY);
			// distanceY is the previous position minus the current one, so a positive value means
			// the finger moved up. Every callback over the threshold applies one 0.02 step, so a
			// long swipe makes many steps.
			if (Math.abs(distanceY) > THRESHOLD) {
				Point p = AndroidUtils.getRelativePosition(_rootView, e1);
				// With the root view at its parent's left edge this is half its width; for a
				// 1920-pixel-wide view the split is at x 960, measured from where the gesture
				// began.
				int middle = _rootView.getRight() / 2;
				if (distanceY > 0) {
					// Swipe up
					if (p.x < middle) {
						changeVolume(true, false);
					} else {
						changeBrightness(true);
					}
				} else {
					// Swipe down
					if (p.x < middle) {
						changeVolume(false, false);
					} else {
						changeBrightness(false);
					}
				}
			} else {
				handled = false;
			}
			return handled;
		}
	}
}
