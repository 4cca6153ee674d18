/*
 * Updates channel logos by posting the channels' identifying fields and a countries string to a
 * logo service, then downloading each matched icon. Each icon is saved through the client, and its
 * name is recorded in the channel's property record. A progress dialog opened in onPreExecute
 * shows "i/size" steps and is dismissed in onPostExecute. A missing request or response gives
 * false; failures of single logos are logged and skipped.
 */
package com.lanbera.android.dianshi.async_task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lanbera.android.common.AndroidUI;
import com.lanbera.android.dianshi.activity.ActivityStartup;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.DianShiChannel;
import com.lanbera.android.dianshi.core.DianShiChannelProperty;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.DianShiUI;
import com.lanbera.android.dianshi.core.database.DianShiChannelPropertyManager;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoParcel;
import com.lanbera.android.dianshi.parcel.DianShiChannelLogoResponse;
import com.lanbera.android.dianshi.parcel.MatchChannel;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncTaskUpdateLogo extends
		AsyncTask<Integer, String, Boolean> {

	private DianShiClient _client;
	private Activity _activity;
	/**
	 * The channels supplied by the caller; only their identifying fields are sent.
	 */
	private List<DianShiChannel> _channels;
	private String _countries;
	private ProgressDialog _progress;
	
	public AsyncTaskUpdateLogo(Activity activity, List<DianShiChannel> channels, String countries) {
		_client = DianShiClient.getExistingInstance();
		_activity = activity;
		_channels = channels;
		_countries = countries;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// _progress is set in onPreExecute, which AsyncTask runs before any progress update can
		// arrive.
		_progress.setMessage(progress[0]);
	}
	
	@Override
	protected Boolean doInBackground(Integer... args) {
		String request_s;
		byte[] responseData;
		String url;
		String host;
		byte[] iconBuffer;
		DianShiChannelPropertyManager pm = _client.ChannelPropertyManager;
		host = "http://service.example/cgi-bin/upload/internal";
		// A build setting switches to the debug logo server.
		if (BuildConfig.getDebugLogoServer()) {
			Log.debug("Use debug logo server");
			host = "http://192.168.1.23:22202/api/logo";
		}
		List<MatchChannel> matchChannels = new ArrayList<MatchChannel>();
		// Each channel is matched by name, physical channel, program id, major and minor number,
		// and signal source.
		for(DianShiChannel c : _channels) {
			matchChannels.add(new MatchChannel(c.Name, c.PhysicalChannel, c.ProgramId, 
					c.LogicalMajor, c.LogicalMinor, c.SignalSource));
		}
		request_s = DianShiChannelLogoParcel.writeRequest(_countries, matchChannels);
		if (request_s == null) {
			Log.debug("Failed to generated channel logo parcel");
			return false;
		} 
		Log.debug("Sending request to: " + host);
		responseData = NetUtils.sendHttpPostWithData(host, request_s.getBytes(), 60);
		// No response from the server makes the whole task fail.
		if (responseData != null) {
			DianShiChannelLogoResponse response = DianShiChannelLogoParcel.readResponse(new String(responseData));
			int size = response.Channels.size();
			for(int i = 0; i < size; i++) {
				// The count starts at 0, so 12 channels show 0/12 through 11/12.
				String msg = String.format("Updating logos...%d/%d", i, size);
				publishProgress(msg);
				MatchChannel matchChannel = response.Channels.get(i);
				if (matchChannel.IconName == null) {
					Log.debug("No icon found, skip");
					continue;
				}
				// The name is joined onto the response path and used as the saved file name, so it
				// must be a bare file name.
				if (!isPlainFileName(matchChannel.IconName)) {
					Log.error("Invalid icon name: " + matchChannel.IconName);
					continue;
				}
				url = response.Path + "/" + matchChannel.IconName;
				Log.debug("Download icon from: " + url);
				iconBuffer = NetUtils.getHttpByteArray(url);
				if (iconBuffer == null) {
					Log.error("Failed to receive channel logo buffer");
					continue;
				}
				// The property is looked up by the channel number taken from the response, not
				// from _channels.
				DianShiChannelProperty property = pm.getProperty(matchChannel.getChannelNumber());
				if (property == null) {
					Log.error("Unable to find property for channel: " + matchChannel.getChannelNumber());
					continue;
				}
				Log.debug("Save icon name: " + matchChannel.IconName + ", size: " + iconBuffer.length);
				// The file is saved before the property changes, so a failed save leaves the old
				// logo name in place.
				if (!_client.saveLogoFile(matchChannel.IconName, iconBuffer)) {
					Log.error("Failed to save logo file, ignored.");
					continue;
				}
				property.Logo = matchChannel.IconName;
				if (!pm.updateChannelProperty(property)) {
					Log.error("Failed to update logo property.");
					continue;
				}
			}
		} else {
			return false;
		}

		// True even if every logo was skipped; only a missing request or a missing response gives
		// false.
		return true;
	}

	/**
	 * "abc.png" passes; "a/b.png" fails because getName returns "b.png"; a name with a backslash,
	 * "", "." or ".." fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	@Override
	protected void onPreExecute() {
		_progress = AndroidUI.showProgressDialog(_activity, "Updating logos...");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		_progress.dismiss();
		// The startup activity goes on to the main activity whatever the result.
		if (_activity instanceof ActivityStartup) {
			((ActivityStartup)_activity).startMainActivity();
		} else {
			if (result) {
				_client.refreshAllChannelAdapter();
			} else {
				Log.error("Failed to update logo");
				DianShiUI.showFailedUpdateLogo(_activity);
			}
		}
	}
	
}
