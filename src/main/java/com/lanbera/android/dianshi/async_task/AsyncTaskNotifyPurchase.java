/*
 * Reports a purchase to a web service in the background. The query string carries the app name
 * with spaces turned to underscores, the store platform from the build's distribution type, the
 * device's unique id and the SKU. The response is only logged, and the task returns true whether
 * or not the request succeeded.
 */
package com.lanbera.android.dianshi.async_task;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;

public class AsyncTaskNotifyPurchase extends AsyncTask<Void, Void, Boolean> {

	private String _sku;
	private Activity _context;
	
	public AsyncTaskNotifyPurchase(Activity context, String sku) {
		_context = context;
		_sku = sku;
	}
	
	@Override
	protected Boolean doInBackground(Void... args) {
		// The platform value is chosen from the build's distribution type.
		String platform = "google";
		if (BuildConfig.Distribution == BuildConfig.DistributionType.Amazon) {
			platform = "amazon";
		}
		String app = AndroidUtils.getAppName(_context).replace(" ", "_");
		String udid = AndroidUtils.getUniqueId(_context);
		String url = String.format("http://service.example/cgi-bin/purchase?app=%s&platform=%s&udid=%s&sku=%s", 
				app, 
				platform,
				udid, 
				_sku);
		// A null result only shows up in the log line below.
		String result = NetUtils.sendHttpGet(url);
		Log.debug("result: " + result);
		return true;
	}	
}
