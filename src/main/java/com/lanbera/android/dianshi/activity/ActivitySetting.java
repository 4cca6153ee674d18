package com.lanbera.android.dianshi.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.android.dianshi.fragment.FragmentSetting;
import com.lanbera.util.Log;

/**
 * Settings screen: hosts FragmentSetting, which loads its own preferences. A RestartApp set here
 * is acted on by ActivityDianShi when it resumes.
 */
public class ActivitySetting extends Activity {
	private FragmentSetting _fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.debug("onCreate()");
		// After a recreation the fragment manager brings back FragmentSetting itself; a new one is
		// added only on first creation, so two never stack.
		_fragment = (FragmentSetting) getFragmentManager().findFragmentById(android.R.id.content);
		if (_fragment == null) {
			_fragment = new FragmentSetting();
			getFragmentManager().beginTransaction().replace(android.R.id.content, _fragment).commit();
		}
	}

	/**
	 * Called after the enabled devices change and after a legacy channel scan: the grid takes the
	 * devices' channels as they are now.
	 */
	public void refresh() {
		DianShiClient client = DianShiClient.getExistingInstance();
		List<HDHomeRunDevice> devices = client.getUsableDevices(client.EnabledDeviceIDs, false);
		// With no usable device, the enabled devices and channels stay as they were.
		if (devices.size() > 0) {
			client.setEnabledDevices(devices);
			client.refreshAllChannelAdapter();
		}
		// The settings list is refreshed even when the devices were not changed.
		_fragment.refresh();
	}
}
