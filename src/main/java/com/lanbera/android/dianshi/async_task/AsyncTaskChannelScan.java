/*
 * Runs an HDHomeRun channel scan through the native library in the background. It polls the scan's
 * comma-separated status and pushes the scanned and found counts to a progress dialog. When the
 * scan completes, it reads each found channel, tags it with the device id and replaces that
 * device's stored channels. It then reloads the store and gives the reloaded list back to the
 * device. The boolean result decides what onPostExecute shows, and cancelling the task aborts the
 * native scan for this device index.
 */
package com.lanbera.android.dianshi.async_task;

import android.app.Activity;
import android.os.AsyncTask;

import app.common.jni.NativeLibraryHDHomeRun;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.dianshi.activity.ActivitySetting;
import com.lanbera.android.dianshi.activity.ActivityStartup;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.database.DianShiLegacyChannelManager;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.dialog.DialogHDHomeRunLegacyScanProgress;
import com.lanbera.util.Log;
import com.lanbera.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskChannelScan extends
		AsyncTask<Integer, Void, Boolean> {

	private DianShiClient _client;
	private DialogHDHomeRunLegacyScanProgress _dialog;
	private HDHomeRunDevice _device;
	private Activity _activity;
	private String _channelMap;
	private boolean _ignoreEncrypted;
	/**
	 * Filled only in doInBackground and read in onPostExecute for the saved-count message;
	 * AsyncTask runs onPostExecute after doInBackground returns.
	 */
	private List<DianShiChannel> _foundChannels = new ArrayList<DianShiChannel>();

	public AsyncTaskChannelScan(DialogHDHomeRunLegacyScanProgress dialog,
			HDHomeRunDevice device, Activity activity, String map, boolean ignoreEncrypted) {
		_dialog = dialog;
		// Needs a client that already exists; its LegacyChannelManager stores the scan result.
		_client = DianShiClient.getExistingInstance();
		_device = device;
		_activity = activity;
		_channelMap = map;
		_ignoreEncrypted = ignoreEncrypted;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		// publishProgress passes no data, so the status is read again here; fields 1 and 2 are the
		// scanned and found counts, so a middle field of 40 and a last field of 7 show 40 scanned
		// and 7 found.
		String status_s = NativeLibraryHDHomeRun.getScanStatus(_device.Index);
		if (status_s == null) {
			return;
		}
		String[] status = status_s.split(",");
		if (status.length != 3) {
			Log.error("Unexpected status array: " + status_s);
		} else {
			int scannedChannel = Integer.parseInt(status[1]);
			int foundChannel = Integer.parseInt(status[2]);
			Log.debug("Scan found: " + foundChannel + " channels" + ", scanned: " + scannedChannel + " channels");
			// The state field of the status is not passed on; the dialog is always told the scan
			// has started.
			_dialog.updateStatus(
					NativeLibraryHDHomeRun.KY_HDHR_SCAN_STARTED, scannedChannel, foundChannel);
		}

	}

	@Override
	protected Boolean doInBackground(Integer... args) {
		String status_s;
		String[] status;
		int scanStatus;
		// If the native scan cannot be started, nothing is polled and the task fails at once.
		if (NativeLibraryHDHomeRun.startScanThread(_device.Index, _channelMap, _ignoreEncrypted)) {
			// The loop ends only by a return or by cancellation; a null status or an unknown state
			// is retried after Utils.sleep(1).
			while (!isCancelled()) {
				status_s = NativeLibraryHDHomeRun.getScanStatus(_device.Index);
				if (status_s == null) {
					Log.error("Unexpected null scan status");
					Utils.sleep(1);
					continue;
				}
				status = status_s.split(",");
				if (status.length != 3) {
					Log.error("Unexpected status array: " + status_s);
					return false;
				}

				scanStatus = Integer.parseInt(status[0]);
				if (scanStatus == NativeLibraryHDHomeRun.KY_HDHR_SCAN_STARTED) {
					Log.debug("Scan still in proress");
					publishProgress();
					Utils.sleep(1);
					continue;
				}
				if (scanStatus == NativeLibraryHDHomeRun.KY_HDHR_SCAN_ABORTED || 
						scanStatus == NativeLibraryHDHomeRun.KY_HDHR_SCAN_ERROR) {
					Log.debug("Scan aborted");
					return false;
				}
				if (scanStatus == NativeLibraryHDHomeRun.KY_HDHR_SCAN_COMPLETED) {
					Log.debug("Scan finished");
					int foundChannel = Integer.parseInt(status[2]);
					Log.debug("Found " + foundChannel + " channels");
					// Channels are read by index 0 to found-1; a null string skips only that
					// index.
					for(int i = 0; i < foundChannel; i++) {
						// channel string: physical,program,source,major,minor[,name]
						String channel_s = NativeLibraryHDHomeRun.getScanChannel(_device.Index, i);
						if (channel_s == null) {
							Log.error("NULL channel string");
							continue;
						}
						// At most six fields, so a service name with commas stays whole.
						String[] channel_s_array = channel_s.split(",", 6);
						// Five fields are required; with exactly five the name falls back to "(no
						// name)", and a sixth field becomes the service name.
						if (channel_s_array.length < 5) {
							Log.error("Unexpected channel string array size: " + channel_s);
							continue;
						}
						int physical = Integer.parseInt(channel_s_array[0]);
						int program_id = Integer.parseInt(channel_s_array[1]);
						String signal_source = channel_s_array[2];
						int major = Integer.parseInt(channel_s_array[3]);
						int minor = Integer.parseInt(channel_s_array[4]);
						String service = "(no name)";
						if (channel_s_array.length == 6) {
							service = channel_s_array[5];
						}
						DianShiChannel c = new DianShiChannel(service,
									physical, program_id, major, minor,
									signal_source);
						c.SourceIdentifier = _device.DeviceId;
						_foundChannels.add(c);
					}
					// An empty scan counts as failure and leaves the device's stored channels
					// untouched.
					if (_foundChannels.size() == 0) {
						return false;
					} else {
						// Save the channels
						Log.debug("Save: " + _foundChannels.size() + " channels");
						DianShiLegacyChannelManager cm = _client.LegacyChannelManager;
						// The device's old channels are removed before saving so that the new set
						// replaces them instead of being added beside them.
						cm.removeChannelsWithSource(_device.DeviceId);
						if (!cm.saveChannels(_device.DeviceId, _foundChannels)) {
							Log.error("Failed to save channels");
							return false;
						} 
						if (!cm.load()) {
							Log.error("Failed to reload channel");
							return false;
						}
						// set channel
						_device.setChannel(cm.getChannelsForIdentifier(_device.DeviceId));
						return true;
					}
				} else {
					Log.error("Unexpected status: " + scanStatus);
					Utils.sleep(1);
				}
			}
			// Abort the native scan thread
			Log.debug("Scan tak is canceled");
			// Reached only after cancel; AsyncTask then calls onCancelled instead of
			// onPostExecute, so this false does not reach onPostExecute.
			NativeLibraryHDHomeRun.abortScanThread(_device.Index);
			return false;
		} else {
			Log.error("Failed to start scan thread");
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		_dialog.dismiss();
		// For any other activity type, only the dialog is dismissed.
		if (_activity instanceof ActivitySetting) {
			if (result) {
				ActivitySetting activity = (ActivitySetting) _activity;
				activity.refresh();
				String msg = "Scan finished and " + _foundChannels.size() + " channels saved.";
				Log.debug(msg);
				AndroidUI.showSimpleConfirmationDialog1(_activity, msg);
			} else {
				Log.error("Channel scan failed/canceled/no channel found.");
				AndroidUI.showSimpleConfirmationDialog1(_activity, "No channel is found. Make sure the signal source is connected and correct channel map is selected");
			}
		} else if (_activity instanceof ActivityStartup) {
			ActivityStartup act = (ActivityStartup) _activity;
			// The startup screen continues processing devices whether the scan succeeded or not.
			act.processDevices(false, false);
		}
	}	

}
