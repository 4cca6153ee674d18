package com.lanbera.android.dianshi.async_task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.media.tv.TvContract;
import android.net.Uri;

import com.lanbera.android.dianshi.activity.ActivityDianShi;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUtils;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideChannel;
import com.lanbera.android.dianshi.core.json.JsonHDHomeRunGuideProgram;
import com.lanbera.android.dianshi.service.TvInputServiceInstaTV;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;
import com.lanbera.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Polling loop that keeps channel guide data current, either for the activity's channel list or,
 * when a service is given, for the Android TV program provider. It runs until StopRequested is set
 * and idles while InBackground is set.
 */
public class HDHomeRunDownloadGuideRunnable implements Runnable {
    private DianShiClient _client = DianShiClient.getExistingInstance();
    private ActivityDianShi _activity;
    private TvInputServiceInstaTV _service;
    private ContentResolver _resolver;
    private String _inputId;
    private List<DianShiChannel> _channels;
    private Map<String, JsonHDHomeRunGuideChannel> _guide;

    public volatile boolean InBackground = false;
    public volatile boolean StopRequested = false;

    public HDHomeRunDownloadGuideRunnable(ActivityDianShi activity, TvInputServiceInstaTV service, String inputId) {
        _activity = activity;
        _service = service;
        // Without a service there is no resolver, so the Android TV paths must only run when
        // _service is non-null.
        if (_service != null) {
            _resolver = service.getContentResolver();
        }

        _inputId = inputId;
    }

    // returns null if cannot create guide from HDHR device.
    private JsonHDHomeRunGuideChannel[] downloadGuide(HDHomeRunDevice device) {
        JsonHDHomeRunGuideChannel[] result = null;
        Log.debug("Update device auth id");
        // The auth id is refreshed on every download; a null id forces the old plain-HTTP
        // endpoint.
        device.AuthId = DianShiUtils.getDeviceAuthId(device);
        boolean isNewFormat = true;
        String json_text_guide;
        // Either branch retries the GET once before giving up.
        if (BuildConfig.getDebugUseOldSilicondustGuideServer() || device.AuthId == null) {

            // silicondust old format use http
            isNewFormat = false;
            Log.debug("Use Old Silicondust guide server (no https)");
            String url = String.format("http://my.hdhomerun.com/api/guide.php?DeviceID=%s", device.DeviceId);
            Log.debug("Open guide at url: " + url);
            json_text_guide = NetUtils.sendHttpGet(url);
            if (json_text_guide == null) {
                // do one more attempt.
                Log.debug("Try again");
                json_text_guide = NetUtils.sendHttpGet(url);
            }
        } else {
            // silicondust new format use https
            if (device.AuthId == null) {
                Log.error("No authentication id found for HDHR device: " + device.toNameWithIPAndModel());
                return result;
            }

            isNewFormat = true;
            Log.debug("Use new Silicondust guide server(https)");
            String url = String.format("https://my.hdhomerun.com/api/guide.php?DeviceAuth=%s", device.AuthId);
            json_text_guide = NetUtils.sendHttpsGet(url);
            if (json_text_guide == null) {
                // do one more attempt.
                Log.debug("Try again");
                json_text_guide = NetUtils.sendHttpsGet(url);
            }
        }
        if (json_text_guide == null) {
            Log.error("Failed to download guide data");
            return result;
        }

        // success
        _client.TotalDownloadSize += json_text_guide.length();
        _client.TotalDownloadRequest++;
        Log.info("Total download requests: " + _client.TotalDownloadRequest + ", total size: " + _client.TotalDownloadSize);

        // process data.
        result = processGuide(isNewFormat, json_text_guide);
        return result;
    }

    /**
     * Old format wraps the channel array under Lineup.Channels; the new format is the array
     * itself. Returns null on any parse error, including a missing Lineup node.
     */
    private JsonHDHomeRunGuideChannel[] processGuide(boolean isNewFormat, String json_text) {
        JsonHDHomeRunGuideChannel[] result = null;
        ObjectMapper mapper = new ObjectMapper();
        try {

            JsonNode rootNode = mapper.readTree(json_text);
            JsonNode channels;
            if (!isNewFormat) {
                channels = rootNode.get("Lineup").get("Channels");
            } else {
                channels = rootNode;
            }

            result = mapper.readValue(channels, JsonHDHomeRunGuideChannel[].class);
        } catch (Exception e) {
            Log.exception(e);
            Log.error("Failed to parse json text with size: " + (json_text == null ? 0 : json_text.length()) + ", text: \n" + json_text);
            return result;
        }

        return result;
    }

