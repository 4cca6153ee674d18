/*
 * Holds what the app knows about one discovered HDHomeRun device: its id and address, its tuners,
 * raw discover and lineup text, and its channels keyed by channel number. setChannel rebuilds the
 * Channels map from a list and keeps the first channel for each number. findIdleTuner asks the
 * native library for each tuner's status, stores it in that tuner's Target, and then returns the
 * first tuner whose Target is "none". The order of Tuners must follow the device's tuner
 * numbering, because list position i is the tuner index passed to the native call.
 */
package com.lanbera.android.dianshi.core.hdhr;

import app.common.jni.NativeLibraryHDHomeRun;

import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDHomeRunDevice {

	/**
	 * Passed as the device argument to the native tuner-status call in findIdleTuner.
	 */
	public int Index; // Device index, not tuner index
	public String DeviceId;
	public String IP;

	public HDHomeRunDevice(int index, String id, String ip, boolean hasTranscoder, boolean hasLineup) {
		Index = index;
		DeviceId = id;
		IP = ip;
		HasTranscoder = hasTranscoder;
		HasLineup = hasLineup;
	}
	
	public int Status;
	public String HWModel;
	public String AuthId;
	public boolean HasTranscoder = false;
	public boolean HasLineup = false;

	public List<HDHomeRunTuner> Tuners = new ArrayList<HDHomeRunTuner>();

	public String DiscoverFileContent;
	public String LineupFileContent;
	
	public boolean DuplicatedGuideData = false;
	public Map<String, DianShiChannel> Channels = new HashMap<String, DianShiChannel>();
	public Map<String, DianShiChannel> ChannelsMap = new HashMap<String, DianShiChannel>();
	public List<String> ChannelMap = new ArrayList<String>();

	public boolean Connected = false;

	/**
	 * The map is cleared first, so it reflects only the given list. For channels "5.1", "5.1",
	 * "7.1", the second "5.1" is logged and dropped, which leaves two entries.
	 */
	public void setChannel(List<DianShiChannel> channels) {
		Channels.clear();
		for(DianShiChannel c: channels) {
			String key = c.getChannelNumber();
			if(Channels.containsKey(key)) {
				Log.error("Unexpected same channel: " + c);				
			} else {
				Channels.put(key, c);
			}
		}
	}

	@Override
	public String toString() {
		return String.format("Name: '%s', Host: '%s', Tuner: %d", DeviceId, IP, Tuners.size());
	}

	public String toNameWithIP() {
		return String.format("%s (%s)", DeviceId, IP);
	}

 	public String toNameWithIPAndModel() {
 		return String.format("%s (%s, %s)", DeviceId, HWModel, IP);
 	}

 	public String toNameWithChannels() {
		return String.format("%s (%s channels)", DeviceId, Channels.size());
	}
 	
 	public String toNameWithModelAndChannels() {
		return String.format("%s (%s, %s channels)", DeviceId, HWModel, Channels.size());
	}

	public HDHomeRunTuner findIdleTuner() {
		if(BuildConfig.getDebugSimulateDevice()) {
			Log.debug("Devices are simulated, use first fake tuner.");
			return Tuners.get(0);
		}
		for(int i = 0; i < Tuners.size(); i++) {
			String status = NativeLibraryHDHomeRun.getTunerStatus(Index, i);
			// A failed query leaves that tuner's Target at its earlier value, so the second loop
			// judges it by the last status seen. That starts as "Unknown", which does not count as
			// idle.
			if(status == null) {
				Log.error("Failed to get tuner status, try next");
				continue;
			}
			HDHomeRunTuner tuner = Tuners.get(i);
			tuner.Target = status;

			Log.debug(String.format("Device: %s, tuner: %d, status: %s", DeviceId, i, status));
		}

		// This pass runs only after every status is refreshed. It returns null when no tuner
		// reports "none".
		for(HDHomeRunTuner tuner: Tuners) {
			if(tuner.Target.equals("none")) {
				return tuner;
			}
		}
		return null;
	}

}
