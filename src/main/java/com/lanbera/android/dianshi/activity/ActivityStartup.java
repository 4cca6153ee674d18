/*
 * Runs the app's startup flow: it initializes the image loader, enforces the evaluation period,
 * then either asks to import channels (on Android TV) or starts HDHomeRun discovery right away.
 * onDiscoveryFinished takes a discovered device list and hands it to processDevices, which picks
 * the usable devices, may ask whether to use transcoders only, saves the client config, and on the
 * first run chooses a video decoder and guide source. The flow ends in startMainActivity, which on
 * Android TV writes the channels into the TvContract provider and finishes with RESULT_OK, and
 * otherwise launches ActivityDianShi. All steps share the DianShiClient obtained in onCreate, so
 * none of them may run before onCreate.
 */
package com.lanbera.android.dianshi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.async_task.AsyncTaskHDHomeRunDiscover;
import com.lanbera.android.dianshi.async_task.AsyncTaskUpdateLogo;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.service.TvInputServiceInstaTV;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityStartup extends FragmentActivity {
	private View _rootView;
	private DianShiClient _client;
	private Activity _activity;
	/**
	 * Set once in onCreate; it picks the import dialog over direct discovery and, in
	 * startMainActivity, writing to the TV provider over launching ActivityDianShi.
	 */
	private boolean _androidTV = false;

	@Override
	protected void onResume() {
		super.onResume();
		// ShutdownApp is set by onBackPressed and by the expiry dialog; if it is set when this
		// activity comes back to the front, the process exits instead of showing startup again.
		if (_client.ShutdownApp) {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Reads the logo bytes through the client and writes them into the provider's logo slot for
	 * the channel row. A missing logo or an IOException is only logged, so one bad logo never
	 * stops the channel loop that calls this; try-with-resources closes the stream and then the
	 * descriptor.
	 */
	private void insertChannelLogo(long channelId, String logoFile) {
		ContentResolver resolver = _activity.getContentResolver();
		Uri channelLogoUri = TvContract.buildChannelLogoUri(channelId);
		
		try {
			byte[] logo = _client.getLogoFile(logoFile);
			if (logo == null) {
				Log.error("Unable to read logo file: " + logoFile);
			} else {
				try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(channelLogoUri, "rw");
						OutputStream os = fd.createOutputStream()) {
					os.write(logo);
				}
			}
		} catch (IOException e) {
			Log.exception(e);
		}
	}
	
	/**
	 * Instance field, not reset per call, so numbers keep rising within this activity: two
	 * unnumbered channels get 8000 and 8001, and a later call would start at 8002.
	 */
	private int _next_generated_channel_number = 8000; // this vitual channel should never be used.
	private void insertChannelsForAndroidTV() {
		// Incremented before first use, so channels get 1, 2, 3 and so on in map iteration order;
		// the same value fills all three ID columns of a channel.
		int fakeUniqueId = 0;
		String inputId = AndroidUtils.getInputIdFromComponentName(_activity,
				new ComponentName(_activity.getPackageName(), TvInputServiceInstaTV.class.getName()));
		Uri uri = TvContract.buildChannelsUriForInput(inputId);
		ContentResolver resolver = _activity.getContentResolver();
		
		Log.debug("Remove all existing channels");
		// Clears every row of this input first, so a re-import replaces the channel list instead
		// of adding duplicates.
		resolver.delete(uri, null, null);
		
		for (DianShiChannel c : _client.Channels.values()) {
			fakeUniqueId++;
			Log.debug("Inserting channel: " + c.toFriendlyString());
			String channelNumber = c.getVirtualChannelNumber();
			if (channelNumber == null) {
				// fallback when the channel has no virtual channel number
				Log.debug("Use generated channel number: " + _next_generated_channel_number);
				channelNumber = ("" + _next_generated_channel_number++);		// don't change these values
			}
			ContentValues values = new ContentValues();
			values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
			values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, channelNumber);
			values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, c.Name);
			// don't change these values. fake ones here because these fields are undocumented. change them will make the channels nonplayable
			values.put(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, fakeUniqueId);
			values.put(TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID, fakeUniqueId);
			values.put(TvContract.Channels.COLUMN_SERVICE_ID, fakeUniqueId);
			// store the complete channel object in a JSON string here
			values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA, DianShiChannel.toJsonString(c));
			// The row goes to the general channels URI; it is tied to this input only by the
			// COLUMN_INPUT_ID value set above.
			Uri channelUri = resolver.insert(TvContract.Channels.CONTENT_URI, values);
			
			if (channelUri == null) {
				Log.error("Unexpected null URI");
			} else {
				// parseId takes the row id from the returned URI; insertChannelLogo needs it to
				// build the logo URI.
				c.UriId = ContentUris.parseId(channelUri); // store this uriid, in case in future we want to update channel for some reason
				// insert channel logo
				DianShiChannelProperty property = _client.ChannelPropertyManager.getProperty(channelNumber);
				if (property == null) {
					Log.error("Unable to find property for channel: " + channelNumber);
					continue;
				}
				if (property.Logo != null) {
					Log.debug("Inserting channel logo: " + property.Logo);
					insertChannelLogo(c.UriId, property.Logo);
				}
			}
		}
	}
	
	/**
	 * When the user has not answered yet and no enabled IDs are saved, the question is asked only
	 * for a mix of device types: with 3 devices of which 3 are transcoders it recurses with (true,
	 * true), with 0 it recurses with (true, false), and with 1 it shows the dialog, whose buttons
	 * call back here with answered true. An empty AvailableDevices skips the question and falls
	 * through.
	 */
	public void processDevices(boolean answered, boolean useHDTCOnly) {
		if (!answered && _client.EnabledDeviceIDs == null) { // answer true means user has answered transcoder question, in this case, skip the question step
			int deviceCount = _client.AvailableDevices.size();
			if (deviceCount > 0) {
				int transcoderCount = DianShiUtils.getTranscoderCount(_client.AvailableDevices);
				
				if (transcoderCount == deviceCount) {
					// all are transcoder, no need to ask user question
					processDevices(true, true);
					return;
				} else if (transcoderCount == 0) {
					processDevices(true, false);
					return;
				}
				
				// only ask user question if user have both hdhrs and hdtcs
				showDialogUseTranscodingDevicesOnly();
				return;
			}
		}
		
		// get only enabled deivces
		List<HDHomeRunDevice> usableDevices = _client.getUsableDevices(_client.EnabledDeviceIDs, useHDTCOnly);
		// If the saved ID list filters out every device, it is cleared and saved, and the lookup
		// is retried with no ID filter and all device types; nothing is retried when no IDs were
		// saved.
		if (usableDevices.size() == 0) {
			Log.debug("No hdhomerun device is enabled, reset and trying to enable all");
			if (_client.EnabledDeviceIDs != null) {
				_client.EnabledDeviceIDs = null;
				_client.save(this);
				usableDevices = _client.getUsableDevices(null, false);
			}
		}

		// no usable devices: show the legacy device list if all devices are legacy ones,
		// otherwise, without legacy devices, ask user to open web app to load lineup
		if (usableDevices.size() == 0) {
			if (_client.AvailableLegacyDevices.size() > 0) {
				if (_client.AvailableLegacyDevices.size() == _client.AvailableDevices.size()) { // user have all legacy type of devices
					AlertDialog dialog = DianShiUtils.showLegacyDeviceList(this, _client.AvailableLegacyDevices, false);
					dialog.show();
					return;
				} else { // user have a mixed types of devices
					// don't do anything in this case
					Log.debug("user have a mixed types of devices: no legay channel scanned, and no lineup.xml found and we don't care");
				}
			} else {
				Log.debug("No lineup file found. ask user to open web interface and do a scan");
				AlertDialog dialog = DianShiUtils.showDialogHDHRNoLineup(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDiscoverProcess();
					}
				});
				dialog.show();
				return;
			}
		}
		
		// set enabled devices and the enabled device string
		_client.setEnabledDevices(usableDevices);
		String enabledIds = _client.getEnabledDevicesString();
		Log.debug("Enable " + usableDevices.size() + " devices by string: " + enabledIds);
		// Saving the ID string makes the next start skip the transcoder question, because
		// EnabledDeviceIDs is then non-null.
		_client.EnabledDeviceIDs = enabledIds;
		// save client json config
		_client.save(this);

		// A debug build flag forces the one-time setup to run on every start.
		if (BuildConfig.getDebugOneTimeSetup()) {
			Log.debug("Foce onetime setup flag to debug logo server");
			_client.OneTimeSetup = false;
		}
		// one-time setup task
		if (!_client.OneTimeSetup) {
			// The flag is set and saved before the setup work runs, so it is not repeated on a
			// later start even if this run stops partway.
			_client.OneTimeSetup = true;
			_client.save(this);

			// transcoder is true only when every enabled device is a transcoder; for example 2
			// enabled devices with 1 transcoder gives false.
			int transcoderCount = DianShiUtils.getTranscoderCount(_client.EnabledDevices);
			boolean transcoder = false;
			if (_client.EnabledDevices.size() == transcoderCount) {
				transcoder = true;
			}
			DianShiClient.VideoDecoderType type = DianShiUtils.getDefaultDecoderType(transcoder, AndroidUtils.getProductName(), _client.SOC);
			Log.debug("Based on discovered HDHR devices types and SOC Type, this video decoder should be used: " + type.toString());
			// by default, we use software decoder. but if it's type A/B/C decoder device, use it
			if (type == DianShiClient.VideoDecoderType.Software) {
				_client.VideoDecoderString = DianShiClient.DECODER_TYPE_SOFTWARE;
			} else if (type == DianShiClient.VideoDecoderType.Hardware_A) {
				_client.VideoDecoderString = DianShiClient.DECODER_TYPE_HARDWARE_TYPE_A;
			} else if (type == DianShiClient.VideoDecoderType.Hardware_B) {
				_client.VideoDecoderString = DianShiClient.DECODER_TYPE_HARDWARE_TYPE_B;
			} else if (type == DianShiClient.VideoDecoderType.Hardware_C) {
				_client.VideoDecoderString = DianShiClient.DECODER_TYPE_HARDWARE_TYPE_C;
			} else {
				_client.VideoDecoderString = DianShiClient.DECODER_TYPE_SOFTWARE; // software as fallback decoder
			}

			if (DianShiUtils.haveIntegratedGuide(_client.EnabledDevices)) {
				Log.debug("Found at least one HDHR device with integrated guide data, skip getting meta data from InstaTV");
				// use HDHomeRun as guide source
				_client.GuideSource = DianShiClient.GuideSourceType.HDHomeRun;
				_client.save(_activity);
			} else {
				// if not, ask InstaTV server for guide data.
				Log.debug("No HDHR device with integrated guide data found. Try getting meta data from InstaTV");

				// The first device whose HWModel is in the list switches the guide source to
				// InstaTV, starts the logo update for the "us,ca" region and returns without
				// calling startMainActivity; if no device matches, GuideSource is left unchanged
				// and the flow continues below.
				for (HDHomeRunDevice device : usableDevices) {
					String[] us_models = {	"HDHR-T1-US",
											"HDHR-US",
											"HDHR3-US",
											"HDHR3-CA",
											"HDHR3-CC",
											"HDHR3-6CC",
											"HDHR4-2US",
											"HDTC-2US"
										};
					
					if (Utils.inArray(us_models, device.HWModel)) {
						Log.debug("Found a US/CA model. Update channel logo automatically");
						_client.GuideSource = DianShiClient.GuideSourceType.InstaTV;
						_client.save(_activity);
						List<DianShiChannel> list = new ArrayList<DianShiChannel>();
						// Copies the channel map's values into a list for the logo task, in key
						// iteration order.
						for (String k : _client.Channels.keySet()) {
							DianShiChannel c = _client.Channels.get(k);
							list.add(c);
						}
						new AsyncTaskUpdateLogo(_activity, list, "us,ca").execute();
						
						return;
					}
				}
			}
		}
		
		startMainActivity();
	}
	
	public void onDiscoveryFinished(List<HDHomeRunDevice> devices) {
		// With no devices found, the dialog offers a restart of the app or another discovery;
		// neither path reaches processDevices.
		if (devices.size() == 0) {
			AlertDialog dialog = DianShiUtils.showDialogHDHRNotFound(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { // yes, restart InstaTV
					DianShiUtils.restartApp(_activity, _client);
				}
			},
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { // No, retry HDHR discovery
					startDiscoverProcess();
				}
			});
			
			dialog.show();
		} else {
			// found device(s) from hdhr discover
			_client.setAvailableDevice(devices);

			// Passing answered as false lets processDevices decide whether the transcoder question
			// is needed.
			processDevices(false, false);
		}
	}
	
	/**
	 * Cancel ends the activity with RESULT_CANCELED and imports nothing; Import starts discovery,
	 * which leads on to processDevices.
	 */
	public void showDialogImport() {
		String msg = "Live Channels app needs to import channel information from " + AndroidUtils.getAppName(_activity) + ".\n\n"
				+ "NOTE: It is recommended to run " + AndroidUtils.getAppName(_activity) + " separately to:\n"
				+ "    1. Scan channels for legacy HDHomeRun devices (HDHR1-US/HDHR3-US/HDHR3-EU)\n"
				+ "    2. Change and Update TV Guide/Logo data source\n"
				+ "    3. Make In-App Purchase for Audio/Video codecs\n"
				+ "    4. Change all other settings\n";
		
		AndroidUI.showSimpleConfirmationDialog4(_activity,
				msg, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, "Import Channels", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// user clicked import button, let's perform discovery
				startDiscoverProcess();
			}
		});
	}
	
	/**
	 * Built as a format string so the app name appears in the question; "Use recommended" passes
	 * useHDTCOnly as true and "Use all devices" as false.
	 */
	public void showDialogUseTranscodingDevicesOnly() {
		String msg = String.format("Discovered both HDHomeRun Connect and HDHomeRun Extended. For WiFi or cellular use, it is recomendded to use HDHomeRun Extended only.\n\n"
				+ "Should %s use HDHomeRun Extended only? This can be changed later in Settings.", AndroidUtils.getAppName(_activity));
		
		AndroidUI.showSimpleConfirmationDialog4(_activity,
				msg, "Use recommended", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processDevices(true, true);
			}
		}, "Use all devices", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processDevices(true, false);
			}
		});
	}
	
	public void startMainActivity() {
		if (_androidTV) {
			Log.debug("On AndroidTV");
			Log.debug("Insert discovered channels");
			insertChannelsForAndroidTV();
			Log.debug("Dismiss activity and return");
			// RESULT_OK is set only after the channel rows are written, so the caller sees success
			// only once the import has run.
			setResult(RESULT_OK);
			finish();
		} else {
			Log.debug("Running as a regular app");
			Intent intent = new Intent(this, ActivityDianShi.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Blocks onCreate until a debugger attaches, only when the build flag asks for it.
		if (BuildConfig.getDebugWaitForDebugger()) {
			// wait for a debugger to attach, used to debug app start on AndroidTV
			Debug.waitForDebugger();
		}
		
		// initialize image loader, used to load logo files
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.writeDebugLogs()
				.build();
		// Initialized before any other startup step so logo loading can use it: 5 threads and a 2
		// MB LRU memory cache.
		ImageLoader.getInstance().init(config);
		
		// _activity must be set before the client lookup and every later step that passes it on.
		_activity = this;
		_androidTV = AndroidUtils.isOnAndroidTV(_activity);
		_client = DianShiClient.getInstance(_activity);
		
		Log.debug("onCreate()");
		this.setContentView(R.layout.activity_startup);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		long current = Utils.getCurrentUTCSecond();
		Log.debug("Current UTC: "  + current);
		// A BuildTime of -1 turns the check off; otherwise ages are in seconds, for example
		// ExpireDays 30 allows 2,592,000 seconds, so a build 2,600,000 seconds old counts as
		// expired.
		if (BuildConfig.BuildTime != -1) {
			long diff = current - BuildConfig.BuildTime;
			long seconds_in_a_day = 24 * 60 * 60;
			if (diff > BuildConfig.ExpireDays * seconds_in_a_day) {
				Log.error("Evaluation time has passed");
				// Returning right after the dialog skips the layout text update and discovery, so
				// the Exit button is the only way on.
				AndroidUI.showSimpleConfirmationDialog3(this,
						"Evaluation period has expired. Please download the latest version",
						"Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sets the flag first and then kills the process, so the finish() after it
						// is not reached in practice.
						_client.ShutdownApp = true;
						android.os.Process.killProcess(android.os.Process.myPid());
						finish();
					}
				});
				return;
			} else {
				long left = (BuildConfig.ExpireDays * seconds_in_a_day - diff);
				Log.debug("You have " + left + " seconds of evaluation time left");
			}
		}

		Log.debug("UI Category: " + getResources().getString(R.string.ui_category));
		
		// The content root is used both for hiding the system controls and for finding the app
		// info text view.
		_rootView = getWindow().findViewById(android.R.id.content);

		// hide system control on root view
		AndroidUtils.hideSystemControl(getWindow(), _rootView);

		// append version info to the app info text
		TextView tv = (TextView)_rootView.findViewById(R.id.activity_startup_textview_app_info);
		String msg = tv.getText() + "\nVersion: " + AndroidUtils.getAppVersion(this);
		// The "(Internal)" marker is appended directly after the version string, with no space
		// between them.
		if (BuildConfig.Tag.equals("Internal")) {
			msg += "(Internal)";
		}
		tv.setText(msg);
		Log.debug("UDID: " + AndroidUtils.getUniqueId(this));

		// On Android TV the user must confirm the import before discovery starts; elsewhere
		// discovery begins at once.
		if (_androidTV) {
			showDialogImport();
		} else {
			startDiscoverProcess();
		}
	}

	public void startDiscoverProcess() {
		new AsyncTaskHDHomeRunDiscover(this).execute();
	}

	@Override
	public void onStart() {
		Log.debug("onStart()");

		super.onStart();
	}

	@Override
	public void onPause() {
		Log.debug("onPause()");

		super.onPause();
	}

	@Override
	public void onStop() {
		Log.debug("onStop()");
		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.debug("onDestroy()");
		
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		Log.debug("onRestart()");

		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		Log.debug("OnBackPressed()");

		// Back is not passed to the superclass; it sets ShutdownApp and finishes, so onResume
		// exits the process if this activity is shown again.
		this._client.ShutdownApp = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
