package com.lanbera.android.common;

import android.content.Context;

import com.lanbera.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records the environment (device, app, HDHomeRun models) through Log. The analytics service is
 * not part of this build.
 */
public class GoogleTracker {
    private Context _context;

    public GoogleTracker(Context context) {
        _context = context;
    }

    public void track(Map<String, String> environment) {
        // Copying into a TreeMap logs the keys in sorted order, so entries from different runs
        // line up.
        Log.info("Environment of " + _context.getPackageName() + ": " + new TreeMap<String, String>(environment));
    }
}
