/*
 * Static helpers for a live-TV client: they find networked gateway devices through a native
 * library, filter channel lists, build the dialogs shown around discovery, and start playback
 * sessions. The main path is as follows. discoverDevice builds device objects with their tuners.
 * createDianShiSession picks a device and a decoder type for a channel. startPlayDianShiSession
 * starts a native HTTP or UDP stream thread and, for hardware decoder types, hands a URL to a
 * system MediaPlayer, either at once or after a background polling thread sees the native output
 * is ready. The decoder type decides which URL is built and which wait path runs.
 */
package com.lanbera.android.dianshi.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.media.MediaPlayer;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.Toast;

import app.common.jni.NativeLibraryAudioVideoPlayer;
import app.common.jni.NativeLibraryHDHomeRun;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.common.AndroidUtils.SocType;
import com.lanbera.android.common.GoogleTracker;
import com.lanbera.android.dianshi.adapter.AdapterHDHomeRunDevice;
import com.lanbera.android.dianshi.core.DianShiClient.VideoDecoderType;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunTuner;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunDiscovery;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideProgram;
import com.lanbera.android.dianshi.dialog.DialogHDHomeRunLegacyScanSetup;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;
import com.lanbera.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;

public class DianShiUtils {

	/**
	 * Upper-case, trimmed model names that getDefaultDecoderType maps straight to hardware type A,
	 * B or C before any SoC rule is tried; an entry only matches if it is stored already
	 * upper-cased and trimmed.
	 */
	private static Set<String> DeviceUseTypeA = new TreeSet<String>();
	private static Set<String> DeviceUseTypeB = new TreeSet<String>();
	private static Set<String> DeviceUseTypeC = new TreeSet<String>();
	/**
	 * Ratios returned by getAspectRatio: 16/9 is about 1.778 and 4/3 is about 1.333.
	 */
	private static float ASPECT_RATIO_16_9 = ((float) 16.0 / 9);
	private static float ASPECT_RATIO_4_3 = ((float) 4.0 / 3);

