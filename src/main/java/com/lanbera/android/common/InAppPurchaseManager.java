/*
 * Sends purchase and restore to the Amazon manager when one was created, and otherwise to
 * PlayBilling with a listener that records the outcome. A successful purchase enables the SKU,
 * fires the callback and starts AsyncTaskNotifyPurchase. A restore enables or disables the SKU and
 * fires the callback either way. Failures and restore results appear in dialogs that are posted to
 * the UI thread.
 */
package com.lanbera.android.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanbera.android.common.amazon.AmazonPurchaseManager;
import com.lanbera.android.dianshi.async_task.AsyncTaskNotifyPurchase;
import com.lanbera.util.Log;

import standin.billing.PlayBilling;

/**
 * Buys or restores one SKU through the Amazon Appstore (AmazonPurchaseManager) or Google Play.
 * Results go to AndroidUtils.enableSKU/disableSKU (read back by DianShiClient.hasPremiumPurchase),
 * to the callback and to a dialog.
 */
public class InAppPurchaseManager {

    public interface InAppPurchaseManagerCallback {
        void onPurchaseStatusChanged();
    }

    private Activity _activity;
    private String _sku;
    private InAppPurchaseManagerCallback _callback;
    /**
     * Set only when useAmazon is true; whether it is null decides which store purchase and restore
     * use.
     */
    private AmazonPurchaseManager _amazon;

    public InAppPurchaseManager(Activity activity, boolean useAmazon, boolean debug, String sku,
            InAppPurchaseManagerCallback callback) {
        _activity = activity;
        _sku = sku;
        _callback = callback;
        if (useAmazon) {
            _amazon = new AmazonPurchaseManager(activity, this, sku, callback);
        }
    }

    public void purchase() {
        if (_amazon != null) {
            _amazon.purchase();
            return;
        }
        PlayBilling.purchase(_activity, _sku, new PlayBilling.Listener() {
            @Override
            public void onResult(String sku, boolean owned, String message) {
                Log.debug("Google Play purchase of " + sku + ": " + (owned ? "owned" : message));
                if (owned) {
                    // The stored SKU is this manager's _sku, not the sku handed back by the
                    // listener.
                    AndroidUtils.enableSKU(_activity, _sku);
                    _callback.onPurchaseStatusChanged();
                    new AsyncTaskNotifyPurchase(_activity, _sku).execute();
                } else {
                    // A failed purchase leaves the stored SKU flag as it was; only the dialog
                    // reports the failure.
                    showDialog_purchaseFailed(message);
                }
            }
        });
    }

    public void restore() {
        if (_amazon != null) {
            _amazon.restore();
            return;
        }
        PlayBilling.queryOwned(_activity, _sku, new PlayBilling.Listener() {
            @Override
            public void onResult(String sku, boolean owned, String message) {
                Log.debug("Google Play restore of " + sku + ": " + (owned ? "owned" : message));
                if (owned) {
                    AndroidUtils.enableSKU(_activity, _sku);
                    _callback.onPurchaseStatusChanged();
                    showDialog_restoreCompleted();
                } else {
                    // A restore that finds no ownership clears the flag, so premium is switched
                    // off even if it had been enabled before.
                    AndroidUtils.disableSKU(_activity, _sku);
                    _callback.onPurchaseStatusChanged();
                    showDialog_restoreFailed(message);
                }
            }
        });
    }

    private void showDialog(final String title, final String message) {
        // The dialog is always built on the UI thread, whatever thread the listener result arrives
        // on.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread just before the dialog is built, and a finishing
                // Activity gets no dialog.
                if (_activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(_activity).setTitle(title).setMessage(message)
                        .setPositiveButton("OK", null).show();
            }
        });
    }

    public void showDialog_restoreFailed(String message) {
        // A null message falls back to a fixed text; showDialog_purchaseFailed does the same.
        showDialog("Restore Failed", message != null ? message : "No previous purchase was found.");
    }

    public void showDialog_restoreCompleted() {
        showDialog("Restore Completed", "Your purchase has been restored.");
    }

    public void showDialog_purchaseFailed(String message) {
        showDialog("Purchase Failed", message != null ? message : "The purchase was not completed.");
    }
}
