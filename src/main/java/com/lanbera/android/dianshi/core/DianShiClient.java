/*
 * Keeps one shared instance that holds the device lists, the merged channel map, the saved
 * settings and the channel adapters for each category. getInstance builds it under a lock in a
 * fixed order: reset handling, loading the JSON settings, starting the log and the crash handler,
 * opening the channel stores, then publishing the instance and, after a crash, uploading the last
 * log. setAvailableDevice, setEnabledDevices and the device filters turn found devices into
 * Channels, which getChannels sorts and filters per category for the adapters. save writes back
 * the keys that load reads.
 */
package com.lanbera.android.dianshi.core;

import android.content.Context;

import com.lanbera.android.common.AndroidLogger;
import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.common.InAppPurchaseManager;
import com.lanbera.android.dianshi.adapter.AdapterDianShiChannelWithGuide;
import com.lanbera.android.dianshi.async_task.AsyncTaskUploadLog;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.core.database.DianShiLegacyChannelManager;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.misc.DianShiExceptionHandler;
import com.lanbera.android.dianshi.misc.RunTimeInfo;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Process-wide state: devices, merged channels, saved settings, channel adapters per category.
 * getInstance creates it once (from an Activity or the TV input service) and loads the settings.
 */
public class DianShiClient {

    /**
     * save stores these names as text and load reads them back with valueOf, so renaming a
     * constant makes previously saved values fall back to Disabled.
     */
    public static enum GuideSourceType { Disabled, HDHomeRun, InstaTV }

    // The ordinal is handed to the native library, so the order is fixed.
    public static enum VideoDecoderType { Software, Hardware_A, Hardware_B, Hardware_C }

    // Equal to the values of @array/decoder (the decoder preference stores them as they are).
    public static final String DECODER_TYPE_SOFTWARE = "Software";
    public static final String DECODER_TYPE_HARDWARE_TYPE_A = "HW Type A";
    public static final String DECODER_TYPE_HARDWARE_TYPE_B = "HW Type B";
    public static final String DECODER_TYPE_HARDWARE_TYPE_C = "HW Type C";

    public static final String CATEGORY_ALL = "All";
    public static final String CATEGORY_FAVORITES = "Favorites";
    public static final String CATEGORY_RECENT = "Recent";
    public static final String CATEGORY_SETTINGS = "Settings";
    /**
     * The index order is the order of the category labels in ActivityDianShi, where label i turns
     * the pager to page i.
     */
    public static String[] Categories = { CATEGORY_ALL, CATEGORY_FAVORITES, CATEGORY_RECENT, CATEGORY_SETTINGS };

    /**
     * Key of the premium flag in the "InAppPurchaseManager" preferences, read by
     * hasPremiumPurchase.
     */
    public static final String SKU_ALL = "premium_all";
    public static final String DIANSHI_UPLOAD_URL = "http://uploads.example/cgi-bin/upload/diag";
    private static final String CONFIG_FILE = "dianshi_config.json";

    /**
     * Assigned by getInstance only after setup; until then getExistingInstance returns null.
     */
    private static DianShiClient _instance = null;

    // Devices and channels, runtime only.
    public List<HDHomeRunDevice> AvailableDevices = new ArrayList<HDHomeRunDevice>();
    public List<HDHomeRunDevice> AvailableLegacyDevices = new ArrayList<HDHomeRunDevice>();
    public List<HDHomeRunDevice> EnabledDevices = new ArrayList<HDHomeRunDevice>();
    public List<HDHomeRunDevice> GuideSourceDevices = null;
    /**
     * Keyed like each device's Channels map; setEnabledDevices replaces the whole map instead of
     * changing it in place.
     */
    public Map<String, DianShiChannel> Channels = new HashMap<String, DianShiChannel>();
    public DianShiChannelPropertyManager ChannelPropertyManager;
    public DianShiLegacyChannelManager LegacyChannelManager;
    public InAppPurchaseManager PurchaseManager;
    public AndroidUtils.SocType SOC;

    // Saved settings.
    public String EnabledDeviceIDs = null;
    /**
     * Its JSON key is spelled "OneTimSetup" in both load and save, and the two spellings must stay
     * equal for the value to survive a restart.
     */
    public boolean OneTimeSetup = false;
    public String VideoDecoderString = DECODER_TYPE_SOFTWARE;
    public GuideSourceType GuideSource = GuideSourceType.Disabled;
    public String Transcoder = "Disabled";
    public boolean DisableDeinterlace = false;
    public boolean VerboseLog = false;
    public int LineupId = 0;

    public String UrlDecoderHelp = "http://changelog.example/android/decoder.html";

