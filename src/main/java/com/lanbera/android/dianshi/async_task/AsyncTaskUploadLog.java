/*
 * Zips the client's log file on a background thread and posts it to a fixed upload address under a
 * tag made from the app name and version, then logs whether the upload worked.
 */
package com.lanbera.android.dianshi.async_task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;

public class AsyncTaskUploadLog extends AsyncTask<Integer, Void, Boolean> {
    private DianShiClient _client;
    private Context _context;

    public AsyncTaskUploadLog (Context context, DianShiClient client) {
        _client = client;
        _context = context;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        String filePath = _client.zipLogFile();
        String urlString = "http://uploads.example/cgi-bin/upload/";
        // For app "DianShi" version "1.2" the tag is "android-DianShi-1.2.zip".
        String tag = "android-" + AndroidUtils.getAppNameNoSpace(_context) + "-" + AndroidUtils.getAppVersion(_context) + ".zip";
        Log.debug("Uploading file with tag: " + tag);
        // The boolean from postFile is the task's only success signal.
        boolean ok = NetUtils.postFile(urlString, filePath, tag);
        if (!ok) {
            Log.error("Failed to post file to: " + urlString);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Log.info("Log file uploaded, remove tag file");
        } else {
            Log.error("Failed to upload log file");
        }
    }
}
