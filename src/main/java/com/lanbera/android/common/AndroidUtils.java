/*
 * Static Android helpers shared across the app: formatting dates and units, reporting device, app,
 * screen, network and chip details, toggling system bars and fragments, and listing movie files.
 * Volume and brightness each have a raw get/change pair and a cached "simple" layer; the cached
 * value is read from the system once, then stepped, clamped and written back through the raw
 * setter. A static map of library paths to SocType is filled when the class loads and is read by
 * getSocType. View ids come from an atomic counter, so concurrent callers get distinct values.
 */
package com.lanbera.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.WindowSurface;
import com.lanbera.android.dianshi.core.CustomSpeedScroller;
import com.lanbera.android.dianshi.core.DianShiSession;
import com.lanbera.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("ParserError")
public class AndroidUtils {

	/**
	 * Next id handed out by generateViewId; starts at 1 and is advanced only by compare-and-set,
	 * so no two callers receive the same value before it wraps.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	/**
	 * Cached music-stream volume in 0..1 used by the simple volume methods; -1 means not read yet,
	 * and once set it is never reread from AudioManager, so volume changes made elsewhere are not
	 * seen.
	 */
	private static float _simpleVolume = -1f;
	/**
	 * Cached window brightness in 0..1 for the simple brightness methods, with the same -1
	 * not-yet-read sentinel and the same rule that it is never refreshed from the window.
	 */
	private static float _simpleBrightness = -1f;

	public static String getDateTimeInUserLocale(Context context) {
		Calendar cal = Calendar.getInstance();
		long ms = cal.getTimeInMillis();
		// Flags ask DateUtils for weekday, date and time with an abbreviated month, all in the
		// user's locale and 12/24-hour setting.
		int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
		return DateUtils.formatDateTime(context, ms, flags);
	}

	// java.text.DateFormat
	public static String getDateText(Context context) {
		// The platform DateFormat factory returns a java.text.DateFormat that follows the user's
		// chosen date order, so the output differs between devices.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		return dateFormat.format(new Date());
	}

	public static String getTimeText(Context context) {
		DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(new Date());
	}

