/*
 * Maps each Logger level onto an android.util.Log priority under one fixed tag, so all app lines
 * can be picked out of logcat by that tag.
 */
package com.lanbera.android.common;

import com.lanbera.util.Logger;

/**
 * Sends com.lanbera.util.Log lines to android.util.Log; works in any context (Activity or Service).
 */
public class AndroidLogger implements Logger {
    private static final String TAG = "DianShi";

    @Override
    public void log(int level, String msg) {
        switch (level) {
        case TRACE:
            android.util.Log.v(TAG, msg);
            break;
        case DEBUG:
            android.util.Log.d(TAG, msg);
            break;
        case INFO:
            android.util.Log.i(TAG, msg);
            break;
        // Any level not matched by the cases above is written at error priority.
        default:
            android.util.Log.e(TAG, msg);
            break;
        }
    }
}
