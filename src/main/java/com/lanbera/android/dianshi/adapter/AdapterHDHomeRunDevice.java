/*
 * Shows HDHomeRun devices as list rows, one per device. Each row has the device id and a type tag
 * on the first line, and IP, tuner count and channel count on the second. Every call inflates a
 * new row and reads the device at that position from the list given at construction.
 */
package com.lanbera.android.dianshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.instatv.pro.R;

import java.util.List;

public class AdapterHDHomeRunDevice extends BaseAdapter {

	private List<HDHomeRunDevice> _sources;
	private Context _context;

	public AdapterHDHomeRunDevice(Context context, List<HDHomeRunDevice> sources) {

		_context = context;

		_sources = sources;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)_context
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.item_hdhr, parent, false);

		TextView textview_device = (TextView)v.findViewById(R.id.hdhomerun_device_item_track_number);
		TextView textview_detail = (TextView)v.findViewById(R.id.hdhomerun_device_item_detail);

		HDHomeRunDevice device = _sources.get(position);

		// The tag comes from two flags: no lineup gives " (Legacy)" whatever the transcoder flag
		// says. With a lineup, " (Transcoder)" is added only when a transcoder is present, and a
		// plain device gets no tag.
		String type = "";
		if (device.HasLineup == false) {

			type += " (Legacy)";
		} else {

			if (device.HasTranscoder) {

				type += " (Transcoder)";
			}
		}

		textview_device.setText(device.DeviceId + type);

		String s = 
				String.format("IP: %s Tuners: %d  Channels: %s",
						device.IP,
						device.Tuners.size(),
						device.Channels.size()
						);
		textview_detail.setText(s);

		return v;
	}

	@Override
	public final int getCount() {
		return _sources.size();
	}

	@Override
	public final Object getItem(int position) {
		return _sources.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
