package com.lanbera.android.dianshi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbera.android.dianshi.activity.ActivityStartup;
import com.lanbera.android.dianshi.async_task.AsyncTaskChannelScan;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.instatv.pro.R;

/**
 * Creating the dialog also starts the scan task, so each onCreateDialog launches a new scan.
 */
public class DialogHDHomeRunLegacyScanProgress extends DialogFragment
{
	private AlertDialog _dialog;
	private View _view;
	private DianShiClient _client = DianShiClient.getExistingInstance();
	private Activity _activity;

	private AsyncTaskChannelScan _scan;

	private HDHomeRunDevice _device;
	private String _channelMap;
	private boolean _ignoreEncrypted;

	private TextView _textView_deviceName;
	private TextView _textView_channelmap;
	private TextView _textView_found;
	private TextView _textView_scanned;

	public DialogHDHomeRunLegacyScanProgress(HDHomeRunDevice device, String channelMap, boolean ignoreEncrypted) {
		_device = device;
		_channelMap = channelMap;
		_ignoreEncrypted = ignoreEncrypted;
	}

	/**
	 * Called by the scan task with progress counts; it must not run before onCreateDialog has
	 * bound the text views.
	 */
	public void updateStatus(int status, int scanned, int found) {
		_textView_scanned.setText(scanned + " " + "channels");
		_textView_found.setText(found + " " + "channels");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		_activity = getActivity();
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

		_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hdhr_scan_progress, null);

		_textView_deviceName = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_tunername);
		_textView_deviceName.setText(_device.toNameWithIP());
		_textView_channelmap = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_channelmap);
		_textView_channelmap.setText(_channelMap);

		_textView_found = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_found);
		_textView_scanned = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_scanned);

		builder.setTitle("Scanning...");
		builder.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// After an abort the discovery step restarts when the host is the startup
				// activity.
				_scan.cancel(true);
				_scan = null;

				if(_activity instanceof ActivityStartup) {
					ActivityStartup main = (ActivityStartup) _activity;
					main.startDiscoverProcess();
				}
			}
		});

		_dialog = builder.create();
        // set view to dialog
        _dialog.setView(_view);
        // Touching outside must not dismiss the dialog, because that would leave the scan running
        // without its Abort button.
        _dialog.setCanceledOnTouchOutside(false);

		// The dialog passes itself to the task so the task can report progress through
		// updateStatus.
		_scan = new AsyncTaskChannelScan(this, _device, _activity, _channelMap, _ignoreEncrypted);
		_scan.execute();

        return _dialog;
    }


}
