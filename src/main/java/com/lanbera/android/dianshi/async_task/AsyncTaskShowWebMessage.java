/*
 * Fetches text from the given URL in the background. If the text arrives, it is shown in a
 * DialogChanges fragment under the given title; a failed fetch (null) shows nothing to the user.
 */
package com.lanbera.android.dianshi.async_task;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanbera.android.dianshi.dialog.DialogChanges;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;

public class AsyncTaskShowWebMessage extends
		AsyncTask<Integer, Void, String> {

	private Activity _activity;
	private String _url;
	private String _title;

	public AsyncTaskShowWebMessage(Activity activity, String url, String title) {
		_activity = activity;
		_url = url;
		_title = title;
	}

	@Override
	protected String doInBackground(Integer... args) {
		Log.debug("Getting changes log from: " + _url);
		// Returns null on failure, which onPostExecute uses to skip the dialog.
		String text = NetUtils.sendHttpGet(_url);
		if (text == null) {
			Log.debug("Unable to get text");
		} 
		return text;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String text) {
		// A null text means the fetch failed and no dialog is shown.
		if (text != null) {
			DialogChanges dialog = new DialogChanges();
			dialog.Content = text;
			dialog.Title = _title;
			// The dialog is shown on the activity's fragment manager under the tag
			// "DialogChanges".
			dialog.show(_activity.getFragmentManager(), "DialogChanges");
		}
	}
	
}