	public static float dpToPx(Context context, float value) {
		// applyDimension scales by the display density, e.g. 24 dp at density 2.0 gives 48.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}

	public static float pxToDp(Context context, int value) {
		Resources r = context.getResources();
		// Inverse of dpToPx with no rounding, e.g. 48 px at density 2.0 gives 24.0 dp.
		return value / r.getDisplayMetrics().density;
	}

	public static int spToPx(Context context, float value) {
		// Scales by the user's font-scaled density, then the int cast truncates, e.g. 10.7 px
		// becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
	}

	public static Boolean isKindle() {
		String model = Build.MODEL;
		// Exact, case-sensitive match against four fixed model strings; any other model returns
		// false.
		if (model.equals("KFOT") || // Kindle Fire
				model.equals("KFTT") || // Kindle Fire HD 7"
				model.equals("KFJWI") || // Kindle Fire HD 8.9" WiFi 
				model.equals("KFJWA")) { // Kindle Fire HD 8.9" 4G
			return true;
		}

		return false;
	}

	public static boolean isKindleFireTV() {
		String model = Build.MODEL;
		// Prefix test only, so every model string beginning with "AFT" counts.
		return model.startsWith("AFT"); // Kindle Fire STICK.
	}

	public static String getProductName() {
		return Build.PRODUCT;
	}

	public static String dumpDeviceInfoToString(Context context) {
		// Device fields come first; the two app lines are added only if the package lookup
		// succeeds, so on failure the text simply ends after the release line.
		StringBuffer sb = new StringBuffer();
		sb.append("Device model: " + Build.MODEL + "\n");
		sb.append("Manufacture: " + Build.MANUFACTURER + "\n");
		sb.append("Product: " + Build.PRODUCT + "\n");
		sb.append("Android Release: " + Build.VERSION.RELEASE + "\n");

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			sb.append("App version: " + pi.versionName + "\n");
			sb.append("App package: " + pi.packageName + "\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Returns null when the package lookup fails, so callers must handle a null version.
	 */
	public static String getAppVersion(Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Falls back to the literal "Unknown" when the package cannot be found; the label is a
		// CharSequence cast to String.
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
	}

	public static String getAppNameNoSpace(Context context) {
		String appName = getAppName(context);
		// Every space becomes an underscore, e.g. "My App" gives "My_App".
		return appName.replace(" ", "_");
	}

	public static void dumpDeviceInfo(Context context) {
		Log.info("Device dump: " + dumpDeviceInfoToString(context));
	}

	/**
	 * Tries the hidden Display.getRawWidth through reflection to get the full width including the
	 * navigation bar; any reflection failure falls back to getWidth, which can exclude system
	 * decor.
	 */
	public static int getScreenWidth(Activity activity) {
		Display d = activity.getWindowManager().getDefaultDisplay();
		int w;

		try {
			Method mGetRawW = Display.class.getMethod("getRawWidth");

			// include navigation bar
			w = (Integer) mGetRawW.invoke(d);

			Log.info("Device true width:" + w);
		} catch (Exception e) {
			// this may not be 100% accurate, but it's all we've got
			w = d.getWidth();

			Log.info("Device approx. width:" + w);
		}

		return w;
	}

	/**
	 * Classifies by physical diagonal in inches, computed from raw pixel size divided by the
	 * per-axis dpi.
	 */
	public static ScreenLayoutType getScreenType(Activity activity) {
		ScreenLayoutType type;

		Display d = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		int w;
		int h;
		try {
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");

			// include navigation bar
			w = (Integer) mGetRawW.invoke(d);
			h = (Integer) mGetRawH.invoke(d);

			Log.info("true w:" + w + ", true h:" + h);
		} catch (Exception e) {
			// this may not be 100% accurate, but it's all we've got
			w = d.getWidth();
			h = d.getHeight();

			Log.info("approx. w:" + w + ", approx. h:" + h);
		}

		Log.info("Density: " + metrics.toString());
		// Example: 1080x1920 px at 420 dpi on both axes gives sqrt(2.571^2 + 4.571^2) ≈ 5.24
		// inches, so Phone; 1920x1080 at 160 dpi gives sqrt(12^2 + 6.75^2) ≈ 13.77, which takes
		// the last branch.
		double diagSize = Math.sqrt(Math.pow(w / metrics.xdpi, 2) + Math.pow(h / metrics.ydpi, 2));
		Log.info("Computed approximate diag size using density: " + diagSize);

		if (diagSize < 6.5) {
			type = ScreenLayoutType.Phone;
		}
		else if ((6.5 <= diagSize) && (diagSize < 13)) {
			type = ScreenLayoutType.Tablet;
		}
		else {
			// Diagonals of 13 inches and above are logged but still classed as Tablet, since
			// ScreenLayoutType has no larger value.
			Log.debug("Super large screen: " + diagSize);
			type = ScreenLayoutType.Tablet;
		}

		// For tablet, the screen size usually between 6 to 13 inches
		// (WXGA: 1280x800; WSXGA: 1440x900; etc..)

		// phone: screen diag < 6.5 inches
		// tablet: screen diag >= 6.5 && < 13.0; 1280x800
		// big screen: screen diag >= 13.0

		return type;
	}

	/**
	 * Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection, so the
	 * framework acts as if there is no hardware menu key; any failure is swallowed and leaves
	 * behaviour unchanged.
	 */
	public static void forceSoftMenu(Activity activity) {
		try {
			ViewConfiguration config = ViewConfiguration.get(activity);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception ex) {
			// Ignore
		}
	}

	public static Bitmap readImageFileInAssetFolder(Context context, String relativePath) {
		Bitmap bitmap;
		// try-with-resources closes the asset stream; a missing asset yields null, and
		// decodeStream itself can also return null for data it cannot decode.
		try (InputStream bitmapStream = context.getAssets().open(relativePath)) {
			bitmap = BitmapFactory.decodeStream(bitmapStream);
		} catch (IOException e) {
			Log.exception(e);
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap readImageFile(String fullpath) {
		Bitmap bitmap;
		// Opens the file by absolute path with buffering; an unreadable file is logged at debug
		// level and returns null rather than throwing.
		try (InputStream bitmapStream = new BufferedInputStream(new FileInputStream(fullpath))) {
			bitmap = BitmapFactory.decodeStream(bitmapStream);
		} catch (IOException e) {
			Log.debug("Unable to read file: " + fullpath);
			bitmap = null;
		}
		return bitmap;
	}

	public static String getDataDir(Context context) {
		try {
			PackageManager m = context.getPackageManager();
			String pkgName = context.getPackageName();
			PackageInfo p = m.getPackageInfo(pkgName, 0);
			// Absolute path of the app's private data directory, or null if the package lookup
			// fails.
			return p.applicationInfo.dataDir;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts how many leading dot-separated octets match, stopping at the first mismatch, e.g.
	 * "A.B.C.1" against "A.B.D.1" gives 2; returns -1 when either string does not split into
	 * exactly four parts.
	 */
	private static int matchAddress(String ip1, String ip2) {
		int equal = -1;

		String[] parts1 = ip1.split("\\.");
		if (parts1.length != 4) {
			Log.error("Unexpected hint address: " + parts1);
		}
		else {
			String[] parts2 = ip2.split("\\.");
			if (parts2.length != 4) {
				Log.error("Unexpected IP address: " + ip2);
			}
			else {
				equal = 0;
				for (int i = 0; i < 4; i++) {
					if (parts1[i].equals(parts2[i])) {
						equal++;
					}
					else {
						break;
					}
				}
			}
		}

		return equal;
	}

	/**
	 * With no hint, returns the first non-loopback IPv4 address on a wlan* or eth* interface; with
	 * a hint, scans all of them and keeps the one sharing the most leading octets with the hint.
	 */
	public static String getLocalIpAddress(String hintIPAddress) {
		try {
			String best = null;
			// Starting at 0 means an address must match at least one leading octet to displace the
			// first IPv4 address found; a -1 from matchAddress never wins.
			int best_match = 0;

			if (hintIPAddress != null) {
				Log.debug("Get local IP address that is in the same network as: " + hintIPAddress);
			}

			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface _interface : interfaces) {
				String name = _interface.getDisplayName().toLowerCase();

				if (_interface.isLoopback()) {
					Log.debug("Ignore loopback device: " + name);
					continue;
				}

				// Interface names are lowercased first, so "WLAN0" and "wlan0" are treated alike;
				// other interfaces such as mobile data are skipped.
				if (!(name.startsWith("wlan") || name.startsWith("eth"))) {
					Log.debug("Ignore none wlan* and eth* device: " + name);
					continue;
				}

				Log.debug("checking device: " + name);

				List<InetAddress> addrs = Collections.list(_interface.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String addr_string = addr.getHostAddress().toUpperCase();
						// Only IPv4 literals pass; IPv6 addresses are skipped so matchAddress
						// always gets dotted quads.
						boolean isIPv4 = InetAddressUtils.isIPv4Address(addr_string);
						if (!isIPv4) {
							Log.debug("Ignore IPV6 address");
							continue;
						}

						if (best == null) {
							// The first IPv4 address is kept as a fallback, so with a hint the
							// result is non-null whenever any candidate exists, even if nothing
							// matched.
							best = addr_string;
						}

						if (hintIPAddress != null) {
							int m = matchAddress(addr_string, hintIPAddress);
							if (m > best_match) {
								Log.debug("Use better address:" + addr_string);
								best_match = m;
								best = addr_string;
							}
							else {
								Log.debug("Less likey the target IP: " + addr_string);
							}
						}
						else {
							Log.debug("No need to filter IP address, return the first one found: " + addr_string);
							return addr_string;
						}
					}
				}
			}

			return best;
		}
		catch (Exception ex) {
			Log.exception(ex);
		}

		return null;
	}

	/**
	 * Uses the same interface and IPv4 filter as getLocalIpAddress, then returns the host name of
	 * the first address found, which may need a reverse lookup.
	 */
	public static String getHostName() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface _interface : interfaces) {
				if (_interface.isLoopback()) {
					Log.debug("Ignore loopback device");
					continue;
				}

				String name = _interface.getDisplayName().toLowerCase();
				if (!(name.startsWith("wlan") || name.startsWith("eth"))) {
					Log.debug("Ignore none wlan* and eth* device: " + name);
					continue;
				}

				Log.debug("checking device: " + name);

				List<InetAddress> addrs = Collections.list(_interface.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String addr_string = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(addr_string);
						if (!isIPv4) {
							Log.debug("Ignore IPV6 address");
							continue;
						}

						return addr.getHostName();
					}
				}
			}
		}
		catch (Exception ex) {
			Log.exception(ex);
		}

		return null;
	}

	public static String getCountryCode(Context context) {
		// Country from the resources' current configuration locale, which can be empty when the
		// locale has no region.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static int getCPUCores() {
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Matches names that are "cpu" plus exactly one digit, such as cpu0 to cpu7,
					// and excludes entries like cpufreq.
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}

			});

			// Return the number of cores (virtual CPU devices)
			return files.length;
		}
		catch (Exception ex) {
			// Fall back to the processor count reported by the runtime
			return java.lang.Runtime.getRuntime().availableProcessors();
		}
	}

	/**
	 * CLEAR_TOP finishes activities above an existing instance of the target, and SINGLE_TOP
	 * delivers the intent to that instance instead of creating a new one.
	 */
	public static void jumpToTopActivity(Context context, Class<?> clazz) {
		Intent i = new Intent(context, clazz);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}. This value will
	 * not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set loop: if another thread advanced the counter between get and
		// compareAndSet, the attempt is retried with the fresh value.
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the
			// range under that.
			int newValue = result + 1;
			// Values stay at or below 0x00FFFFFF, so the high byte is zero; after 0x00FFFFFF the
			// next value handed out is 1.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Replaces ViewPager's private mScroller field with a CustomSpeedScroller using a decelerate
	 * interpolator; if the field is missing or inaccessible the pager keeps its default scroller
	 * silently.
	 */
	public static void fixScrollAnimationSpeed(Context context, ViewPager pager) {
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new DecelerateInterpolator();
			CustomSpeedScroller scroller = new CustomSpeedScroller(context, sInterpolator);
			mScroller.set(pager, scroller);
		}
		catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			// Nothing
		}
	}

	/**
	 * True only for the nine media transport key codes listed; every other key returns false.
	 */
	public static boolean isMediaKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_RECORD:
			return true;
		default:
			return false; // Not handled
		}
	}

	public static void showFragment(FragmentManager fm, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.show(fragment);
		// Each helper builds and commits its own transaction; commit is asynchronous and can throw
		// if called after the activity's state has been saved.
		ft.commit();
	}

	public static void hideFragment(FragmentManager fm, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fragment);
		ft.commit();
	}

	public static void removeFragment(FragmentManager fm, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Before KitKat only the legacy status-bar flag is set; from KitKat the fullscreen window flag
	 * is cleared while the layout flags keep content laid out behind the bars, so showing bars
	 * does not shift the layout.
	 */
	public static void showSystemControl(Window window, View view) {
		Log.debug("Show system control");
		int version = android.os.Build.VERSION.SDK_INT;
		if (version < Build.VERSION_CODES.KITKAT) {
			view.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		}
		else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	/**
	 * Mirror of showSystemControl: the same stable layout flags plus hide-navigation, fullscreen
	 * and immersive-sticky, so bars reappear only transiently on a swipe and hide again.
	 */
	public static void hideSystemControl(Window window, View view) {
		Log.debug("Hide system control");
		int version = android.os.Build.VERSION.SDK_INT;
		if (version < Build.VERSION_CODES.KITKAT) {
			view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
		else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static View inflateView(Context context, int res) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with no parent, so the root view's layout_* attributes are not applied until it
		// is added to a container.
		return vi.inflate(res, null);
	}

	public static float getVolume(Activity activity) {
		int type = AudioManager.STREAM_MUSIC;

		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(type);
		int current = am.getStreamVolume(type);
		// Converts the music stream's integer index to a 0..1 fraction, e.g. index 7 of max 15
		// gives about 0.467.
		float current_value = (float) current / max;

		Log.debug("Current volume: " + current_value);
		return current_value;
	}

	/**
	 * Reads the system volume only on the first call; later calls return the cached value, which
	 * the step method keeps updated.
	 */
	public static float getSimpleVolume(Activity activity) {
		if (_simpleVolume == -1f) {
			_simpleVolume = getVolume(activity);
		}
		return _simpleVolume;
	}

	/**
	 * Moves the cached volume by step, clamps it to 0..1, forces 0 when mute is set even if up is
	 * also true, then writes it through changeVolume without showing the system UI.
	 */
	public static void changeSimpleVolumeByStep(Activity activity,
			float step,
			boolean up,
			boolean mute) {
		if (_simpleVolume == -1f) {
			_simpleVolume = AndroidUtils.getVolume(activity);
		}

		float currentVolume = _simpleVolume;

		if (up) {
			_simpleVolume += step;
			if (_simpleVolume > 1) {
				_simpleVolume = 1;
			}
		}
		else {
			_simpleVolume -= step;
			if (_simpleVolume < 0) {
				_simpleVolume = 0;
			}
		}

		if (mute) {
			Log.debug("Mute the volume");
			_simpleVolume = 0;
		}

		Log.trace("Change volume from: " + currentVolume + " to: " + _simpleVolume);
		AndroidUtils.changeVolume(activity, _simpleVolume, false);
	}

	public static void changeVolume(Activity activity, float volume, boolean showUI) {
		int type = AudioManager.STREAM_MUSIC;

		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		// Let the hardware volume keys of this activity control the music stream
		activity.setVolumeControlStream(type);

		int max = am.getStreamMaxVolume(type);
		int current = am.getStreamVolume(type);

		// floor of max times volume picks the stream index, e.g. max 15 and volume 0.5 give 7.
		int new_value = (int) Math.floor(max * volume);

		// When flooring lands on the current index, the index is nudged one step toward the
		// request so small fractional steps still change the volume, e.g. current 7 of 15 (≈0.467)
		// and request 0.5 give 8, clamped to 0..max.
		if (new_value == current) {
			float volume_now = (float) current / max;

			if (volume == volume_now) {
				Log.trace("Do dothing.");
			}
			else if (volume > volume_now) {
				new_value++;
				if (new_value > max) {
					new_value = max;
				}
			}
			else {
				new_value--;
				if (new_value < 0) {
					new_value = 0;
				}
			}
		}

		Log.trace("Change volume, max: " + max + ", current: " + current + ", new: " + new_value);
		am.setStreamVolume(type, new_value, showUI ? AudioManager.FLAG_SHOW_UI : 0);
	}

	public static float getBrightness(Activity activity) {
		WindowManager.LayoutParams layout = activity.getWindow().getAttributes();

		float b = layout.screenBrightness;
		// A negative screenBrightness means the window follows the system setting; it is reported
		// as 0.5 because the real system level is not read.
		if (b < 0.0f) {
			Log.debug("Default brightness: " + b + ", set it to 0.5");
			b = 0.5f;
		}

		Log.debug("Current brightness: " + b);
		return b;
	}

	public static void changeBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();

		Log.trace("Set brightness to: " + brightness);
		// Exactly 0 is raised to 0.1 so the window is never set fully dark; other values are
		// written unchanged.
		if (brightness == 0.0f) {
			brightness = 0.1f;
		}
		params.screenBrightness = brightness;

		activity.getWindow().setAttributes(params);
	}

	public static float getSimpleBrightness(Activity activity) {
		if (_simpleBrightness == -1f) {
			_simpleBrightness = AndroidUtils.getBrightness(activity);
		}
		return _simpleBrightness;
	}

	/**
	 * Same cached step-and-clamp scheme as the volume version, without a mute option; a result of
	 * 0 is stored in the cache but written to the window as 0.1.
	 */
	public static void changeSimpleBrightnessByStep(Activity activity, float step, boolean up) {
		if (_simpleBrightness == -1f) {
			_simpleBrightness = getBrightness(activity);
		}

		float currentBrightness = _simpleBrightness;

		if (up) {
			_simpleBrightness += step;
			if (_simpleBrightness > 1) {
				_simpleBrightness = 1;
			}
		}
		else {
			_simpleBrightness -= step;
			if (_simpleBrightness < 0) {
				_simpleBrightness = 0;
			}
		}

		Log.trace("Change brightness from: " + currentBrightness + " to: " + _simpleBrightness);
		changeBrightness(activity, _simpleBrightness);
	}

	/** Get touch point in a view */
	public static Point getRelativePosition(View v, MotionEvent event) {
		int[] location = new int[2];
		// Subtracts the view's on-screen origin from the raw screen touch point, then truncates,
		// e.g. raw (300.7, 500.2) over a view at (100, 200) gives (200, 300).
		v.getLocationOnScreen(location);
		float screenX = event.getRawX();
		float screenY = event.getRawY();
		float viewX = screenX - location[0];
		float viewY = screenY - location[1];
		return new Point((int) viewX, (int) viewY);
	}

	public static String getUniqueId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the text "null" instead of throwing;
		// reading these identifiers also needs the phone-state permission.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The most significant 64 bits come from the settings id's hash, and the least significant
		// from the device id's hash shifted left 32 bits ORed with the SIM serial's hash, so the
		// same three inputs always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Chip vendor guessed by getSocType; Unknown is returned when no marker library is found.
	 */
	public static enum SocType {
		Unknown,
		AMLogic,
		Nvidia,
		MediaTek,
		AllWinner,
		Rockchip,
		Intel,
		Qualcomm,
		Samsung,
		TI,
		Action,
		Broadcom,
		AndroidEmulator
	};

	public static enum ScreenLayoutType {
		Unknown,
		Phone,
		Tablet
	};

	/**
	 * Maps a system library path to the vendor that ships it; filled once in the static block
	 * below and only read afterwards.
	 */
	private static Map<String, SocType> _soc_map = new HashMap<String, SocType>();

	static {
		_soc_map.put("/system/lib/libamplayer.so", SocType.AMLogic);

		_soc_map.put("/system/lib/libMtkOmxCore.so", SocType.MediaTek);

		_soc_map.put("/system/lib/omx/libOMX.Exynos.AVC.Decoder.so", SocType.Samsung);

		_soc_map.put("/system/lib/librkffplayer.so", SocType.Rockchip);

		_soc_map.put("/system/lib/libmm-omxcore.so", SocType.Qualcomm);

		_soc_map.put("/system/lib/libCedarX.so", SocType.AllWinner);

		_soc_map.put("/system/lib/libOMXVideoDecoderAVC.so", SocType.Intel);

		_soc_map.put("/system/lib/libOMX.TI.DUCATI1.VIDEO.DECODER.so", SocType.TI);

		_soc_map.put("/system/lib/egl/libEGL_tegra.so", SocType.Nvidia);

		_soc_map.put("/system/lib/libOMX.brcm.audio.aac.decoder.so", SocType.Broadcom);

		_soc_map.put("/system/lib/egl/libEGL_emulation.so", SocType.AndroidEmulator);
	}

	public static SocType getSocType() {
		// Returns the vendor of the first existing path; HashMap order is unspecified, so if
		// several marker files exist which one wins is not defined.
		for (String f : _soc_map.keySet()) {
			File file = new File(f);
			if (file.exists()) {
				Log.debug("File: " + f + " exists.");
				return _soc_map.get(f);
			}
		}

		return SocType.Unknown;
	}

	// Google Play In-App purchase code

	public static void enableSKU(Activity activity, String sku) {
		// Stores a true flag under the SKU string in a private preferences file; commit writes
		// synchronously and returns false on failure, which is logged.
		SharedPreferences settings = activity.getSharedPreferences("InAppPurchaseManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(sku, true);
		if (!editor.commit()) {
			Log.error("Unable to save setting");
		}
	}

	public static void disableSKU(Activity activity, String sku) {
		// Same preferences file and key as enableSKU, storing false instead of removing the entry.
		SharedPreferences settings = activity.getSharedPreferences("InAppPurchaseManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(sku, false);
		if (!editor.commit()) {
			Log.error("Unable to save setting");
		}
	}

	public static boolean isOnAndroidTV(Activity activity) {
		// getCallingActivity is non-null only when this activity was started for a result, so
		// launches by other means always return false.
		ComponentName callingActivity = activity.getCallingActivity();
		if (callingActivity != null) {
			String pkgName = callingActivity.getPackageName();
			Log.debug("Calling activity package name: " + pkgName);
			if (pkgName.equals("com.google.android.tv")) {
				Log.debug("Activity is called from Android TV context");
				return true;
			}
		}
		return false;
	}

	public static String getInputIdFromComponentName(Context context, ComponentName name) {
		TvInputManager tim = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
		// Rebuilds each TV input's service component from package and class name and returns the
		// input id whose component equals the given name, or null when none matches.
		for (TvInputInfo info : tim.getTvInputList()) {
			ServiceInfo si = info.getServiceInfo();
			ComponentName serviceName = new ComponentName(si.packageName, si.name);
			if (serviceName.equals(name)) {
				return info.getId();
			}
		}

		return null;
	}

	/**
	 * Briefly creates an EGL context on the surface, clears it to transparent black, presents that
	 * frame and releases EGL; returns true for a null or invalid surface, and false only when an
	 * exception occurs.
	 */
	public static boolean clearSurface(Surface surface) {
		// Nothing to clear
		if (surface == null || !surface.isValid()) {
			return true;
		}

		try {
			EglCore eglCore = new EglCore();
			WindowSurface win = new WindowSurface(eglCore, surface, false);
			win.makeCurrent();
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			win.swapBuffers();
			win.release();
			eglCore.release();
		}
		catch (Exception e) {
			Log.exception(e);
			return false;
		}
		
		return true;
	}
	
	public static File[] getMovieFiles() {
		// Public Movies directory on external storage; listFiles returns null when the folder does
		// not exist or cannot be read.
		final File videoFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsoluteFile();
		return videoFolder.listFiles();
	}

	public static List<String> getMovieFilesAsString() {
		List<String> result = new ArrayList<String>();
		final File videoFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsoluteFile();
		File[] files = videoFolder.listFiles();
		// Null, not an empty list, signals that the folder could not be listed, so callers can
		// tell "unreadable" from "empty".
		if (files == null) {
			result = null;
		}
		else {
			for (File f : files) {
				result.add(f.getName());
			}
		}
		return result;
	}
	
	/**
	 * Lists the folder reached by joining subs under the Movies directory, e.g. ["a", "b"] becomes
	 * Movies/a/b, returning folders first, then files, each sorted by name.
	 */
	public static List<File> getMovieFilesOrdered(List<String> subs) {
		class FileComparator implements Comparator<File> {
			@Override
		    public int compare(File o1, File o2) {
				String n1 = o1.getName();
				String n2 = o2.getName();
		        // String.compareTo is case-sensitive, so uppercase names sort before lowercase
		        // ones.
		        return n1.compareTo(n2);
		    }
		}
		
		Comparator<File> compare = new FileComparator();
		
		List<File> result_folder = new ArrayList<File>();
		List<File> result_files = new ArrayList<File>();
		
		File rootFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsoluteFile();
		
		String sub_expanded = "";
		for (String sub : subs) {
			sub_expanded += (File.separator + sub);
		}
		final File targetFolder = new File(rootFolder.getAbsolutePath() + sub_expanded);
		File[] files = targetFolder.listFiles();
		// When the folder cannot be listed the result is an empty list with no back entry.
		if (files == null) {
			Log.error("Unable to list folder: " + rootFolder.getAbsolutePath());
		}
		else {
			for (File f : files) {
				if (f.isDirectory()) {
					result_folder.add(f);
				}
				else {
					result_files.add(f);
				}
			}
			
			// Sort it
			Collections.sort(result_folder, compare);
			Collections.sort(result_files, compare);
			result_folder.addAll(result_files);
			
			// First is back folder
			result_folder.add(0, new File("<- Back"));
		}
		
		return result_folder;
	}
	
	public static DianShiSession createFileStreamingSession(String filename) {
		// Session built with all three constructor arguments null; only FileName is set here.
		DianShiSession session = new DianShiSession(null, null, null);
		session.FileName = filename;
		return session;
	}

	/**
	 * Covers four MediaPlayer info codes only; any other value, including error codes, returns
	 * "Unknown".
	 */
	public static String getMediaPlayerErrorText(int what) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			return "MEDIA_INFO_BUFFERING_END";
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			return "MEDIA_INFO_BUFFERING_START";
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			return "MEDIA_INFO_UNKNOWN";
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			return "MEDIA_INFO_VIDEO_RENDERING_START";
		}
		return "Unknown";
	}
	
	public static void showToastInUIThread(Handler uiHandler, final Context context, final String text) {
		// Posting through the caller's Handler lets the toast be created on that Handler's thread,
		// which must have a Looper.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void setVisible(View... args) {
		
		for (View v : args) {
			// Every argument must be non-null, since each is dereferenced.
			v.setVisibility(View.VISIBLE);
		}
	}
	
	public static void setInvisible(View... args) {
		for (View v : args) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the player with its surface and listeners attached; the caller must still set a data
	 * source and prepare it, and playback then starts automatically in onPrepared.
	 */
	public static MediaPlayer createSimpleMediaPlayer(final Surface surface) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		
		mediaPlayer.setSurface(surface);

		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		};
		
		MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener(){
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.debug("MediaPlayer updated with info: " + what + ", extra: " + extra + ", text: " + AndroidUtils.getMediaPlayerErrorText(what));
				// Returning true marks each info event as handled after it is logged.
				return true;
			}
		};
		
		MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.error("Failed to playback video.");
				// Returning true marks the error handled, so the completion listener is not called
				// afterwards.
				return true;
			}
		};

		MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Log.debug("Video size changed to: " + width + "x" + height);
			}
		};

		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		mediaPlayer.setOnInfoListener(infoListener);
		
		return mediaPlayer;
	}
}
