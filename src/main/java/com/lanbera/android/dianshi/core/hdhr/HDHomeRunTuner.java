/*
 * One tuner of an HDHomeRunDevice, with its position on that device and Target, the last status
 * string read for it.
 */
package com.lanbera.android.dianshi.core.hdhr;

public class HDHomeRunTuner {
	
	public long ID;
	public String ChannelMap;
	public String Target = "Unknown";
	public HDHomeRunDevice Device;
	public int Index;
	
	public HDHomeRunTuner(HDHomeRunDevice device, int index) {
		Device = device;
		Index = index;
	}

	@Override
	public String toString() {
		return String.format("Name: '%s', Host: '%d'", Device.DeviceId, Index);
	}

}