    @Override
    public void run() {
        _channels = _client.getChannels(DianShiClient.CATEGORY_ALL);

        // Debug path: every channel gets the same fixed guide, the UI is refreshed, and the loop
        // never starts.
        if (BuildConfig.getDebugMockGuide()) {
            for (DianShiChannel ch : _channels) {
                JsonHDHomeRunGuideChannel g = new JsonHDHomeRunGuideChannel();
                g.GuideNumber = "5.1";
                g.GuideName = "CBC Toronto";
                g.ImageURL = "http://10.0.2.2/instatv/cbc.png";

                JsonHDHomeRunGuideProgram current = new JsonHDHomeRunGuideProgram();
                current.EpisodeTitle = "2015 NHL Stanley Cup Playoffs";
                current.ImageURL = "http://10.0.2.2/instatv/program_image_1.jpg";
                g.CurrentProgram = current;

                JsonHDHomeRunGuideProgram next = new JsonHDHomeRunGuideProgram();
                next.EpisodeTitle = "LOTTE Championship: Second Round";
                next.ImageURL = "http://10.0.2.2/instatv/program_image_2.jpg";
                g.NextProgram = next;

                ch.setGuide(g);

                _activity.requestRefresh();
            }

            Log.debug("Return immediately to skip download guide data");
            return;
        }

        // Built once from the available devices; later device changes are not picked up here.
        if (_client.GuideSourceDevices == null) {
            _client.GuideSourceDevices = new ArrayList<HDHomeRunDevice>();
            for (HDHomeRunDevice device : _client.AvailableDevices) {
                _client.GuideSourceDevices.add(device);
            }
        }

        // Note: cannot use a big timeout value. this is because there is a potential race condition on this
        //       thread if it is already crossed the InBackground check between ActivityDianShi.onPause and
        //       it cannot be externally signaled by the StopRequested flag.
        while (!StopRequested) {
            // One-second sleeps keep the thread responsive to StopRequested while backgrounded.
            if (InBackground) {
                Log.trace("In background mode.");
                Utils.sleep(1);
                continue;
            }

            // must update current and next program info before download guide.
            // the program info are updated based on previous downloaded guide.
            // they will be used for further action (such as refresh in both android TV
            // and supported Android device).
            // if further action needs another download, it can try again.
            // if another similar round of guide reading seems safe to be ignore, no error will happen.
            if (!updateCurrentAndNextProgram(false /*isNewDownload*/)) {
                // download and merge guide data from other devices
                _guide = downloadAndMerge();

                // for android tv, just need to fill in EPG data so the channel would know what
                // to show next, cannot reuse an old program data (can be choppy.)
                if (_service != null) {
                    // _guide may be empty but not null here, since downloadAndMerge always returns
                    // a map.
                    updateGuideForAndroidTV(_guide);
                }

                // calculate again for safety
                if (!updateCurrentAndNextProgram(true /*isNewDownload*/)) {
                    // ignore for now.
                    Log.error("Unable to advance program info even after a new download, ignored and hope this will correct itself.");
                }
            }

            // Runs every pass, even without a new download; a null _guide here would fail inside
            // match.
            if (_service == null) {
                List<DianShiChannel> changed = match(_guide);
                if (changed.size() > 0) {
                    Log.debug("Refresh changed channel: " + changed.size());
                    _activity.requestRefreshChangedChannel(changed);
                } else {
                    Log.debug("No channel changed.");
                }

                // ready to refresh
                _activity.requestRefresh();
            }

            // sleep for a minute before update guide again.
            Log.debug("Sleep for 1 minute");
            // The wait ends early when a stop or background request arrives, so a new state takes
            // effect within about one second. The i > 60 check can never be true.
            for (int i = 0; i < 60; i += 1) {
                if (i > 60) {
                    break;
                } else if (StopRequested) {
                    Log.debug("Stop requested on guide download thread, break out inner waiting loop");
                    break;
                } else if (InBackground) {
                    Log.debug("In background mode. break out innner waiting loop.");
                    break;
                }

                Utils.sleep(1);
            }
        }

        Log.debug("Stop requested on guide download thread");
    }

