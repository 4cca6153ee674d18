/*
 * Shows one channel's details and lets the user mark it as a favorite. The constructor stores the
 * activity, the channel and its property record. onCreateDialog fills the layout with the physical
 * and virtual channel numbers (or "N/A"), a spinner of the ids of the devices that carry the
 * channel, the favorite checkbox and the last-watched time. Toggling the checkbox writes the
 * property through the shared client's property manager and refreshes the favorites list at once,
 * so there is no separate save step; OK only closes the dialog.
 */
package com.lanbera.android.dianshi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogChannelProperty extends DialogFragment
{
	private Activity _activity;
	private View _view;
	
	/**
	 * The field initializers run before the constructor body, so getExistingInstance must already
	 * return a client when this fragment is constructed; the property manager below is read from
	 * it.
	 */
	private DianShiClient _client = DianShiClient.getExistingInstance();
	
	private DianShiChannel _channel;
	private DianShiChannelProperty _property;
	
	private DianShiChannelPropertyManager _propertyManager = _client.ChannelPropertyManager;
	public DialogChannelProperty(Activity activity, DianShiChannel channel, DianShiChannelProperty property) {
		_activity = activity;
		_channel = channel;
		_property = property;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    	// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        _view = inflater.inflate(R.layout.dialog_channel_property, null);
        
        TextView _textview_physical = (TextView)_view.findViewById(R.id.textView_channel_info_physical);
        String physical = _channel.getPhysicalChannelNumber();
        // Either channel number may be missing, and "N/A" is shown in its place.
        if(physical == null) physical = "N/A";
        _textview_physical.setText(physical);
        
        TextView _textview_logical = (TextView)_view.findViewById(R.id.textView_channel_info_logical);
        String virtual = _channel.getVirtualChannelNumber();
        if(virtual == null) virtual = "N/A";
        _textview_logical.setText(virtual);
        
        // device selector
        Spinner spinner = (Spinner)_view.findViewById(R.id.spinner_channel_source);
        List<String> devices = new ArrayList<String>();
        // The spinner entries follow the order of _channel.Devices, and the first entry is
        // preselected.
        for(HDHomeRunDevice d: _channel.Devices) {
        	devices.add(d.DeviceId);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_spinner, devices.toArray(new String[devices.size()]));
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
		
		CheckBox favorite = (CheckBox)_view.findViewById(R.id.channel_property_favorite);
		// The initial state is set before the listener is attached, so the pre-check does not
		// trigger a database write or a refresh.
		favorite.setChecked(_property.Favorite);
		favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_property.Favorite = isChecked;
				// Each toggle is saved at once, then the favorites category is refreshed so the
				// list matches the new flag.
				_propertyManager.updateChannelProperty(_property);
				_client.refreshChannelAdapterForCategory(DianShiClient.CATEGORY_FAVORITES);
			}
		});
		
        // bind data
        TextView textview_lastwatch = (TextView)_view.findViewById(R.id.dialog_channel_property_textview_last_watch);

        // show last watch timestamp
        if(_property.Timestamp > 0) {
	    	textview_lastwatch.setText(Utils.getTimestampStringFromUTC(_property.Timestamp));
    	}
        
        builder.setNegativeButton("OK", null);
        builder.setTitle(_channel.Name);
        builder.setView(_view);

        return builder.create();
	}
	
}
