/*
 * Builds a progress dialog from the scan-progress layout. It is labelled with the device id and
 * tuner index joined by a dash, plus the tuner's channel map. onCreate runs before onCreateDialog
 * and closes the fragment when _device is null, so the later _device.DeviceId read does not run
 * without a device. The Abort button cancels the scan task with interruption allowed and then
 * drops the task reference.
 */
package com.lanbera.android.dianshi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.android.dianshi.async_task.AsyncTaskChannelScan;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.instatv.pro.R;

/**
 * Shows scan progress for one tuner. All fields must be set before the dialog is created, since
 * nothing here assigns them; one that the system recreates has none and closes itself.
 */
public class DialogAboutDolby extends DialogFragment
{

	private AlertDialog _dialog;
	private View _view;
	
	DianShiClient _client;
	Activity _activity;
	AsyncTaskChannelScan _scan;
	int _tunerIndex;
	String _tunerChannelMap;
	HDHomeRunDevice _device;
	Boolean _ignoreEncrypted;
	
	ListView _listview_servers;
	private TextView _textView_tunerName;
	private TextView _textView_channelmap;
	private TextView _textView_found;
	private TextView _textView_scanned;
	
	public DialogAboutDolby() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (_device == null) {
			// With showsDialog turned off, the fragment does not call onCreateDialog, whose read
			// of _device would otherwise run on null.
			setShowsDialog(false);
			dismiss();
		}
	}
        
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// The builder uses the _activity field set by the caller, while the layout is inflated
    	// through getActivity().
    	AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

        _view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hdhr_scan_progress, null);
        
        // layout reference
        _textView_tunerName = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_tunername);
        // _device is set here: onCreate closed a dialog without one.
        _textView_tunerName.setText(_device.DeviceId + "-" + _tunerIndex);
        _textView_channelmap = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_channelmap);
        _textView_channelmap.setText(_tunerChannelMap);
        
        _textView_found = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_found);
        _textView_scanned = (TextView)_view.findViewById(R.id.dialog_hdhr_scan_progress_textview_scanned);
		
		builder.setTitle("Scan in Progress...");
		
		builder.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel(true) allows the task's worker thread to be interrupted if it is running.
				// The field is cleared afterwards.
				_scan.cancel(true);
				_scan = null;
			}
		});
		
		// The custom view is attached to the built dialog rather than to the builder.
		_dialog = builder.create();
        // set view to dialog
        _dialog.setView(_view);
        
        return _dialog;
    }


}