    /**
     * Walk through all guide entries and try to advance current program.
     * @return True if all guides are in sync.
     */
    private boolean updateCurrentAndNextProgram(boolean isNewDownload) {
        if (_guide == null) {
            return false;
        }

        long utc = Utils.getCurrentUTCSecond();
        long diff;
        for (String key : _guide.keySet()) {
            diff = 0;
            JsonHDHomeRunGuideChannel g = _guide.get(key);
            boolean found = false;
            for (int i = 0; i < g.Guide.length; i += 1) {
                JsonHDHomeRunGuideProgram p = g.Guide[i];

                // valid program.
                if ((utc > p.StartTime) && (utc <= p.EndTime)) {
                    found = true;

                    // update current program with current one.
                    g.CurrentProgram = p;
                    // Example: EndTime 1000 and now 940 gives 60 seconds (1 minute) remaining.
                    diff = p.EndTime - utc;
                    Log.trace(String.format("Channel: '%s - %s', current program: '%s' ends in: %d seconds. (%d minutes)", g.GuideNumber, g.GuideName, p.toString(), diff, diff/60));

                    // update next program.
                    if (i < g.Guide.length - 1) {
                        JsonHDHomeRunGuideProgram next = g.Guide[i+1];
                        Log.trace("Next program: " + next.toString());
                        g.NextProgram = next;
                    } else {
                        // current program is the last one, no program available
                        // in this guide any more.
                        Log.debug("No Next program");
                        g.NextProgram = null;

                        // special handling when it is a new download.
                        if (isNewDownload) {
                            Log.debug("This is a new download and set expect no next program for channel: " + g.getFriendlyName());
                            g.ExpectNoNextProgram = true;
                        } else {
                            // the NextProgram was set to null and no more current to advance to.
                            // this will trigger a new download to the EPG data this group of
                            // devices can provide.
                            if (!g.ExpectNoNextProgram) {
                                // Returning early skips the remaining channels, which then keep
                                // their old current and next programs.
                                return false;
                            }
                        }
                    }
                    break;
                }
            }

            if (!found) {
                // we have no current program for this guide
                g.CurrentProgram = null;

                // special handling while in a new download.
                if (isNewDownload) {
                    Log.debug("This is a new download and set expect no current program for channel: " + g.getFriendlyName());
                    g.ExpectNoCurrentProgram = true;
                } else {
                    // there is a chance that we may have no current program, i.e. the
                    // broadcaster may not having programming for super early morning but
                    // we do not expect this on most channels. this only happen on a very
                    // few channels. if a channel does not want to change remember this in
                    // the channel and do some caching action for such kind of channels,
                    // setting null program will prevent this if we have no current program.
                    if (!g.ExpectNoCurrentProgram) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns changed DianShiChannel which needs to update UI.
     */
    private List<DianShiChannel> match(Map<String, JsonHDHomeRunGuideChannel> guide) {
        final String debugChannel = "41.2";
        List<DianShiChannel> changed = new ArrayList<DianShiChannel>();
        for (DianShiChannel channel : _channels) {
            String guideId = channel.getChannelNumber();
            if (guideId.equals(debugChannel)) {
                // do nothing
            }

            // find guide match using the channel number.
            JsonHDHomeRunGuideChannel cur = guide.get(guideId);
            if (cur == null) {
                Log.debug("No guide data found for channel: " + guideId);
                continue;
            }

            // only change channel's guide data if guide program starting time
            // is changed.
            // see JsonHDHomeRunGuideProgram and JsonHDHomeRunGuideChannel
            if (cur.CurrentProgram != null && channel.CurrentProgramStart == cur.CurrentProgram.StartTime) {
                continue;
            }

            // set guide in channel.
            // we will assume current milliseconds utc is between the current and next program.
            // (need to double check on this assumption, it should be this way.)
            Log.debug("Set new guide for channel: " + channel.toFriendlyString());
            channel.setGuide(cur);
            changed.add(channel);
        }

        return changed;
    }

    /**
     * Builds one map keyed by guide number; the first device supplying a number wins. A device
     * that adds no new numbers is marked duplicated and skipped on all later downloads, since the
     * flag is never cleared here.
     */
    private Map<String, JsonHDHomeRunGuideChannel> downloadAndMerge() {
        // If there are many devices to fetch same set of guide data, we only
        // need one.
        Map<String, JsonHDHomeRunGuideChannel> map = new HashMap<String, JsonHDHomeRunGuideChannel>();
        for (HDHomeRunDevice device : _client.GuideSourceDevices) {
            // Devices whose download fails are not marked, so they are tried again next time.
            if (device.DuplicatedGuideData) {
                Log.debug("Ignore getting guide data from duplicated guide source device: " + device.toNameWithIPAndModel());
                continue;
            }

            // returns all channels from a device guide.
            JsonHDHomeRunGuideChannel[] channels = downloadGuide(device);
            if (channels == null) {
                Log.error("Unable to process guide data using device: " + device.toNameWithIPAndModel());
                continue;
            }

            Log.debug("Found channels:" + channels.length);
            if (channels.length > 0) {
                JsonHDHomeRunGuideChannel first = channels[0];
                Log.debug("First channel: " + first.GuideName + ", programs: " + first.Guide.length);
            }

            // mark that we are triggered to download guide and further data
            // are from other devices.
            device.DuplicatedGuideData = true;

            for (JsonHDHomeRunGuideChannel c : channels) {
                if (map.containsKey(c.GuideNumber)) {
                    Log.trace("Already exists guide data for channel: " + c.GuideNumber + ", ignored.");
                } else {
                    // Any new guide number clears the flag, so the device keeps being used.
                    device.DuplicatedGuideData = false;
                    map.put(c.GuideNumber, c);
                }
            }
        }

        return map;
    }

    private void writeChannelLogo(long channelId, byte[] logo) {
        Uri channelLogoUri = TvContract.buildChannelLogoUri(channelId);
        try {
            // Opened read-write because the provider serves logos through an asset descriptor; an
            // IOException only logs and skips the logo.
            try (AssetFileDescriptor fd = _resolver.openAssetFileDescriptor(channelLogoUri, "rw");
                    OutputStream os = fd.createOutputStream()) {
                os.write(logo);
            }
        } catch (IOException e) {
            Log.exception(e);
        }
    }

    /**
     * Returns false only when the input has no channels. A missing logo or missing guide for one
     * channel does not stop the others.
     */
    private boolean updateGuideForAndroidTV(Map<String, JsonHDHomeRunGuideChannel> guideSource) {
        List<DianShiChannel> channels = DianShiUtils.getChannelsForAndroidTV(_resolver, _inputId);
        if (channels == null || channels.size() == 0) {
            Log.error("No channel available");
            return false;
        }

        for (DianShiChannel channel : channels) {

            // remove outdated programs from 24 to 4 hours ago.
            Uri programUri = TvContract.buildProgramsUriForChannel(channel.UriId,
                    (Utils.getCurrentUTCSecond() - 24 * 3600) * 1000L, // 24 hours before.
                    (Utils.getCurrentUTCSecond() - 4 * 3600) * 1000L); // 4 hours before.
            try {
                int rows = _resolver.delete(programUri, null, null);
                Log.trace("Deleted: " + rows + " outdated programs for channel: " + channel.toFriendlyString());
            } catch (Exception e) {
                Log.exception(e);
                Log.error("Failed to delete program for channel: " + channel.toFriendlyString() + " using URI: " + programUri.toString());
            }

            String channelNumber = channel.getChannelNumber();
            JsonHDHomeRunGuideChannel channelGuide = guideSource.get(channelNumber);
            if (channelGuide != null) {
                if (channelGuide.ImageURL != null) {
                    byte[] result = NetUtils.getHttpByteArray(channelGuide.ImageURL);
                    if (result != null) {
                        writeChannelLogo(channel.UriId, result);
                    } else {
                        Log.error("Failed to download channel logo: " + channelGuide.ImageURL);
                    }
                }

                // Each program replaces the rows of an earlier download that overlap it.
                insertGuideProgramForAndroidTV(channelGuide.Guide, channel);
            }
        }

        return true;
    }

    private void insertGuideProgramForAndroidTV(final JsonHDHomeRunGuideProgram[] programs, DianShiChannel channel) {
        // One ContentValues is reused and cleared for each program, so optional columns of an
        // earlier program do not carry over.
        ContentValues values = new ContentValues();
        for (JsonHDHomeRunGuideProgram program : programs) {
            values.clear();
            values.put(TvContract.Programs.COLUMN_CHANNEL_ID, channel.UriId);

            String title = program.Title;
            if (program.EpisodeTitle != null) {
                title += ": " + program.EpisodeTitle;
            }
            values.put(TvContract.Programs.COLUMN_TITLE, title);
            if (program.Synopsis != null) {
                values.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, program.Synopsis);
            }

            if (program.ImageURL != null) {
                values.put(TvContract.Programs.COLUMN_THUMBNAIL_URI, program.ImageURL);
                values.put(TvContract.Programs.COLUMN_POSTER_ART_URI, program.ImageURL);
            }

            // Guide times are seconds; the provider expects milliseconds, e.g. 1700000000 becomes
            // 1700000000000.
            values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, program.StartTime * 1000);
            values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, program.EndTime * 1000);

            // insert one by one, after removing rows that overlap this program (touching ones stay).
            _resolver.delete(TvContract.buildProgramsUriForChannel(channel.UriId,
                    program.StartTime * 1000 + 1, program.EndTime * 1000 - 1), null, null);
            _resolver.insert(TvContract.Programs.CONTENT_URI, values);
        }
    }
}
