package com.lanbera.android.dianshi.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.adapter.AdapterTvGridViewPager;
import com.lanbera.android.dianshi.async_task.HDHomeRunDownloadGuideRunnable;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.fragment.FragmentPlay;
import com.lanbera.android.dianshi.fragment.FragmentRecording;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.util.List;
import java.util.Random;

/**
 * Main screen: a pager of channel grids, one page per category, over a playback layer that holds
 * at most one FragmentPlay. The grid UI (tv_ui) is hidden while playback is in front.
 */
public class ActivityDianShi extends FragmentActivity {
	/**
	 * Each loop-test channel plays 45 s (45,000 ms) before the next one starts.
	 */
	private static final int LOOP_TEST_INTERVAL_MS = 45 * 1000;

	private DianShiClient _client;
	private View _tvUI;
	private ViewPager _pager;
	private AdapterTvGridViewPager _adapter;
	private ViewGroup _categoryContainer;
	private View _imageViewCloseGrid;
	private TextView _textViewDate;
	private FragmentPlay _fragmentPlay;
	private HDHomeRunDownloadGuideRunnable _guide;
	private Handler _uiHandler = new Handler(Looper.getMainLooper());
	private Random _random = new Random();
	private int _loopCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.debug("onCreate()");
		// The client must already exist from an earlier getInstance; this call does not create it.
		_client = DianShiClient.getExistingInstance();

		setContentView(R.layout.activity_tv);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		AndroidUtils.hideSystemControl(getWindow(), getWindow().findViewById(android.R.id.content));

