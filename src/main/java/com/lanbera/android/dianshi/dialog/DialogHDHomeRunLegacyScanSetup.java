/*
 * Lets the user pick one of the device's channel maps and choose whether to skip encrypted
 * channels, then hands off to the scan progress dialog. The spinner is backed by
 * _device.ChannelMap, so the selected position indexes that same list when Start is pressed. Start
 * opens a DialogHDHomeRunLegacyScanProgress, which runs the scan. Cancel sends the startup
 * activity back to device discovery.
 */
package com.lanbera.android.dianshi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.activity.ActivityStartup;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.instatv.pro.R;

public class DialogHDHomeRunLegacyScanSetup extends DialogFragment implements AdapterView.OnItemSelectedListener
{
	private AlertDialog _dialog;
	private View _view;
	
	private DianShiClient _client = DianShiClient.getExistingInstance();

	private HDHomeRunDevice _device;
	private Activity _activity;

	private Spinner _spinner_channel_map;
	private CheckBox _checkbox_ignoreEncrypted;

	public DialogHDHomeRunLegacyScanSetup(HDHomeRunDevice device) {
		_device = device;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		_activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

		_view = AndroidUtils.inflateView(_activity, R.layout.dialog_hdhr_scan_regular);
		_checkbox_ignoreEncrypted = (CheckBox)_view.findViewById(R.id.dialog_hdhr_scan_regular_ignore_encrypted);

		// Start reads the selected position back into this same list, so the spinner and the list
		// must stay aligned; for example, position 1 picks ChannelMap.get(1).
		ArrayAdapter<String> channelMapAdapter = new ArrayAdapter<String>(_activity, R.layout.item_simple_spinner, _device.ChannelMap);

		_spinner_channel_map = (Spinner)_view.findViewById(R.id.dialog_hdhr_scan_regular_spinner_channel_map);
		_spinner_channel_map.setAdapter(channelMapAdapter);

		String title = String.format("Scan - %s", _device.toNameWithIP());
		builder.setTitle(title);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On the startup screen, cancelling returns to discovery; on other activities it
				// only closes the dialog.
				if(_activity instanceof ActivityStartup) {
					ActivityStartup main = (ActivityStartup) _activity;
					main.startDiscoverProcess();
				}
			}
		});

		builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int ix = _spinner_channel_map.getSelectedItemPosition();
				String map = _device.ChannelMap.get(ix);

				// The progress dialog builds its own view and begins the scan when it is created,
				// so this dialog only passes the choices on.
				DialogHDHomeRunLegacyScanProgress scan = new DialogHDHomeRunLegacyScanProgress(_device, map, _checkbox_ignoreEncrypted.isChecked());
				// The dialog is shown through the activity's fragment manager under a fixed tag.
				scan.show(_activity.getFragmentManager(), "DialogHDHomeRunLegacyScanProgress");
			}
		});

		_dialog = builder.create();
        _dialog.setView(_view);

        return _dialog;
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


}
