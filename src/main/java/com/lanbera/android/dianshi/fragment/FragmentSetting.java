/*
 * A settings screen that binds preferences loaded from an XML resource to fields of the shared
 * DianShiClient and writes each change back, saving through the hosting ActivitySetting. onCreate
 * inflates the preference tree, then the load methods look up entries by key and attach change
 * listeners, while the update methods copy client state into the widgets. refresh() reruns the
 * device load and the guide and decoder updates when one change affects other entries. Clicks on
 * action-only entries are routed by key in onPreferenceTreeClick, which opens dialogs, log
 * viewers, purchase flows or a support email with zipped logs. Listeners set the client's
 * SettingChanged or RestartApp flags for other code to act on.
 */
package com.lanbera.android.dianshi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.common.InAppPurchaseManager;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.activity.ActivityViewLogFile;
import com.lanbera.android.dianshi.async_task.AsyncTaskShowWebMessage;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.BuildConfig.DistributionType;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiClient.GuideSourceType;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.dialog.DialogLogoMatchCountry;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as the InAppPurchaseManager callback, so purchase results come back through
 * onPurchaseStatusChanged.
 */
public class FragmentSetting extends PreferenceFragment implements InAppPurchaseManager.InAppPurchaseManagerCallback {

	/**
	 * Static, so the count is kept across fragment instances for the life of the process; it
	 * resets to 0 once it passes 32, that is on the 33rd click.
	 */
	private static int _versionClickCount = 0;
	/*--------------- keys ----------------*/
	private static String PREF_KEY_PURCHASE_PLAYBACK = "preference_purchase_playback";
	private static String PREF_KEY_PURCHASE_PVR = "preference_purchase_pvr";
	private static String PREF_KEY_RESTORE = "preference_purchase_restore";
	private static String PREF_KEY_LEGACY_SCAN = "preference_channel_scan";
	private static String PREF_KEY_GUIDE_UPDATE = "preference_guide_update";
	private static String PREF_KEY_GUIDE_SOURCE = "preference_guide_source";
	private static String PREF_KEY_CHANGES = "preference_changes";
	private static String PREF_KEY_DECODERS = "preference_video_decoders";
	private DianShiClient _client;
	private CheckBoxPreference _pref_verbose_log;
	private PreferenceCategory _pref_hdhr;
	private Preference _pref_store;
	private MultiSelectListPreference _pref_devices;
	private ListPreference _pref_transcoder;
	private ListPreference _pref_decoder;
	private Preference _pref_guide_update;
	private InAppPurchaseManager _iap;
	private CheckBoxPreference _pref_disable_deinterlace;
	private ActivitySetting _activity;

	private ListPreference _guideSource;


	/**
	 * The guide source enum's toString doubles as the list entry value, so setValue only selects
	 * an entry if the XML entry values use those same strings. Only the InstaTV source enables the
	 * guide update entry. With HDHomeRun the summary also shows the download counters, e.g.
	 * "HDHomeRun (requests: 3, download: 2048 Bytes)".
	 */
	@SuppressWarnings("deprecation")
	private void updateGuide() {
		String summary = _client.GuideSource.toString();
		_guideSource.setValue(summary);
		if(_client.GuideSource == GuideSourceType.HDHomeRun) {
			summary += " (requests: " + _client.TotalDownloadRequest + ", download: " + _client.TotalDownloadSize + " Bytes)";
			_guideSource.setSummary(summary);
			_pref_guide_update.setEnabled(false);
		} else if(_client.GuideSource == GuideSourceType.InstaTV) {
			_guideSource.setSummary(summary);
			_pref_guide_update.setEnabled(true);
		} else {
			_guideSource.setSummary(summary);
			_pref_guide_update.setEnabled(false);
		}
	}