		_tvUI = findViewById(R.id.tv_ui);
		_textViewDate = (TextView) findViewById(R.id.tv_textview_date);
		_imageViewCloseGrid = findViewById(R.id.activity_tv_imageView_close_grid);
		// The close button is visible only while playback is in front.
		_imageViewCloseGrid.setVisibility(View.INVISIBLE);
		_imageViewCloseGrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_hideGrid();
			}
		});

		_categoryContainer = (ViewGroup) findViewById(R.id.tv_category_container);
		_pager = (ViewPager) findViewById(R.id.tv_pager);
		_adapter = new AdapterTvGridViewPager(getSupportFragmentManager());
		_pager.setAdapter(_adapter);
		// Page turns then take a fixed time (CustomSpeedScroller).
		AndroidUtils.fixScrollAnimationSpeed(this, _pager);
		_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				_updateCategories();
			}
		});
		// Label i turns the pager to page i, so the labels assume the pages follow the order of
		// Categories.
		_loadCategories();
		_updateDate();

		if (BuildConfig.DebugShowRecordings) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tv_middle, FragmentRecording.newInstance()).commit();
		}

		// The guide source is decided once per run: changing it in settings sets RestartApp.
		if (_client.GuideSource == DianShiClient.GuideSourceType.HDHomeRun) {
			// The guide thread calls requestRefresh and requestRefreshChangedChannel; both post
			// their work back to the UI thread.
			_guide = new HDHomeRunDownloadGuideRunnable(this, null, null);
			new Thread(_guide).start();
		}

		DianShiUtils.trackEnvironment(this, _client.AvailableDevices, false, _client.SOC, _client.hasPremiumPurchase());

		if (BuildConfig.getDebugLoopTest()) {
			// The first loop-test play comes one interval after start.
			_uiHandler.postDelayed(_loopTest, LOOP_TEST_INTERVAL_MS);
		}
	}

	/** One label per category in tv_category_container; a click turns the pager to its page. */
	private void _loadCategories() {
		for (int i = 0; i < DianShiClient.Categories.length; i++) {
			final int page = i;
			TextView label = new TextView(this);
			label.setText(DianShiClient.Categories[i]);
			label.setPadding(24, 8, 24, 8);
			label.setFocusable(true);
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_pager.setCurrentItem(page);
				}
			});
			_categoryContainer.addView(label);
		}
		_updateCategories();
	}

	private void _updateCategories() {
		for (int i = 0; i < _categoryContainer.getChildCount(); i++) {
			TextView label = (TextView) _categoryContainer.getChildAt(i);
			label.setTextColor(i == _pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
		}
	}

	private void _updateDate() {
		_textViewDate.setText(AndroidUtils.getDateTimeInUserLocale(this));
	}

	public void requestPlay(DianShiSession session) {
		_play(session, false);
	}

	/**
	 * play() must run before the fragment is committed, because its onCreateView reads the
	 * session.
	 */
	private void _play(DianShiSession session, boolean showTestingStat) {
		// Only one FragmentPlay at a time: the current one is stopped and removed before the new
		// one.
		if (_fragmentPlay != null) {
			_stop(_fragmentPlay.getSession());
		}
		Log.debug("Play session: " + session.SessionId);
		_fragmentPlay = new FragmentPlay();
		_fragmentPlay.play(session, showTestingStat);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_livetv, _fragmentPlay).commitAllowingStateLoss();
		_tvUI.setVisibility(View.INVISIBLE);
		_imageViewCloseGrid.setVisibility(View.VISIBLE);
	}

	/** May be called from any thread, and more than once for the same session. */
	public void requestStop(final DianShiSession session) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_stop(session);
			}
		});
	}

	/**
	 * A stale request (for a session no longer in front) is ignored. A resumed fragment stops its
	 * session in its own onPause when it is removed, so stopPlay is called here only for a paused
	 * one whose session still runs.
	 */
	private void _stop(DianShiSession session) {
		// Sessions are compared by identity, so a session already stopped or replaced by a newer
		// play does not match.
		if (_fragmentPlay == null || _fragmentPlay.getSession() != session) {
			return;
		}
		Log.debug("Stop session: " + session.SessionId);
		FragmentPlay fragment = _fragmentPlay;
		// Cleared before the removal, so a repeated request for the same session returns at the
		// check above.
		_fragmentPlay = null;
		// A session with ShutdownRequested is already stopping and is not stopped again.
		if (fragment.isAdded() && !fragment.isResumed() && !session.ShutdownRequested) {
			fragment.stopPlay();
		}
		getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		_imageViewCloseGrid.setVisibility(View.INVISIBLE);
		// After a stop nothing plays, so the grid comes back.
		requestShowGrid();
	}

	/** Shows the grid over the running playback; touches then go to the grid. */
	public void requestShowGrid() {
		if (_fragmentPlay != null && _fragmentPlay.getView() != null) {
			// Without a view (not created yet, or already gone) there is no overlay to change.
			_fragmentPlay.setOverlayGesture(false);
		}
		_tvUI.setVisibility(View.VISIBLE);
		_pager.requestFocus();
	}

	/** Back to the running playback, with its overlays shown for a moment. */
	private void _hideGrid() {
		if (_fragmentPlay == null) {
			return;
		}
		_tvUI.setVisibility(View.INVISIBLE);
		if (_fragmentPlay.getView() != null) {
			_fragmentPlay.setOverlayGesture(true);
			_fragmentPlay.fadeInOverlayWithFadeOutTimer(true, true, true);
		}
	}

	/** Called on the guide thread about once a minute: the date and the tiles' progress. */
	public void requestRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_updateDate();
				_client.refreshAllChannelAdapter();
			}
		});
	}

	/**
	 * Called on the guide thread with the channels whose current program changed, right before
	 * requestRefresh (which redraws the tiles): reloads the playing channel's overlay.
	 */
	public void requestRefreshChangedChannel(final List<DianShiChannel> changed) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_fragmentPlay != null && _fragmentPlay.getView() != null
						&& changed.contains(_fragmentPlay.getSession().Channel)) {
					_fragmentPlay.loadGuideOverlay();
				}
			}
		});
	}

	/** Debug loop test: plays channels in turn (or at random) with the testing status shown. */
	private Runnable _loopTest = new Runnable() {
		@Override
		public void run() {
			// Once finishing or after DebugTestLoopMax rounds nothing is posted again, so the test
			// ends.
			if (isFinishing() || _loopCount >= BuildConfig.DebugTestLoopMax) {
				return;
			}
			List<DianShiChannel> channels = _client.getChannels(DianShiClient.CATEGORY_ALL);
			if (channels.size() > 0) {
				// In order, round n plays index n mod size; for example, round 7 over 5 channels
				// plays index 2.
				int i = BuildConfig.DebugTestRandomLoop ? _random.nextInt(channels.size()) : _loopCount % channels.size();
				DianShiSession session = DianShiUtils.createDianShiSession(_client, channels.get(i),
						_client.ChannelPropertyManager);
				DianShiClient.VideoDecoderType[] types = DianShiClient.VideoDecoderType.values();
				session.DecoderType = BuildConfig.DebugTestRandomDecoder ? types[_random.nextInt(types.length)]
						: BuildConfig.DebugFixedDecoderType;
				Log.debug("Loop test " + _loopCount + ": " + channels.get(i).toFriendlyString());
				_play(session, true);
			}
			// Counted even with no channels, so an empty list still ends the test after the
			// maximum number of rounds.
			_loopCount++;
			_uiHandler.postDelayed(this, LOOP_TEST_INTERVAL_MS);
		}
	};

	/** While playback is in front, every key (down and up) goes to it first. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys go to playback only while the grid is hidden; with the grid shown they drive the
		// grid.
		if (_fragmentPlay != null && _fragmentPlay.getView() != null && _tvUI.getVisibility() != View.VISIBLE) {
			if (_fragmentPlay.handleKeyPress(event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** Back on the grid returns to playback, or leaves the app when nothing plays. */
	@Override
	public void onBackPressed() {
		Log.debug("onBackPressed()");
		if (_fragmentPlay != null) {
			_hideGrid();
		} else {
			_client.ShutdownApp = true;
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.debug("onResume()");
		if (_client.RestartApp) {
			Log.debug("Settings need a restart");
			DianShiUtils.restartApp(this, _client);
		}
		// Devices, decoder or transcoder changed: the next play picks them up, the pages are rebuilt.
		if (_client.SettingChanged) {
			// Cleared first, so one change leads to one stop and one rebuild.
			_client.SettingChanged = false;
			if (_fragmentPlay != null) {
				_stop(_fragmentPlay.getSession());
			}
			_adapter.notifyDataSetChanged();
		}
		if (_guide != null) {
			// Set back to false here and to true in onPause, so the guide thread can tell whether
			// the screen is in front.
			_guide.InBackground = false;
		}
		_updateDate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.debug("onPause()");
		if (_guide != null) {
			_guide.InBackground = true;
		}
	}

	/**
	 * Nothing is saved, so a recreated activity restores no fragment: a FragmentPlay gets its
	 * session only through play(), and onCreate builds the pages again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** FragmentPlay does not stop its session when the activity finishes, so it is stopped here. */
	@Override
	protected void onDestroy() {
		Log.debug("onDestroy()");
		if (_guide != null) {
			// This only asks the guide thread to end; the thread is not waited for.
			_guide.StopRequested = true;
		}
		// A pending loop-test run would otherwise play into a destroyed activity.
		_uiHandler.removeCallbacks(_loopTest);
		// A fragment that is no longer added, or whose session is already shutting down, is left
		// alone.
		if (_fragmentPlay != null && _fragmentPlay.isAdded() && !_fragmentPlay.getSession().ShutdownRequested) {
			_fragmentPlay.stopPlay();
		}
		super.onDestroy();
	}
}
