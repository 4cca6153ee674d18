/*
 * Presents a dialog with three spinners that each pick a country from Countries, and on Update
 * turns the picks into a comma-separated list of country codes. The Update handler first clears
 * the stored logo of every channel the client is presenting. It then either starts
 * AsyncTaskUpdateLogo with those channels and the code list, or, when no country was picked, tells
 * the user that logos were only removed. The activity and client captured at construction are used
 * by both onCreateDialog and that handler.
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
import android.widget.Spinner;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.dianshi.async_task.AsyncTaskUpdateLogo;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUI;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.fragment.FragmentSetting;
import com.lanbera.instatv.pro.R;
import com.lanbera.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DialogLogoMatchCountry extends DialogFragment implements AdapterView.OnItemSelectedListener {
	/**
	 * Country codes mapped to display names. A LinkedHashMap keeps insertion order, so "none" is
	 * always the first entry and spinner position 0 means no country.
	 */
	public final static Map<String, String> Countries = new LinkedHashMap<String, String>();
	static {
		Countries.put("none", "Not Used");
		Countries.put("au", "Australia");
		Countries.put("ca", "Canada");
		Countries.put("dk", "Denmark");
		Countries.put("fr", "France");
		Countries.put("it", "Italy");
		Countries.put("mx", "Mexico");
		Countries.put("nz", "New Zealand");
		Countries.put("tw", "Taiwan");
		Countries.put("de", "Germany");
		Countries.put("gb", "United Kingdom");
		Countries.put("us", "United States");
	}
	
	/**
	 * Returns the display name for a code, or null when the code is not a key; e.g. "de" gives
	 * "Germany" and "xx" gives null.
	 */
	public static String getCountryName(String country_code) {
		return !Countries.containsKey(country_code) ? null : Countries.get(country_code);
	}
	
	private AlertDialog _dialog;
	private View _view;
	private Spinner _spinner_match_first;
	private Spinner _spinner_match_second;
	private Spinner _spinner_match_third;
	private Activity _activity;
	private DianShiClient _client;
	FragmentSetting _fragment_setting = null;
	
	/**
	 * Keeps the activity used to build the dialog and the settings fragment, and takes the client
	 * that already exists rather than creating one.
	 */
	public DialogLogoMatchCountry(Activity activity, FragmentSetting fragment_setting) {
		super();
		_activity = activity;
		_fragment_setting = fragment_setting;
		_client = DianShiClient.getExistingInstance();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_channel_meta_country, null);
		final List<String> countryCodeList = new ArrayList<String>();
		List<String> countryNameList = new ArrayList<String>();
		// Fills the code and name lists in the same map order, so a spinner position indexes both
		// lists alike: position 2 shows "Canada" and maps to "ca".
		for (final String country_code: Countries.keySet()) {
			countryCodeList.add(country_code);
			countryNameList.add(Countries.get(country_code));
		}
		// One adapter backs all three spinners, so each offers the same choices in the same order.
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.item_simple_spinner,
				countryNameList);
		_spinner_match_first = (Spinner) _view.findViewById(R.id.match_first);
		_spinner_match_first.setOnItemSelectedListener(this);
		_spinner_match_first.setAdapter(countryAdapter);
		
		_spinner_match_second = (Spinner) _view.findViewById(R.id.match_second);
		_spinner_match_second.setOnItemSelectedListener(this);
		_spinner_match_second.setAdapter(countryAdapter);
		
		_spinner_match_third = (Spinner) _view.findViewById(R.id.match_third);
		_spinner_match_third.setOnItemSelectedListener(this);
		_spinner_match_third.setAdapter(countryAdapter);
		
		builder.setTitle("Update Channel Logo");

		// Cancel leaves logos unchanged and hands the click to the listener from DianShiUI.
		builder.setNegativeButton("Cancel", DianShiUI.refreshWithMainActivityListener(_activity));
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds the code list from up to three picks, skipping position 0 and any pick
				// equal to an earlier one; e.g. Australia, Australia, United States gives "au,us".
				String match_string = "";
				
				int firstIndex = _spinner_match_first.getSelectedItemPosition();
				if (firstIndex != 0) {
					match_string += countryCodeList.get(firstIndex);
				}
				
				int secondIndex = _spinner_match_second.getSelectedItemPosition();
				if (secondIndex != 0 && secondIndex != firstIndex) {
					match_string += "," + countryCodeList.get(secondIndex);
				}
				
				int thirdIndex = _spinner_match_third.getSelectedItemPosition();
				if (thirdIndex != 0 && thirdIndex != secondIndex && thirdIndex != firstIndex) {
					match_string += "," + countryCodeList.get(thirdIndex);
				}
				
				// Logos are cleared before any download starts, so every presenting channel is
				// left with no logo unless the download task sets one.
				final DianShiChannelPropertyManager cpm = _client.ChannelPropertyManager;
				List<DianShiChannel> presentingList = _client.getPresentingChannels();
				
				Log.debug("Removing existing channel logo...");
				for (DianShiChannel ch: presentingList) {
					String channel_number = ch.getChannelNumber();
					DianShiChannelProperty property = cpm.getProperty(channel_number);
					// A channel with no stored property is logged and skipped, and the loop goes
					// on with the rest.
					if (property == null) {
						Log.error("Unable to find property for channel: " + channel_number);
						continue;
					}
					property.Logo = null;
					// A failed update is only logged; the remaining channels are still cleared and
					// the download still starts.
					if (!cpm.updateChannelProperty(property)) {
						Log.error("Failed to update logo property.");
					}
				}
				
				// An empty string means every spinner was at position 0, so no task starts and the
				// user is told the old logos were removed.
				if (match_string.length() > 0) {
					Log.debug("Downloading logos for countires: " + match_string);
					AsyncTaskUpdateLogo updateLogoTask = new AsyncTaskUpdateLogo(_activity, presentingList, match_string);
					updateLogoTask.execute();
				} else {
					Log.debug("Don't do anything as nothing is selected.");
					AndroidUI.showSimpleConfirmationDialog1(_activity, "No channel logo updated and previous logos were removed.");
				}
			}
		});

		// The inflated view is set on the created dialog, so it holds the three spinners the
		// Update handler reads.
		_dialog = builder.create();
		_dialog.setView(_view);
		return _dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (_spinner_match_second == parent) {
			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
