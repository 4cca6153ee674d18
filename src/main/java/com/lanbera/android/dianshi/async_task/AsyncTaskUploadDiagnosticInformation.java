/*
 * Zips each available HDHomeRun device's lineup and discover JSON in memory on a background thread
 * and posts the compressed bytes to the client's upload URL, then logs the outcome on the UI
 * thread. The zipper must be used in order: open, add entries, close, then read the compressed
 * bytes. If any step fails, the task stops early and returns false.
 */
package com.lanbera.android.dianshi.async_task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbera.android.common.AndroidUtils;
import com.lanbera.android.dianshi.core.DianShiClient;
import com.lanbera.android.dianshi.core.hdhr.HDHomeRunDevice;
import com.lanbera.util.Log;
import com.lanbera.util.NetUtils;
import com.lanbera.util.SimpleZipper;

public class AsyncTaskUploadDiagnosticInformation extends AsyncTask<Integer, Void, Boolean> {
    private Context _context;
    private SimpleZipper _zipper;
    /**
     * The client is fetched when the task object is built, not when doInBackground runs.
     */
    private DianShiClient _client = DianShiClient.getExistingInstance();

    public AsyncTaskUploadDiagnosticInformation(Context context) {
        _context = context;
        _zipper = new SimpleZipper();
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        if (!_zipper.open()) {
            Log.error("Unable to initialize SimpleZipper");
            return false;
        }

        // The tag grows per device, e.g. app "DianShi", version "1.2", devices A and B give
        // "android-DianShi-1.2-A-B.zip"; it only appears in the debug log.
        String tag = "android-" + AndroidUtils.getAppNameNoSpace(_context) + "-" + AndroidUtils.getAppVersion(_context);
        for (HDHomeRunDevice device: _client.AvailableDevices) {
            tag += "-" + device.DeviceId;
            // Entry names are prefixed with the device id so files from different devices stay
            // apart in one archive.
            _zipper.add(device.DeviceId + "-lineup.json", device.LineupFileContent);
            _zipper.add(device.DeviceId + "-discover.json", device.DiscoverFileContent);
        }

        tag += ".zip";
        if (!_zipper.close()) {
            Log.error("Unable to close SimpleZipper");
            return false;
        }

        // Bytes are read only after close has succeeded.
        byte[] bytes = _zipper.getCompressedByte();
        if (bytes == null) {
            Log.error("Failed to get compressed data");
            return false;
        }

        Log.debug("Sending diag data as: " + tag);
        byte[] response = NetUtils.sendHttpPostWithData(DianShiClient.DIANSHI_UPLOAD_URL, bytes, 30);
        if (response == null) {
            Log.error("Failed to send data");
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // doInBackground returns only true or false literals, so unboxing here does not meet null.
        if (result) {
            Log.info("Diagnostic info uploaded");
        } else {
            Log.error("Unable to upload diagnostic info");
        }
    }
}