	/**
	 * Must run before updateGuide, because it assigns _pref_guide_update and _guideSource, which
	 * updateGuide dereferences.
	 */
	private void loadGuide() {
		PreferenceScreen root = getPreferenceScreen();
		
		_pref_guide_update = root.findPreference(PREF_KEY_GUIDE_UPDATE);
		
		_guideSource = (ListPreference) root.findPreference(PREF_KEY_GUIDE_SOURCE);
		_guideSource.setOnPreferenceChangeListener( new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String selected_value = (String)newValue;
				Log.debug("Selected value: " + selected_value);
				// Any value that matches neither HDHomeRun nor InstaTV falls back to Disabled.
				GuideSourceType type = GuideSourceType.Disabled;
				if(selected_value.equals(GuideSourceType.HDHomeRun.toString())){
					type = GuideSourceType.HDHomeRun;
				} else if(selected_value.equals(GuideSourceType.InstaTV.toString())){
					type = GuideSourceType.InstaTV;
				}
				// The client is updated and saved before RestartApp is flagged, so the new source
				// is persisted for the next start.
				_client.GuideSource = type;
				_client.save(_activity);
				_client.RestartApp = true;
				_guideSource.setSummary(type.toString());
				
				// Refreshing re-syncs the update entry's enabled state, which depends on the new
				// source.
				refresh();
				
				// Returning true lets the ListPreference accept and store the new value.
				return true;
			}
		});
	}

	/**
	 * The summary and the selected value both come from VideoDecoderString, so the list shows
	 * whatever the client holds even if it was changed elsewhere.
	 */
	private void updateDecoder() {
		_pref_decoder.setSummary(_client.VideoDecoderString);
		_pref_decoder.setValue(_client.VideoDecoderString);
		// Deinterlace toggle is only available with the software decoder
		if(_client.VideoDecoderString.equals(DianShiClient.DECODER_TYPE_SOFTWARE)){
			_pref_disable_deinterlace.setEnabled(true);
		} else {
			_pref_disable_deinterlace.setEnabled(false);
		}
		_pref_disable_deinterlace.setChecked(_client.DisableDeinterlace);
	}

	/**
	 * Must run before updateDecoder, which uses both fields assigned here.
	 */
	private void loadDecoder() {
		PreferenceScreen root = getPreferenceScreen();
		
		_pref_decoder = (ListPreference) root.findPreference("preference_decoder");

		_pref_decoder.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String selected_value = (String)newValue;
				Log.debug("Selected value: " + selected_value);
				_client.VideoDecoderString = selected_value;
				_client.save(_activity);
				_pref_decoder.setSummary(_client.VideoDecoderString);
				
				// Only SettingChanged is set here, not RestartApp, so a decoder change does not
				// flag a restart.
				_client.SettingChanged = true;
				refresh();
				
				return true;
			}
		});
		
		_pref_disable_deinterlace = (CheckBoxPreference) root.findPreference("preference_decoder_disable_deinterlace");
		_pref_disable_deinterlace.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A CheckBoxPreference delivers its new state as a Boolean, so the cast matches
				// what this listener receives.
				_client.DisableDeinterlace = (Boolean)newValue;
				_client.save(_activity);
				_client.SettingChanged = true;
			    return true;
			}
			
			
		});

	}
	
	/**
	 * true opens the viewer with type "regular", false with type "native".
	 */
	private void viewLog(boolean regular_or_native) {
		Intent intent = new Intent(getActivity(), ActivityViewLogFile.class);
		if (regular_or_native) {
			intent.putExtra("type", "regular");
		} else {
			intent.putExtra("type", "native");
		}
		startActivity(intent);
	}
	
	/**
	 * Rebuilds the device list and re-syncs guide and decoder. Each call re-runs loadHDHomeRun,
	 * which attaches new listeners that replace the previous ones.
	 */
	public void refresh() {
		loadHDHomeRun();
		updateGuide();
		updateDecoder();
	}

	private void loadHDHomeRun() {
		PreferenceScreen root = getPreferenceScreen();
		Preference _pref_legacy_scan = root.findPreference(PREF_KEY_LEGACY_SCAN);
		// The legacy scan entry is only ever disabled here, never re-enabled, so it stays off for
		// this screen once no legacy devices were found.
		if(_client.AvailableLegacyDevices.size() == 0){
			_pref_legacy_scan.setEnabled(false);
		}
		
		_pref_devices = (MultiSelectListPreference) root.findPreference("preference_device");
		List<String> devices_with_channels = new ArrayList<String>();
		// Names and IDs are built in two passes over AvailableDevices in the same order, so the
		// name at index i pairs with the ID at index i, as the multi-select list needs.
		for(int i = 0; i < _client.AvailableDevices.size(); i++){
			HDHomeRunDevice device = _client.AvailableDevices.get(i);
			devices_with_channels.add(device.toNameWithModelAndChannels());
		}
		String[] device_names = devices_with_channels.toArray(new String[devices_with_channels.size()]);
		_pref_devices.setEntries(device_names);
		
		List<String> deviceIds = new ArrayList<String>();
		for(int i = 0; i < _client.AvailableDevices.size(); i++){
			HDHomeRunDevice device = _client.AvailableDevices.get(i);
			deviceIds.add(device.DeviceId);
		}
		String[] devices = deviceIds.toArray(new String[deviceIds.size()]);
		_pref_devices.setEntryValues(devices);
		// The checked items come from the client's enabled set, which must hold IDs from the entry
		// values to show as selected.
		_pref_devices.setValues(_client.getEnabledDevicesSet());
		_pref_devices.setDialogTitle("Enabled Devices");
		_pref_devices.setSummary(_client.getEnabledDevicesString());
		_pref_devices.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean handled = false;
				@SuppressWarnings("unchecked")
				Set<String> selected_value = (Set<String>) newValue;
				// Builds a space-separated ID string with a trailing space. For example, the set
				// {A, B} gives "A B ", in the set's iteration order.
				String enabled = "";
            	for(String item : selected_value){
            		Log.debug("Selected devices: " + item);
            		enabled += item + " ";
            	}
            	// If no chosen device is usable, a dialog is shown and false is returned, so the
            	// list rejects the selection and keeps its old values.
            	List<HDHomeRunDevice> usableDevices = _client.getUsableDevices(enabled, false);
            	if(usableDevices.size() == 0){
            		DianShiUtils.showSimpleConfirmDialog(_activity, "At least one " + BuildConfig.GatewayDeviceName + " with channels must be selected.");		
            	} else {
            		// Enabled devices and channel adapters are updated before the ID string is
            		// stored and saved, and the activity refresh comes last so it sees the new
            		// state.
            		_client.setEnabledDevices(usableDevices);
            		_client.refreshAllChannelAdapter();
            		_client.EnabledDeviceIDs = enabled;
            		_client.save(_activity);
            		_pref_devices.setSummary(_client.getEnabledDevicesString());
            		_client.SettingChanged = true;
            		_activity.refresh();
            		handled = true;
            	}

				return handled;
			}});
		_pref_transcoder = (ListPreference) root.findPreference("preference_transcode");
		_pref_transcoder.setDialogTitle("Transcode to H.264/AVC");
		_pref_transcoder.setSummary(_client.Transcoder);
		_pref_transcoder.setValue(_client.Transcoder);
		_pref_transcoder.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String selected_value = (String)newValue;
				Log.debug("Selected value: " + selected_value);
				_client.Transcoder = selected_value;
				_client.save(_activity);
				_pref_transcoder.setSummary(_client.Transcoder);

				_client.SettingChanged = true;
				
				return true;
			}
			
		});
		
		//Only if there is HDHomeRun with transcoder
		if(DianShiUtils.getTranscoderCount(_client.EnabledDevices) > 0)
			_pref_transcoder.setEnabled(true);
		else
			_pref_transcoder.setEnabled(false);

    }
	
	/**
	 * Binds the verbose log checkbox and builds the version text as app name, build tag, app
	 * version and, when available, days until expiry.
	 */
	private void loadAbout(){ 
		
		PreferenceScreen root = getPreferenceScreen();
		
		_pref_verbose_log = (CheckBoxPreference) root.findPreference("preference_verbose_log");	
		_pref_verbose_log.setChecked(_client.VerboseLog);
		_pref_verbose_log.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Changing verbose logging flags a restart, so the new level takes effect after
				// the app restarts.
				_client.RestartApp = true;
				_client.VerboseLog = (Boolean) newValue;
				_client.save(_activity);
				return true;
			}
		});
		
		Preference pref_version = root.findPreference("version"); 
		// This placeholder is overwritten at the end of the method unless one of the calls before
		// it throws.
		pref_version.setSummary("Unknown");
    	String version = AndroidUtils.getAppName(_activity);
    	version += " - " + BuildConfig.Tag;
        version += " - " + AndroidUtils.getAppVersion(_activity);
        
		// A BuildTime of -1 means no expiry is shown.
		if(BuildConfig.BuildTime != -1){
	        long current = Utils.getCurrentUTCSecond();		
	        long seconds_in_a_day = 24 * 3600;
	        // Days left are computed in whole seconds and truncated by integer division. For
	        // example, BuildTime 1,000,000, ExpireDays 30 and current 1,864,000 give (1,000,000 +
	        // 2,592,000 − 1,864,000) / 86,400 = 20. A build past its expiry gives a negative
	        // count.
	        long days = ((BuildConfig.BuildTime + BuildConfig.ExpireDays * seconds_in_a_day - current)/seconds_in_a_day);
	        version += " - expires in " + days + " days";
		}
        pref_version.setSummary(version);
	}

	@Override
	public void onPurchaseStatusChanged(){
		String summary = "No Feature Purchased";
    	if(_client.hasPremiumPurchase())
    		summary = "Feature purchased";

		_pref_store.setSummary(summary);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        if(BuildConfig.getDebugWaitForDebugger())
        	android.os.Debug.waitForDebugger();
        
        // Takes the client that already exists rather than creating one, so the client must be set
        // up before this screen opens.
        _client = DianShiClient.getExistingInstance();
        _activity = (ActivitySetting)getActivity();

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_general); 
        // Each load call comes before its matching update call, because the load methods assign
        // the fields the update methods read.
        loadGuide();
        updateGuide();
        
        loadHDHomeRun();
    	loadDecoder();
    	updateDecoder();
    	loadAbout();
    	PreferenceScreen root = getPreferenceScreen();
    	_pref_store = root.findPreference(PREF_KEY_PURCHASE_PLAYBACK);
    	onPurchaseStatusChanged();
    }

    @Override
	public void onResume() {
		super.onResume();
	}
	 
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (key != null) {
			Log.info("Peference clicked with key: " + key);
			if(key.equals(PREF_KEY_GUIDE_UPDATE)){
				DialogLogoMatchCountry dialog = new DialogLogoMatchCountry(_activity, this);
				dialog.show(getFragmentManager(), "DialogLogoMatchCountry");
				return true;
			}

		}
		
		// A new purchase manager is created on every click that reaches this point and stored on
		// the client. The Amazon flag selects the store and this fragment receives the callbacks.
		_iap = new InAppPurchaseManager(_activity, BuildConfig.Distribution == DistributionType.Amazon, BuildConfig.Debug, DianShiClient.SKU_ALL, this);
		_client.PurchaseManager = _iap;

	    if (key != null) {
	        if (key.equals("open_native_log")) {
				viewLog(false);
			} else if (key.equals(PREF_KEY_LEGACY_SCAN)) {
	        	AlertDialog dialog = DianShiUtils.showLegacyDeviceList(_activity, _client.AvailableLegacyDevices, true);
	        	dialog.show();
	        } else if (key.equals(PREF_KEY_PURCHASE_PLAYBACK)){
	            Log.debug("Purchase");
	            // Internal distribution builds skip the purchase and restore calls.
	            if(BuildConfig.Distribution != DistributionType.Internal)
	            	_iap.purchase();
	        } else if (key.equals(PREF_KEY_PURCHASE_PVR)){
	            Log.debug("Purchase PVR");
	            AndroidUI.showSimpleConfirmationDialog1(_activity, "Coming soon.");
	        } else if (key.equals(PREF_KEY_RESTORE)){
	            Log.debug("Restore");
	            if(BuildConfig.Distribution != DistributionType.Internal)
	            	_iap.restore();
	        } else if (key.equals("preference_about_dolby")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle("About Dolby Digital Plus");
				builder.setNegativeButton("OK", null);

				View view = AndroidUtils.inflateView(_activity,
						R.layout.dialog_about_dolby);

				builder.setView(view);
				builder.create().show();
			} else if(key.equals("reset")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Reset");
				builder.setMessage("Click \"Reset & Exit\" to continue");
				builder.setPositiveButton("Reset & Exit",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	Log.debug("User choose to reset and exit.");
	                    	// The reset tag is written before the process kills itself; reversing
	                    	// the order would end the process before the tag exists.
	                    	DianShiClient client = DianShiClient.getExistingInstance();
	                    	client.createResetTag();
	                    	int pid = android.os.Process.myPid();    
	                    	android.os.Process.killProcess(pid);

	                    }
	            });
				builder.setNegativeButton("Cancel", null);
		    	builder.create().show();
			} else if (key.equals("version")) {
				// Counts version taps; the 33rd tap enables the all-features SKU through
				// AndroidUtils and shows a toast.
				_versionClickCount++;
	        	if(_versionClickCount > 32){
	        		_versionClickCount = 0;
	        		AndroidUtils.enableSKU(_activity, DianShiClient.SKU_ALL);
					Toast.makeText(_activity, "Debug mode enabled", Toast.LENGTH_SHORT).show();
	        	}
			} else if (key.equals("email")) { 
				// Returns true on the emulator so no send is attempted.
				if (_client.SOC == AndroidUtils.SocType.AndroidEmulator) {
					Log.debug("Simulator has no email client. Ignored");
					return true;
				}
				// Any exception from building or launching the email, such as having no activity
				// to handle the send intent, is logged and reported with a toast.
				try
				{
					sendLog();
				}
				catch(Exception e)
				{
					Log.exception(e);
					Toast.makeText(_activity, "Unable to send email. No email client?", Toast.LENGTH_SHORT).show();
				}
			} else if (key.equals("open_log")) {
				viewLog(true);
			} else if(key.equals(PREF_KEY_CHANGES)){
				AsyncTaskShowWebMessage task = new AsyncTaskShowWebMessage(_activity, "http://changelog.example/android/changes.html", "Change Log");
				task.execute();
			} else if(key.equals(PREF_KEY_DECODERS)){
				AsyncTaskShowWebMessage task = new AsyncTaskShowWebMessage(_activity, _client.UrlDecoderHelp, "Choose a Video Decoder");
				task.execute();
			} else if (key.equals("open_native_log")) {
				viewLog(false);
			}
		} else {
			Log.info("NULL key preference clicked");
		}
		
	    return false;
	}

	/**
	 * Builds an ACTION_SEND intent with recipient, subject and body, and attaches fileName as a
	 * content URI under a fixed provider authority, so the file must be reachable through that
	 * provider.
	 */
	public static Intent getSendEmailIntent(final Context context,
			final String email, final String subject, final String body, String fileName) {

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri
				.parse("content://com.lanbera.android.pro.gmailattachmentprovider/" + fileName));
		return emailIntent;
	}
	
	/**
	 * Writes contents plus a line separator as UTF-8 to a file in the app cache directory. The
	 * FileOutputStream truncates an existing file, and write errors propagate as IOException.
	 */
	public static void createCachedFile(final Context context,
		final String fileName, final String contents) 
		throws IOException {
		final File f = new File(context.getCacheDir() + File.separator
				+ fileName);
		f.createNewFile();
		final FileOutputStream fos = new FileOutputStream(f);
		final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
		final PrintWriter pw = new PrintWriter(osw);
		pw.println(contents);
		pw.flush();
		pw.close();
	}

	/**
	 * The name returned by zipLogFile becomes the attachment path in the content URI, and the body
	 * puts the device info after several blank lines.
	 */
	private void sendLog() {
		String zipFile = _client.zipLogFile();
		String device_info = AndroidUtils.dumpDeviceInfoToString(_activity);
		
	    Intent i = getSendEmailIntent(_activity, "support@helpdesk.example", AndroidUtils.getAppName(_activity) + " for Android Support/Feedback",
	    	"Hello, \n\n\n\n\n" + device_info, zipFile);
	    startActivity(i);
	}
}