	/**
	 * Only builds the dialog; the caller must call show() on the returned object. Each button
	 * dismisses the dialog and runs the handler passed for it.
	 */
	public static AlertDialog showDialogHDHRNotFound(Context ctx, DialogInterface.OnClickListener negativeHandler,
			DialogInterface.OnClickListener positiveHandler) {
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setTitle("No " + BuildConfig.GatewayDeviceName + " device found");
		String msg = "Please check network and click 'Refresh' to try again.";
		adb.setMessage(msg);
		adb.setNegativeButton("Exit", negativeHandler);
		adb.setPositiveButton("Refresh", positiveHandler);
		AlertDialog dialog = adb.create();
		// With outside touches and the back key both disabled, the user can only leave through
		// Exit or Refresh.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Same non-cancelable pattern with a single Refresh button, so the user can only retry. The
	 * message asks the user to run a channel scan on the device's lineup page.
	 */
	public static AlertDialog showDialogHDHRNoLineup(Context ctx, DialogInterface.OnClickListener positiveHandler) {

		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setTitle(BuildConfig.GatewayDeviceName + " Uninitialized");
		String msg = "Please initialize " + BuildConfig.GatewayDeviceName
				+ " device by doing a channel scan at: http://<device_ip>/lineup.html";
		adb.setMessage(msg);
		adb.setPositiveButton("Refresh", positiveHandler);

		AlertDialog dialog = adb.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Tapping row item opens the legacy scan setup dialog for devices.get(item), so the list must
	 * keep the same order the adapter shows. The dialog is returned unshown.
	 */
	public static AlertDialog showLegacyDeviceList(final Activity activity, final List<HDHomeRunDevice> devices,
			boolean cancelable) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle("Select a legacy device...");
		AdapterHDHomeRunDevice adapter = new AdapterHDHomeRunDevice(activity, devices);
		adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				HDHomeRunDevice device = devices.get(item);
				Log.debug("Device selected: " + device.toNameWithIP());
				DialogHDHomeRunLegacyScanSetup scan = new DialogHDHomeRunLegacyScanSetup(device);
				// Uses the activity's fragment manager, so the activity must still be attached
				// when the user taps a row.
				scan.show(activity.getFragmentManager(), "DialogHDHomeRunLegacyScanSetup");
			}
		});

		// The flag only adds a Cancel button; setCancelable(false) below still blocks the back key
		// either way.
		if (cancelable) {
			adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Do nothing
				}
			});
		}

		AlertDialog dialog = adb.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Builds a non-cancelable picker from the same adapter as showLegacyDeviceList and returns it
	 * without showing it. A row tap logs the chosen index and reads that device from sources.
	 */
	public static AlertDialog showDeviceList(final Context context, final List<HDHomeRunDevice> sources) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Select a " + BuildConfig.GatewayDeviceName + " device...");
		AdapterHDHomeRunDevice adapter = new AdapterHDHomeRunDevice(context, sources);
		adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Log.debug("User picked tv source with index: " + item);
				HDHomeRunDevice device = sources.get(item);
			}
		});

		adb.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = adb.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Unlike the builders above, this one shows the dialog itself and returns nothing. The title
	 * is the app name and the single button only closes it.
	 */
	public static void showSimpleConfirmDialog(Context context, String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setTitle(AndroidUtils.getAppName(context));
		adb.setMessage(message);
		adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing
			}
		});

		AlertDialog dialog = adb.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Appends "?transcode=<profile>" to url. For example, "540p" gives url +
	 * "?transcode=internet540" and "Mobile" gives url + "?transcode=mobile". A null setting throws
	 * a NullPointerException at the first equals call.
	 */
	public static String getUrlWithTranscoder(String url, String setting) {
		Log.debug("Add transcoding options");

		String transcodingParameters = "";
		transcodingParameters = transcodingParameters + "?transcode=";

		// Matching is exact and case-sensitive, so "disabled" or "720P" fall through to the
		// default branch.
		if (setting.equals("Disabled")) {
			transcodingParameters = transcodingParameters + "none";
		} else if (setting.equals("Heavy")) {
			transcodingParameters = transcodingParameters + "heavy";
		} else if (setting.equals("Mobile")) {
			transcodingParameters = transcodingParameters + "mobile";
		} else if (setting.equals("720p")) {
			transcodingParameters = transcodingParameters + "internet720";
		} else if (setting.equals("540p")) {
			transcodingParameters = transcodingParameters + "internet540";
		} else if (setting.equals("480p")) {
			transcodingParameters = transcodingParameters + "internet480";
		} else if (setting.equals("360p")) {
			transcodingParameters = transcodingParameters + "internet360";
		} else if (setting.equals("240p")) {
			transcodingParameters = transcodingParameters + "internet240";
		} else {
			// Any unrecognised label, such as "1080p", yields "?transcode=internet720".
			Log.debug("Unexpected parameter setting: " + setting + ", default to 720p");
			transcodingParameters = transcodingParameters + "internet720";
		}

		String url_with_param = url + transcodingParameters;

		Log.debug("URL with possible transcoding parameters: '" + url_with_param + "'");

		return url_with_param;
	}

	/**
	 * For CATEGORY_ALL the input list itself is returned; every other category gets a new list. A
	 * category that is neither favorites nor recent therefore yields an empty list.
	 */
	public static List<DianShiChannel> getChannelsByCategory(List<DianShiChannel> input, String category,
			DianShiChannelPropertyManager propertyManager) {

		if (!category.equals(DianShiClient.CATEGORY_ALL)) {
			List<DianShiChannel> result = new ArrayList<DianShiChannel>();
			if (category.equals(DianShiClient.CATEGORY_FAVORITES)) {
				for (DianShiChannel channel : input) {
					// Favorites keep the input order; each channel's property is looked up by its
					// channel number and must not be null.
					DianShiChannelProperty p = propertyManager.getProperty(channel.getChannelNumber());
					if (p.Favorite) {
						result.add(channel);
					}
				}
			} else if (category.equals(DianShiClient.CATEGORY_RECENT)) {
				// Indexes channels by number so that the timestamp-ordered properties can be
				// turned back into channels; if two input channels share a number, the later one
				// wins.
				Map<String, DianShiChannel> map = new HashMap<String, DianShiChannel>();
				for (DianShiChannel channel : input) {
					map.put(channel.getChannelNumber(), channel);
				}

				final int maximum_number_of_recents = 20; // just about a full screen size
				// The result follows the manager's timestamp order, not the input order.
				List<DianShiChannelProperty> properties = propertyManager.getPropertiesOrderedByTimestamp();
				for (DianShiChannelProperty property : properties) {
					// A timestamp of -1 marks a property with no recorded time. Stopping here
					// relies on the manager placing all such properties after the timestamped
					// ones.
					if (property.Timestamp == -1L) {
						Log.debug("Found property without timestamp. Skip the rest.");
						break;
					}

					// Properties whose channel is not in the input are skipped and don't count
					// toward the limit of 20.
					if (map.containsKey(property.Channel)) {
						result.add(map.get(property.Channel));

						// The check runs after the add, so the list stops at maximum_number_of_recents.
						if (result.size() >= maximum_number_of_recents) {
							Log.debug("Found a fullscreen of entries");
							break;
						}
					}
				}
			}
			input = result;
		}
		return input;
	}

	/**
	 * Joins the DeviceId values with separator and adds no trailing separator. For example, ids
	 * "A" and "B" with "," give "A,B"; one device gives just its id; an empty list gives "".
	 */
	public static String getDeviceIdString(List<HDHomeRunDevice> devices, String separator) {
		String ids = "";

		for (int i = 0; i < devices.size(); i++) {
			HDHomeRunDevice device = devices.get(i);
			if (i == devices.size() - 1) {
				ids += device.DeviceId;
			} else {
				ids += (device.DeviceId + separator);
			}
		}

		return ids;
	}

	/**
	 * Splits the feature text into lines, takes the first line that starts with "channelmap: " and
	 * splits the rest of that line on spaces. For example, "channelmap: x y" gives [x, y]. Later
	 * matching lines are ignored.
	 */
	public static List<String> processChannelMap(String feature) {
		List<String> features = Utils.stringToList(feature, "\n");

		String prefix = "channelmap: ";
		for (String f : features) {
			if (!f.startsWith(prefix)) {
				continue;
			}

			String map_s = f.substring(prefix.length());
			if (map_s != null) {
				return Utils.splitStringToListBySpaces(map_s);
			}
		}

		return new ArrayList<String>();
	}

	/**
	 * Keeps, in order, only devices whose HasLineup flag is set; the result can be empty.
	 */
	public static List<HDHomeRunDevice> chooseGuideDownloadingDevice(List<HDHomeRunDevice> devices) {
		List<HDHomeRunDevice> pickedDevices = new ArrayList<HDHomeRunDevice>();

		for (HDHomeRunDevice device : devices) {
			if (device.HasLineup) {
				pickedDevices.add(device);
			}
		}

		return pickedDevices;
	}

	/**
	 * Returns an empty list, never null, when native discovery or the device count fails; debug
	 * simulation flags redirect discovery and override the parsed address and id.
	 */
	public static List<HDHomeRunDevice> discoverDevice() {
		List<HDHomeRunDevice> devices = new ArrayList<HDHomeRunDevice>();

		if (BuildConfig.getDebugSimulateDevice() || BuildConfig.getDebugSimulateJasonDevice()) {
			String ip = "192.168.1.11";
			// The debug path passes true with a fixed address and the normal path passes false
			// with null. A failure in either case returns the empty list at once.
			if (!NativeLibraryHDHomeRun.discover(true, ip)) {
				Log.error("Failed to discover HDHR");
				return devices;
			}
		} else {
			if (!NativeLibraryHDHomeRun.discover(false, null)) {
				Log.error("Failed to discover HDHR");
				return devices;
			}
		}

		// A negative count is treated as failure; zero gives an empty list without error.
		int deviceCount = NativeLibraryHDHomeRun.getDeviceCount();
		if (deviceCount < 0) {
			Log.error("Failed to get device count");
			return devices;
		}

		for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {
			String device_s = NativeLibraryHDHomeRun.getDevice(deviceIndex);
			// Each native entry must have exactly five comma-separated fields: id, ip, transcoder
			// flag, lineup flag, model. A malformed entry is skipped, and the devices that follow
			// still keep their native deviceIndex, which can then differ from their list position.
			String[] values = device_s.split(",");
			if (values.length != 5) {
				Log.error("Unexpected device string: " + device_s);
				continue;
			}

			String deviceId = values[0];
			String ip = values[1];
			String transcoder = values[2];
			String lineup = values[3];
			String hwmodel = values[4];

			Log.debug("name: " + deviceId + ", ip: " + ip + ", model: " + hwmodel + ", transcoder: " + transcoder
					+ ", lineup: " + lineup);

			// Debug overrides run after parsing, so they replace the values the native library
			// reported.
			if (BuildConfig.getDebugSimulateJasonDevice()) {
				Log.debug("Force using robin's lineup sampel and device id");
				ip = "streams.example/test/robin";
				deviceId = "13174567";
			} else if (BuildConfig.getDebugSimulateDevice()) {
				Log.debug("Force using specified IP");
				ip = "192.168.1.11";
			}

			// A flag is true only when its field is exactly "true"; values such as "TRUE" or "1"
			// become false.
			HDHomeRunDevice device = new HDHomeRunDevice(deviceIndex, deviceId, ip, transcoder.equals("true"),
					lineup.equals("true"));

			// The legacy override clears both flags, and the transcoding override runs after it.
			// With both debug settings on, a device ends up with no lineup but with a transcoder.
			if (BuildConfig.getDebugPretendAllDeviceAsLegacyDevice()) {
				Log.debug("Force all device as legacy device");
				device.HasLineup = false; // Note this lineup? has nothing to do
											// with individual lineup.json file
											// for device
				device.HasTranscoder = false;
			}

			if (BuildConfig.pretendAllDeviceAsTranscodingDevice()) {
				Log.debug("Force all device as transcoding device");
				device.HasTranscoder = true;
			}

			// The model string is stored as reported; trackEnvironment later joins these values
			// for its model field.
			device.HWModel = hwmodel;

			// / Load advanced settings
			String feature_s = NativeLibraryHDHomeRun.getFeature(deviceIndex);
			// processChannelMap returns an empty list when no "channelmap: " line exists.
			device.ChannelMap.addAll(processChannelMap(feature_s));

			// Tuners get indexes 0 to tunerCount-1 and a back reference to their device; a
			// negative count adds none.
			int tunerCount = NativeLibraryHDHomeRun.getTunerCount(deviceIndex);
			for (int tunerIndex = 0; tunerIndex < tunerCount; tunerIndex++) {
				HDHomeRunTuner tuner = new HDHomeRunTuner(device, tunerIndex);
				device.Tuners.add(tuner);
			}

			devices.add(device);
		}

		return devices;
	}

	/**
	 * Returns the first device in channel.Devices that has an idle tuner. When all are busy it
	 * still returns the first device, so the result is non-null whenever the list is non-empty; an
	 * empty list returns null.
	 */
	public static HDHomeRunDevice getIdleDevice(DianShiChannel channel) {
		Log.debug("Picking an idle device for channel: " + channel.toFriendlyString());

		if (channel.Devices.size() == 0) {
			Log.error("Unexpected empty devices");
			return null;
		}

		for (HDHomeRunDevice device : channel.Devices) {
			if (device.findIdleTuner() != null) {
				Log.debug("Use device: " + device.toNameWithIP());
				return device;
			}
		}

		HDHomeRunDevice device = channel.Devices.get(0);
		Log.debug("All devices are busy. Use the first one: " + device.toNameWithIP());
		return device;
	}

	/**
	 * Collects environment facts into a string map and passes it to the tracker in a single track
	 * call.
	 */
	public static void trackEnvironment(Context context, List<HDHomeRunDevice> devices, boolean onAndroidTV,
			SocType socType, boolean purchased) {
		Map<String, String> environment = new HashMap<String, String>();
		environment.put("device-model", Build.MANUFACTURER + " - " + Build.MODEL);
		// Only when the SoC type is Unknown is the manufacturer and model appended, for example
		// "Unknown(M - X)".
		if (socType == SocType.Unknown) {
			environment.put("device-soc", socType.toString() + "(" + Build.MANUFACTURER + " - " + Build.MODEL + ")");
		} else {
			environment.put("device-soc", socType.toString());
		}
		environment.put("os-version", Build.VERSION.RELEASE);

		String versionName = AndroidUtils.getAppVersion(context);
		environment.put("app-version", versionName);

		// The device count is sent as a decimal string, for example "2".
		environment.put("app-hdhr-count", "" + devices.size());

		if (purchased) {
			environment.put("app-purchased", "yes");
		} else {
			environment.put("app-purchased", "no");
		}

		String models = "";
		for (HDHomeRunDevice device : devices) {
			// Each model is followed by a space, so two devices with models M1 and M2 give "M1 M2
			// " and no devices give "".
			models += device.HWModel + " ";
		}
		environment.put("app-hdhr-models", models);

		if (onAndroidTV) {
			environment.put("app-run-as", "atv");
		} else {
			environment.put("app-run-as", "app");
		}

		environment.put("app-store", BuildConfig.Distribution.toString());

		GoogleTracker tracker = new GoogleTracker(context);
		tracker.track(environment);
	}

	/**
	 * Shows a short toast and does not block playback.
	 */
	public static void showInAppPurchase(Context context) {
		Toast.makeText(context, "In-App Purchase is required for full playback.", Toast.LENGTH_SHORT).show();
	}

	// / Return true if succeeded
	public static boolean prepareAsyncForUrl(MediaPlayer mp, String url) {
		// Only a setDataSource failure returns false. The outcome of prepareAsync arrives later
		// through the player's prepared or error listener, and an IllegalStateException from
		// prepareAsync, thrown when the player is in the wrong state, is not caught here.
		try {
			mp.setDataSource(url);
		} catch (Exception e) {
			Log.exception(e);
			return false;
		}
		mp.prepareAsync();
		return true;
	}

	// / Waits on a background thread until the native session has HLS segments,
	// / then prepares the media player on the UI thread.
	public static void startPeriodicThreadForDecoderTypeC(final String localip, final Handler uiHandle,
			final DianShiSession session, final MediaPlayer mediaPlayer, final Runnable onStop) {
		// Takes a live reference to session, so later changes to session.ShutdownRequested from
		// other threads are seen on each pass.
		Log.debug("Start HW Type C periodic thread for session: " + session.SessionId + ", native session: "
				+ session.NativeSessionId);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// / As long as native surface thread is not shutting down
				int repeated = 0;
				// Because of the post-increment check below, the abort happens on the 32nd pass,
				// so the segment count is checked up to 31 times, each check followed by
				// Utils.sleep(1) while nothing is ready.
				int max_repeat = 30;

				while (true) {
					if (repeated++ > max_repeat) {
						Log.error("Reached maximum waiting time. Request to abort this session");
						// onStop runs on the handler's thread, not on this worker thread, and the
						// loop ends right after posting it.
						uiHandle.post(onStop);
						break;
					}

					// Checked before each native query, so a session stopped elsewhere ends this
					// thread within one sleep and without posting anything.
					if (session.ShutdownRequested) {
						Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
						break;
					}

					int count = NativeLibraryAudioVideoPlayer.getSegmentCount(session.NativeSessionId);
					// A zero or negative count both mean "not yet" and lead to another wait.
					if (count <= 0) {
						String msg = String.format("Waiting for at least one segment to be available: %d/%d", repeated,
								max_repeat);
						Log.debug(msg);
						Utils.sleep(1);
					} else {
						// Builds an HLS playlist URL served on the local host for this native
						// session. For example, NativeSessionId 7 gives the path
						// "/hls/7/index.m3u8" on port 22202.
						final String playback_url = String.format("http://%s:22202/hls/%d/index.m3u8", localip,
								session.NativeSessionId);
						Log.info("set video url to: " + playback_url);
						// / Run on UI thread
						uiHandle.post(new Runnable() {
							@Override
							public void run() {
								prepareAsyncForUrl(mediaPlayer, playback_url);
							}
						});
						// The thread exits after posting once; the boolean from prepareAsyncForUrl
						// is not checked on this path.
						break;
					}
				}
			}
		};
		thread.start();
	}

	// / Waits on a background thread until the native output is ready,
	// / then prepares the media player on the UI thread.
	public static void startPeriodicThreadForDecoderTypeAB(final String realUrl, final Handler uiHandle,
			final DianShiSession session, final MediaPlayer mediaPlayer, final Runnable onStop) {
		Log.debug("Start HW Type A/B periodic thread for session: " + session.SessionId + ", native session: "
				+ session.NativeSessionId);

		Thread thread = new Thread() {
			@Override
			public void run() {
				int repeated = 0;
				// With the same post-increment check, isOutputReady is queried up to 9 times
				// before onStop is posted.
				int max_repeat = 8;
				while (true) {
					if (repeated++ > max_repeat) {
						Log.error("Reached maximum waiting time. Request to abort this session");
						uiHandle.post(onStop);
						break;
					}

					if (session.ShutdownRequested) {
						Log.debug("Native session: " + session.NativeSessionId + " is shutting down.");
						break;
					}

					// Once the native output reports ready, realUrl, fixed when the thread
					// started, is handed to the player on the UI thread.
					boolean ready = NativeLibraryAudioVideoPlayer.isOutputReady(session.NativeSessionId);
					if (ready) {
						uiHandle.post(new Runnable() {
							@Override
							public void run() {
								Log.info("set video url to: " + realUrl);
								prepareAsyncForUrl(mediaPlayer, realUrl);
							}
						});
						break;
					} else {
						String msg = String.format("Waiting for output vpipe to be ready: %d/%d", repeated, max_repeat);
						Log.debug(msg);
						Utils.sleep(1);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * The device comes from getIdleDevice and can be null for a channel with no devices. The
	 * decoder type comes from the client's stored string, not from getDefaultDecoderType.
	 */
	public static DianShiSession createDianShiSession(DianShiClient client, DianShiChannel channel,
			DianShiChannelPropertyManager propertyManager) {
		String channelNumber = channel.getChannelNumber();
		HDHomeRunDevice device = DianShiUtils.getIdleDevice(channel);
		DianShiSession session = new DianShiSession(channel, device, propertyManager.getProperty(channelNumber));
		session.DecoderType = parseVideoDecoderString(client.VideoDecoderString);
		return session;
	}

	public static boolean isToggleKey(int keyCode) {
		// True for the menu key, either Ctrl key, gamepad buttons 3, 4, X and Y, or any key
		// AndroidUtils.isMediaKey accepts; every other code gives false.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CTRL_LEFT
				|| keyCode == KeyEvent.KEYCODE_CTRL_RIGHT || keyCode == KeyEvent.KEYCODE_BUTTON_3
				|| keyCode == KeyEvent.KEYCODE_BUTTON_4 || keyCode == KeyEvent.KEYCODE_BUTTON_X
				|| keyCode == KeyEvent.KEYCODE_BUTTON_Y || AndroidUtils.isMediaKey(keyCode)) {
			return true;
		}
		return false;
	}

	/**
	 * The first matching rule wins: a zero height or no device gives 16:9; a width of 1920, 1280
	 * or 1440 gives 16:9. Otherwise, a measured ratio is used only when the device transcodes and
	 * transcoding is not "Disabled"; in every other case the result is 4:3, for example 704x480
	 * from a device without a transcoder.
	 */
	public static float getAspectRatio(HDHomeRunDevice device, int detected_width, int detected_height,
			String transcodeSetting) {
		Log.debug("Video size: " + detected_width + "x" + detected_height);

		float aspectRatio;

		// The height check also prevents the division by zero in the ratio below.
		if (detected_height == 0 || device == null) {
			Log.debug("No height or no device info, set default 16:9 aspect ratio.");
			aspectRatio = ASPECT_RATIO_16_9;
		} else if (detected_width == 1920 || detected_width == 1280 || detected_width == 1440) {
			Log.debug("Set aspect ratio to 16:9 for obvious 16:9 content");
			aspectRatio = ASPECT_RATIO_16_9;
		} else {

			// transcodeSetting must be non-null when the device has a transcoder, because equals
			// is called on it.
			if (device.HasTranscoder && !transcodeSetting.equals("Disabled")) {
				float detected_aspect_ratio = ((float) detected_width) / detected_height;
				Log.debug("Transcoding is enabled: " + transcodeSetting + ", calculated AR: " + detected_aspect_ratio);
				// Open interval 1.7 to 1.8. For example, 854x480 gives about 1.779, which counts
				// as 16:9, while 720x480 gives 1.5, which counts as 4:3.
				if (1.7F < detected_aspect_ratio && detected_aspect_ratio < 1.8F) {
					Log.debug("Looks like it's a 16:9 content");
					aspectRatio = ASPECT_RATIO_16_9;
				} else {
					Log.debug("Looks like it's a 4:3 content");
					aspectRatio = ASPECT_RATIO_4_3;
				}
			} else {
				Log.debug("Set aspect ratio to 4:3 because it's not a 16:9 content");
				aspectRatio = ASPECT_RATIO_4_3;
			}
		}

		return aspectRatio;
	}

	public static String getFriendlyVideoDecoderType(VideoDecoderType type) {
		// A null type, or any type other than the four listed, gives "N/A".
		return type == VideoDecoderType.Software ? "SW"
				: type == VideoDecoderType.Hardware_A ? "HW-A"
						: type == VideoDecoderType.Hardware_B ? "HW-B"
								: type == VideoDecoderType.Hardware_C ? "HW-C" : "N/A";
	}

	public static VideoDecoderType parseVideoDecoderString(String decoderTypeString) {
		// Only the three hardware strings map to hardware types; any other string, including the
		// software one, gives Software. A null string throws a NullPointerException.
		return decoderTypeString.equals(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_A) ? VideoDecoderType.Hardware_A
				: decoderTypeString.equals(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_B) ? VideoDecoderType.Hardware_B
						: decoderTypeString.equals(DianShiClient.DECODER_TYPE_HARDWARE_TYPE_C) ? VideoDecoderType.Hardware_C
								: decoderTypeString.equals(DianShiClient.DECODER_TYPE_SOFTWARE)
										? VideoDecoderType.Software : VideoDecoderType.Software;
	}

	/**
	 * The rules are tried in order: model lists first, then SoC family, then hasNoLegacy, then a
	 * final SoC split. For example, Nvidia gives Hardware_B; Qualcomm with hasNoLegacy true gives
	 * Hardware_C and with false gives Software; a null socType with hasNoLegacy true gives
	 * Hardware_B.
	 */
	public static VideoDecoderType getDefaultDecoderType(boolean hasNoLegacy, String model, SocType socType) {
		// model must be non-null; it is upper-cased before trimming so that it matches the stored
		// set entries.
		String upCaseModel = model.toUpperCase().trim();

		if (DeviceUseTypeA.contains(upCaseModel)) {
			return VideoDecoderType.Hardware_A;
		} else if (DeviceUseTypeB.contains(upCaseModel)) {
			return VideoDecoderType.Hardware_B;
		} else if (DeviceUseTypeC.contains(upCaseModel)) {
			return VideoDecoderType.Hardware_C;
		}

		if (socType != null) {
			if (socType == SocType.AllWinner || socType == SocType.Rockchip || socType == SocType.AMLogic) {
				return VideoDecoderType.Hardware_A;
			} else if (socType == SocType.Nvidia) {
				return VideoDecoderType.Hardware_B;
			}
		}

		// When no model or SoC rule matched and hasNoLegacy is false, software decoding is chosen
		// for every remaining SoC.
		if (!hasNoLegacy) {
			return VideoDecoderType.Software;
		}

		// For future unknown SOC, prefer HW_B
		if (socType == null || socType != SocType.Qualcomm) {
			return VideoDecoderType.Hardware_B;
		} else {
			return VideoDecoderType.Hardware_C;
		}
	}

	/**
	 * Returns a new player in the idle state, with its surface and listeners attached;
	 * setDataSource, for example through prepareAsyncForUrl, must come next.
	 */
	public static MediaPlayer createDefaultMediaPlayer(Surface surface,
			MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnErrorListener errorListener,
			MediaPlayer.OnVideoSizeChangedListener videoSizeChanged) {

		MediaPlayer mp = new MediaPlayer();
		mp.setSurface(surface);
		MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.debug("MediaPlayer updated with info: " + what + ", extra: " + extra + ", text: "
						+ AndroidUtils.getMediaPlayerErrorText(what));
				// Returning true marks every info event as handled after it is logged.
				return true;
			}
		};
		mp.setOnPreparedListener(onPreparedListener);
		mp.setOnErrorListener(errorListener);
		mp.setOnVideoSizeChangedListener(videoSizeChanged);
		mp.setOnInfoListener(infoListener);

		return mp;
	}

	public static boolean useSystemMediaPlayer(DianShiSession session) {
		// True for the three hardware types; Software, or any other value, means the native
		// library draws to the surface and no system player is created.
		return (session.DecoderType == VideoDecoderType.Hardware_A
				|| session.DecoderType == VideoDecoderType.Hardware_B
				|| session.DecoderType == VideoDecoderType.Hardware_C);
	}

	public static void startPlayDianShiSession(boolean has_no_purchase, String workingDir, DianShiSession session,
			Surface surface, DianShiClient client, Runnable onReachedMaximumWaitingTime, final Handler uiHandler,
			Thread watchDogThread, MediaPlayer.OnPreparedListener onPreparedListener,
			MediaPlayer.OnErrorListener errorListener, MediaPlayer.OnVideoSizeChangedListener videoSizeChanged) {
		// Cleared first so that the polling threads started below don't see a shutdown flag left
		// from a previous run of this session and exit at once.
		session.ShutdownRequested = false;

		DianShiChannel channel = session.Channel;
		HDHomeRunDevice device = session.Device;
		DianShiChannelProperty property = session.ChannelProperty;

		int audio = property.AudioTrack;

		String localip = "localhost";

		if (DianShiUtils.useSystemMediaPlayer(session)) {
			session.SystemMediaPlayer = DianShiUtils.createDefaultMediaPlayer(surface, onPreparedListener, errorListener,
					videoSizeChanged);

			// Mutes both channels of the system player only; the native stream calls receive
			// has_no_purchase separately.
			if (has_no_purchase) {
				session.SystemMediaPlayer.setVolume(0, 0);
			}
		}

		String realUrl;

		// Devices with a lineup stream channel.URL over HTTP, optionally with transcoding
		// parameters. The others use UDP, driven by physical channel, program id and signal
		// source.
		if (device.HasLineup) {
			String source_url = channel.URL;
			Log.debug("Start http streaming with url: " + source_url + " for device: " + device.toNameWithIP());
			if (device.HasTranscoder) {
				Log.debug("Device has a transcode, applying transcoder setting.");
				source_url = getUrlWithTranscoder(channel.URL, client.Transcoder);
				Log.debug("URL with added transcoding setting: " + source_url);
			}

			// The decoder type is passed as its enum ordinal, so reordering the VideoDecoderType
			// constants changes what the native code receives.
			session.NativeSessionId = NativeLibraryHDHomeRun.startHttpStreamThread(workingDir, audio, has_no_purchase,
					source_url, surface, session.DecoderType.ordinal(), client.DisableDeinterlace, client.VerboseLog);

			Log.debug("HDHR HTTP stream session started with native id: " + session.NativeSessionId);

			// Hardware_A plays the source URL directly, and Hardware_B reads the native session's
			// local direct stream. Software and Hardware_C do not use realUrl; type C builds its
			// own HLS URL later.
			if (session.DecoderType == DianShiClient.VideoDecoderType.Software) {
				realUrl = "NOT_USED";
			} else if (session.DecoderType == DianShiClient.VideoDecoderType.Hardware_A) {
				realUrl = source_url;
			} else if (session.DecoderType == DianShiClient.VideoDecoderType.Hardware_B) {
				// For example, NativeSessionId 3 gives the path "/direct/3/content.ts" on
				// localhost, port 22202.
				realUrl = String.format("http://%s:22202/direct/%d/content.ts", localip, session.NativeSessionId);
			} else if (session.DecoderType == DianShiClient.VideoDecoderType.Hardware_C) {
				realUrl = "NOT_USED";
			} else {
				Log.error("Unexptected decoder type: " + session.DecoderType.toString());
				realUrl = "NOT_USED";
			}
		} else {
			Log.debug("Start udp streaming for legacy device: " + device.toNameWithIP());

			// device.Index is the native discovery index stored by discoverDevice, so it stays
			// valid even when malformed entries were skipped there.
			session.NativeSessionId = NativeLibraryHDHomeRun.startUDPStreamThread(workingDir, device.Index, 0,
					channel.PhysicalChannel, channel.ProgramId, channel.SignalSource, audio, has_no_purchase, surface,
					session.DecoderType.ordinal(), client.DisableDeinterlace, client.VerboseLog);

			Log.debug("HDHR UDP stream session started with native id: " + session.NativeSessionId);

			if (session.DecoderType == DianShiClient.VideoDecoderType.Software) {
				realUrl = "NOT_USED";
			} else if (session.DecoderType == DianShiClient.VideoDecoderType.Hardware_A
					|| session.DecoderType == DianShiClient.VideoDecoderType.Hardware_B) {
				// A legacy device has no source HTTP URL, so types A and B both read the native
				// local direct stream.
				realUrl = String.format("http://%s:22202/direct/%d/content.ts", localip, session.NativeSessionId);
			} else if (session.DecoderType == DianShiClient.VideoDecoderType.Hardware_C) {
				realUrl = "NOT_USED";
			} else {
				Log.error("Unexptected decoder type: " + session.DecoderType.toString());
				realUrl = "NOT_USED";
			}
		}

		// Only the software path starts the watchdog. The caller must pass a thread that has not
		// been started, because calling start twice throws IllegalThreadStateException.
		if (session.DecoderType == VideoDecoderType.Software) {
			watchDogThread.start();
		} else if (session.DecoderType == VideoDecoderType.Hardware_A) {
			// Type A with a lineup device prepares at once from the remote source URL; for a
			// legacy device it first waits until the native output is ready.
			if (device.HasLineup) {
				Log.info("Set video url to: " + realUrl);
				prepareAsyncForUrl(session.SystemMediaPlayer, realUrl);
			} else {
				Log.info("Start periodic thread for HW Type A with URL: " + realUrl);
				startPeriodicThreadForDecoderTypeAB(realUrl, uiHandler, session, session.SystemMediaPlayer,
						onReachedMaximumWaitingTime);
			}
		} else if (session.DecoderType == VideoDecoderType.Hardware_B) {
			Log.info("Start periodic thread for HW Type B with URL: " + realUrl);
			startPeriodicThreadForDecoderTypeAB(realUrl, uiHandler, session, session.SystemMediaPlayer,
					onReachedMaximumWaitingTime);
		} else if (session.DecoderType == VideoDecoderType.Hardware_C) {
			// This only logs; the type C wait starts whether or not the device has a transcoder.
			if (!device.HasTranscoder) {
				Log.error("Unlikely legacy HDHR support H624 native stream in US/CA model");
			}
			startPeriodicThreadForDecoderTypeC(localip, uiHandler, session, session.SystemMediaPlayer,
					onReachedMaximumWaitingTime);
		} else {
			Log.error("Unexptected decoder type: " + session.DecoderType.toString());
		}
	}

	public static void showErrorUnableToStreamOnMainThread(Handler uiHandler, final Context context, DianShiChannel channel) {
		// Builds a multi-line message with the channel name and seven suggestions. It is shown
		// through the handler, so background threads can call this method.
		String msg = String.format("Unable to stream channel: '%s'.\n\n", channel.toFriendlyString());
		msg = msg + "Suggestions:\n";

		msg = msg + "\t" + "1) Check signal strength and quality\n";
		msg = msg + "\t" + "2) Try a different channel\n";
		msg = msg + "\t" + "3) Check if correct decoder type is used\n";
		msg = msg + "\t" + "4) Check if network connection is up and stable\n";
		msg = msg + "\t" + "5) Check if HDHomeRun device is connnected and usable\n";
		msg = msg + "\t" + "6) Check if video is High Profile H.264. It is not supported on most phone & tablet devices\n";
		msg = msg + "\t" + "7) HW Type C decoder may work only with HDHomeRun Extended\n";

		AndroidUI.showSimpleDialog1InUIThread(uiHandler, context, msg);
	}

	public static void restartApp(Activity activity, DianShiClient client) {
		// Sets the client's ShutdownApp flag, then ends the whole process with status 0; no caller
		// code after this call runs.
		client.ShutdownApp = true;
		System.exit(0);
	}

	public static DisplayImageOptions getUILDisplayOptions() {
		// / Display options for universal-image-loader
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	// / This API requires API level 21. Return null if there is no channel.
	public static List<DianShiChannel> getChannelsForAndroidTV(ContentResolver contentResolver, String inputId) {
		// Rows whose JSON can't be turned into a channel, or whose _ID doesn't parse as a long,
		// are skipped. The returned list can therefore be empty even though the cursor had rows.
		List<DianShiChannel> channels = new ArrayList<DianShiChannel>();

		Uri uri = TvContract.buildChannelsUriForInput(inputId);
		String[] projection = new String[] { TvContract.Channels._ID, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA };
		// Column 0 is the channel _ID and column 1 is the internal provider data, following the
		// projection order.
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		// Returns null rather than an empty list when no channel rows exist.
		if (cursor == null || cursor.getCount() < 1) {
			// The cursor is closed before the null return, as it is after the loop.
			if (cursor != null) {
				cursor.close();
			}
			Log.error("Failed to find any channel");
			return null;
		}

		while (cursor.moveToNext()) {

			String id = cursor.getString(0);
			String data = cursor.getString(1);

			DianShiChannel channel = DianShiChannel.fromJsonString(data);
			if (channel == null) {
				Log.error("Unable to convert from json to channel, ignored");
				continue;
			}

			try {
				// The provider's row id is stored on the channel so the channel can later be
				// matched to its row.
				channel.UriId = Long.parseLong(id);
			} catch (NumberFormatException nfe) {
				Log.error("Unable to parse channel id as long: " + id + ", ignored.");
				continue;
			}

			channels.add(channel);
		}

		cursor.close();
		return channels;
	}

	/**
	 * Draws a white pie for the part of the program still to run. For example, start 1000, end
	 * 4600 and now 2800 give diff 1800, duration 3600 and percent 0.5, so a 180-degree sweep
	 * begins at 90 and ends at 270, the top.
	 */
	public static ShapeDrawable getPie(JsonHDHomeRunGuideProgram program, int size) {
		long current = Utils.getCurrentUTCSecond();
		long diff = program.EndTime - current;
		long duration = program.EndTime - program.StartTime;

		float percent = (float) diff / duration;
		int pacManSize = (int) (360.0 * percent);
		// Angles run clockwise from the 3 o'clock position, so 270 is 12 o'clock; starting at 270
		// minus the sweep makes every pie end at the top.
		int begin = 270 - pacManSize;

		ArcShape s = new ArcShape(begin, pacManSize);
		ShapeDrawable pie = new ShapeDrawable(s);
		pie.setIntrinsicHeight(size);
		pie.setIntrinsicWidth(size);
		pie.getPaint().setColor(Color.WHITE);

		return pie;
	}

	// / Time-consuming routine, return authId or null
	public static String getDeviceAuthId(HDHomeRunDevice device) {
		// Fetches discover.json over HTTP from the device's IP and returns its DeviceAuth field,
		// which is null when the field is absent.
		String url = "http://" + device.IP + "/discover.json";
		Log.debug("Getting discovery file from: " + url);
		String json_text = NetUtils.sendHttpGet(url);
		if (json_text == null) {
			Log.debug("Unable to get lineup file");
			return null;
		}

		// The raw text is stored on the device before parsing, so it is kept even when the parse
		// below fails.
		device.DiscoverFileContent = json_text;

		ObjectMapper mapper = new ObjectMapper();
		JsonHDHomeRunDiscovery request;
		try {
			// A parse failure returns null, the same as a failed fetch, so the caller can't tell
			// the two apart.
			request = mapper.readValue(json_text, JsonHDHomeRunDiscovery.class);
		} catch (Exception e) {
			Log.error("Failed to parse json");
			return null;
		}
		return request.DeviceAuth;
	}

	public static int getTranscoderCount(List<HDHomeRunDevice> devices) {
		int count = 0;
		// Counts devices whose HasTranscoder flag is set; an empty list gives 0.
		for (HDHomeRunDevice device : devices) {
			if (device.HasTranscoder) {
				count++;
			}
		}
		return count;
	}

	// / True if at least one device has authId
	public static boolean haveIntegratedGuide(List<HDHomeRunDevice> devices) {
		// Stops at the first device with a non-null AuthId; an empty list gives false.
		for (HDHomeRunDevice device : devices) {
			if (device.AuthId != null) {
				return true;
			}
		}
		return false;
	}

}