    /**
     * volatile makes a write from one thread visible to reads on another; for the long
     * TotalDownloadSize it also makes each read and write a single step.
     */
    public volatile boolean ShutdownApp = false;
    public volatile boolean RestartApp = false;
    public volatile boolean SettingChanged = false;
    public volatile long TotalDownloadSize = 0;
    public volatile int TotalDownloadRequest = 0;

    private Context _context;
    private RunTimeInfo _runtime;
    /**
     * One adapter per category name; a later getChannelAdapterForCategory replaces the entry.
     */
    private Map<String, AdapterDianShiChannelWithGuide> _adapters = new HashMap<String, AdapterDianShiChannelWithGuide>();

    private DianShiClient(Context context) {
        // The application context is kept, so the shared instance does not hold on to the Activity
        // or service that created it.
        _context = context.getApplicationContext();
        _runtime = new RunTimeInfo(_context);
        _runtime.prepare();
    }

    /**
     * synchronized, so callers racing at start build only one client; later calls return the same
     * instance and ignore their context.
     */
    public static synchronized DianShiClient getInstance(Context context) {
        if (_instance != null) {
            return _instance;
        }
        DianShiClient client = new DianShiClient(context);
        RunTimeInfo rt = client._runtime;
        String configFile = getConfigFileName(client._context);

        // Checked before load, so the config file has already gone through Utils.untouchFile by
        // the time load reads it.
        if (Utils.fileOrFolderExists(rt.getResetTagFileFullName())) {
            Log.info("Reset tag found, start from default settings");
            Utils.untouchFile(configFile);
            Utils.untouchFile(rt.getResetTagFileFullName());
        }
        // VerboseLog has to be loaded before Log.initWithLogger uses it below.
        client.load(configFile);

        // A crashed run keeps its log for the upload below; otherwise each run starts a new log.
        final String crashTag = rt.getCrashTagFileFullName();
        boolean crashed = Utils.fileOrFolderExists(crashTag);
        if (!crashed) {
            Utils.untouchFile(rt.getLogFileFullName());
        }
        Log.initWithLogger(new AndroidLogger(), rt.getLogFileFullName(), client.VerboseLog);
        Thread.setDefaultUncaughtExceptionHandler(
                new DianShiExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), crashTag, client));

        client.SOC = AndroidUtils.getSocType();
        client.ChannelPropertyManager = new DianShiChannelPropertyManager(client._context);
        client.ChannelPropertyManager.open();
        client.LegacyChannelManager = new DianShiLegacyChannelManager(client._context);
        client.LegacyChannelManager.load();
        // Assigned after the managers are open and before the crash upload starts.
        _instance = client;

        if (crashed) {
            Log.info("Crash tag found, uploading the log of the last run");
            new AsyncTaskUploadLog(client._context, client) {
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        // Only a true result removes the tag. After a failure the tag stays, so
                        // the next run again leaves the old log alone and retries the upload.
                        Utils.untouchFile(crashTag);
                    }
                }
            }.execute();
        }
        return client;
    }

    /**
     * Not synchronized and never creates an instance: returns null if getInstance has not finished
     * yet.
     */
    public static DianShiClient getExistingInstance() {
        return _instance;
    }

    private static String getConfigFileName(Context context) {
        return AndroidUtils.getDataDir(context) + File.separator + CONFIG_FILE;
    }

    /**
     * A missing file keeps the field defaults. Jackson's path returns a missing node for an absent
     * key, and on that node getTextValue gives null, asText gives "" and asBoolean/asInt give the
     * defaults passed in, so each setting falls back on its own.
     */
    private void load(String file) {
        if (!Utils.fileOrFolderExists(file)) {
            Log.debug("No saved settings, using defaults");
            return;
        }
        try {
            JsonNode root = new ObjectMapper().readTree(new String(Utils.readFileToByteArray(file), "UTF-8"));
            // A null here means every device, the same as having no saved file.
            EnabledDeviceIDs = root.path("EnabledDeviceIDs").getTextValue();
            OneTimeSetup = root.path("OneTimSetup").asBoolean(OneTimeSetup);
            VideoDecoderString = root.path("VideoDecoderString").asText();
            // An empty or missing decoder string falls back to software.
            if (VideoDecoderString.length() == 0) {
                VideoDecoderString = DECODER_TYPE_SOFTWARE;
            }
            try {
                // A missing key gives valueOf(""), which throws, so a missing or unknown name ends
                // up as Disabled.
                GuideSource = GuideSourceType.valueOf(root.path("GuideSource").asText());
            } catch (IllegalArgumentException e) {
                GuideSource = GuideSourceType.Disabled;
            }
            // Only a text value replaces the default; a missing or non-text node leaves
            // "Disabled".
            if (root.path("Transcoder").isTextual()) {
                Transcoder = root.path("Transcoder").getTextValue();
            }
            DisableDeinterlace = root.path("DisableDeinterlace").asBoolean(DisableDeinterlace);
            VerboseLog = root.path("VerboseLog").asBoolean(VerboseLog);
            LineupId = root.path("LineupId").asInt(LineupId);
        } catch (Exception e) {
            Log.error("Unable to read settings from " + file + ", using defaults");
            Log.exception(e);
        }
    }

    /**
     * The path comes from the given context, not the stored one; returns false if encoding or the
     * write fails.
     */
    public boolean save(Context context) {
        ObjectNode root = new ObjectMapper().createObjectNode();
        root.put("EnabledDeviceIDs", EnabledDeviceIDs);
        root.put("OneTimSetup", OneTimeSetup);
        root.put("VideoDecoderString", VideoDecoderString);
        // This enum does not override toString, so the constant's name is stored, which is what
        // valueOf in load expects.
        root.put("GuideSource", GuideSource.toString());
        root.put("Transcoder", Transcoder);
        root.put("DisableDeinterlace", DisableDeinterlace);
        root.put("VerboseLog", VerboseLog);
        root.put("LineupId", LineupId);
        String file = getConfigFileName(context);
        try {
            boolean ok = Utils.writeByteArrayToFile(file, root.toString().getBytes("UTF-8"));
            if (!ok) {
                Log.error("Unable to save settings to " + file);
            }
            return ok;
        } catch (Exception e) {
            Log.exception(e);
            return false;
        }
    }

    public RunTimeInfo getRunTimeInfo() {
        return _runtime;
    }

    /**
     * Devices without a lineup are the legacy ones, whose channels come from a channel scan.
     */
    public void setAvailableDevice(List<HDHomeRunDevice> devices) {
        // The list is kept as given, not copied; legacy devices are picked out again on each call.
        AvailableDevices = devices;
        AvailableLegacyDevices = new ArrayList<HDHomeRunDevice>();
        for (HDHomeRunDevice device : devices) {
            // Example: devices A (with a lineup) and B (without one) give AvailableDevices [A, B]
            // and AvailableLegacyDevices [B].
            if (!device.HasLineup) {
                AvailableLegacyDevices.add(device);
            }
        }
    }

    // null means every device; ids are separated by spaces (FragmentSetting) or commas.
    private static Set<String> parseIds(String enabledIds) {
        // null means no filter. A string such as "A1, B2  C3" splits on runs of spaces and commas
        // into {A1, B2, C3}. An empty string leaves the set {""}, not null, so it does not mean
        // every device.
        if (enabledIds == null) {
            return null;
        }
        return new HashSet<String>(Arrays.asList(enabledIds.trim().split("[\\s,]+")));
    }

    /**
     * The available devices that have channels, are in enabledIds (null: all) and, if
     * transcoderOnly, have a transcoder.
     */
    public List<HDHomeRunDevice> getUsableDevices(String enabledIds, boolean transcoderOnly) {
        return filterDevices(enabledIds, transcoderOnly, true);
    }

    /**
     * The TV input service's filter: its devices carry no channels, so only the ids count.
     */
    public List<HDHomeRunDevice> getDevicesWithIds(String enabledIds) {
        return filterDevices(enabledIds, false, false);
    }

    private List<HDHomeRunDevice> filterDevices(String enabledIds, boolean transcoderOnly, boolean withChannels) {
        Set<String> ids = parseIds(enabledIds);
        List<HDHomeRunDevice> result = new ArrayList<HDHomeRunDevice>();
        for (HDHomeRunDevice device : AvailableDevices) {
            // A device passes only when all three checks hold; with withChannels false, a device
            // that has no channels can still pass.
            if ((!withChannels || device.Channels.size() > 0) && (ids == null || ids.contains(device.DeviceId))
                    && (!transcoderOnly || device.HasTranscoder)) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * Merges the devices' channels into Channels by channel number; each channel lists every
     * enabled device that carries it (the first device's channel object is kept).
     */
    public void setEnabledDevices(List<HDHomeRunDevice> devices) {
        // Channel objects live on across calls, so their device lists are emptied first; without
        // this step a second call would add each device again.
        for (HDHomeRunDevice device : devices) {
            for (DianShiChannel channel : device.Channels.values()) {
                channel.Devices.clear();
            }
        }
        Map<String, DianShiChannel> channels = new HashMap<String, DianShiChannel>();
        for (HDHomeRunDevice device : devices) {
            for (Map.Entry<String, DianShiChannel> entry : device.Channels.entrySet()) {
                // Example: if A and B both carry the same key, in that order, A's channel object
                // goes into the map with Devices [A, B], and B's own object keeps an empty list.
                DianShiChannel channel = channels.get(entry.getKey());
                if (channel == null) {
                    channel = entry.getValue();
                    channels.put(entry.getKey(), channel);
                }
                channel.Devices.add(device);
            }
        }
        // Both fields get new objects instead of being changed, so anything that holds the old
        // Channels map keeps the old state.
        EnabledDevices = devices;
        Channels = channels;
    }

    public String getEnabledDevicesString() {
        return DianShiUtils.getDeviceIdString(EnabledDevices, " ");
    }

    public Set<String> getEnabledDevicesSet() {
        Set<String> ids = new HashSet<String>();
        for (HDHomeRunDevice device : EnabledDevices) {
            ids.add(device.DeviceId);
        }
        return ids;
    }

    public List<DianShiChannel> getChannels(String category) {
        List<DianShiChannel> list = new ArrayList<DianShiChannel>(Channels.values());
        // The copy is sorted with COMPARATOR before DianShiUtils picks the category's channels
        // from it.
        Collections.sort(list, DianShiChannel.COMPARATOR);
        return DianShiUtils.getChannelsByCategory(list, category, ChannelPropertyManager);
    }

    public List<DianShiChannel> getPresentingChannels() {
        return getChannels(CATEGORY_ALL);
    }

    private List<DianShiChannel> getAdapterChannels(String category) {
        // The Settings page shows one special placeholder tile instead of channels, and a new one
        // is built on every call.
        if (category.equals(CATEGORY_SETTINGS)) {
            DianShiChannel settings = new DianShiChannel("Settings", -1, -1, -1, -1, null);
            settings.Special = true;
            return Collections.singletonList(settings);
        }
        return getChannels(category);
    }

    /**
     * A new adapter for the (new) page of that category; refreshes go to the latest one.
     */
    public AdapterDianShiChannelWithGuide getChannelAdapterForCategory(String category, Context context) {
        // The previous adapter for the category drops out of the map, and
        // refreshChannelAdapterForCategory no longer fills it.
        AdapterDianShiChannelWithGuide adapter = new AdapterDianShiChannelWithGuide(context);
        adapter.updateChannel(getAdapterChannels(category));
        _adapters.put(category, adapter);
        return adapter;
    }

    public void refreshChannelAdapterForCategory(String category) {
        AdapterDianShiChannelWithGuide adapter = _adapters.get(category);
        if (adapter != null) {
            adapter.updateChannel(getAdapterChannels(category));
        }
    }

    public void refreshAllChannelAdapter() {
        // refreshChannelAdapterForCategory adds and removes no entries, so the key set can be
        // walked while refreshing.
        for (String category : _adapters.keySet()) {
            refreshChannelAdapterForCategory(category);
        }
    }

    /**
     * The flag that AndroidUtils.enableSKU/disableSKU keep in the "InAppPurchaseManager" preferences.
     */
    public boolean hasPremiumPurchase() {
        // False when the flag has never been written.
        return _context.getSharedPreferences("InAppPurchaseManager", Context.MODE_PRIVATE).getBoolean(SKU_ALL, false);
    }

    public byte[] getLogoFile(String name) {
        return Utils.readFileToByteArray(_runtime.getLogoFolderName() + File.separator + name);
    }

    public boolean saveLogoFile(String name, byte[] data) {
        return Utils.writeByteArrayToFile(_runtime.getLogoFolderName() + File.separator + name, data);
    }

    /**
     * Zips the Java and native logs into the temp folder; returns the zip's path, or null.
     */
    public String zipLogFile() {
        String zip = _runtime.getTempZipFileFullName();
        // Returns null when zipping fails, so callers have to check before using the path.
        if (!Utils.zipFile(zip, _runtime.getLogFileFullName(), _runtime.getNativeLogFileFullName())) {
            Log.error("Unable to zip log files");
            return null;
        }
        return zip;
    }

    public void createResetTag() {
        // The tag is read by getInstance at the next process start.
        Utils.touchFile(_runtime.getResetTagFileFullName());
    }

    /**
     * Debug: lineup number LineupId from the test stream host instead of the device's lineup.
     */
    public String getMockLineup() {
        // %d inserts LineupId, which load reads from the settings with 0 as its default.
        return String.format("http://streams.example/test/lineup%d.json", LineupId);
    }
}
