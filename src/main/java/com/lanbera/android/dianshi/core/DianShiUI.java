package com.lanbera.android.dianshi.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanbera.android.common.AndroidUI;

/**
 * UI helpers shared by the app's dialogs and tasks.
 */
public class DianShiUI {

    /**
     * After the dialog closes, the channel grids (the main activity's pages) show the current
     * channels and logos again.
     */
    public static DialogInterface.OnClickListener refreshWithMainActivityListener(Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a client that already exists is refreshed. When none is loaded, closing the
                // dialog does nothing.
                DianShiClient client = DianShiClient.getExistingInstance();
                if (client != null) {
                    client.refreshAllChannelAdapter();
                }
            }
        };
    }

    public static void showFailedUpdateLogo(Activity activity) {
        AndroidUI.showSimpleConfirmationDialog1(activity,
                "Failed to update channel logos. Please check the network connection and try again later.");
    }
}
