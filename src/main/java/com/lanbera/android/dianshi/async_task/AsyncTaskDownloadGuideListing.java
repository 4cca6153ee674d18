/*
 * Downloads a JSON array of guide listings over HTTP in the background and groups them by each
 * listing's Region, keeping the received order inside each region. A null result means the
 * download or the JSON parse failed. onPostExecute only logs each listing.
 */
package com.lanbera.android.dianshi.async_task;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanbera.android.dianshi.core.BuildConfig;
import com.lanbera.android.dianshi.core.GuideListing;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class AsyncTaskDownloadGuideListing extends
		AsyncTask<Integer, Void, Map<String, List<GuideListing>>> {

	private Activity _activity;
	
	public AsyncTaskDownloadGuideListing(Activity activity) {
		_activity = activity;
	}

	@Override
	protected Map<String, List<GuideListing>> doInBackground(Integer... args) {
		Map<String, List<GuideListing>> result = new HashMap<String, List<GuideListing>>();
		String host;
		GuideListing[] listings;
		// The server host depends on the build's debug flag.
		if (BuildConfig.Debug) {
			host = "192.168.1.17";
		} else {
			host = "service.example";
		}
		String url = String.format("http://%s/listing_v2.json", host);
		Log.debug("Getting lineup file from: " + url);
		String json_text = NetUtils.sendHttpGet(url);
		if (json_text == null) {
			Log.debug("Unable to get lineup file");
        	result = null;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			try {
				listings = mapper.readValue(json_text, GuideListing[].class);
			} catch (Exception e) {
				Log.exception(e);
				return null;
			}
			List<GuideListing> region;
			// Groups by Region, so listings A and C in region r1 and B in r2 give r1 -> [A, C] and
			// r2 -> [B].
			for(GuideListing listing : listings) {
				region = result.get(listing.Region);
				if (region == null) {
					Log.debug("Adding new entry for region: " + listing.Region);
					region = new ArrayList<GuideListing>();
					result.put(listing.Region, region);
				} 
				region.add(listing);
			}

		}
		return result;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Map<String, List<GuideListing>> result) {
		// A failed download or parse logs nothing more.
		if (result == null) {
			return;
		}
		for(String regionName : result.keySet()) {
			List<GuideListing> region = result.get(regionName);
			for(GuideListing listing: region) {
				// The %d field is the number of URLs in the listing, not a URL.
				String msg = String.format("Listing for region: %s, city: %s, url: %d", listing.Region, listing.City, listing.URLs.length);
				Log.debug(msg);
			}
		}
	}
	
}
