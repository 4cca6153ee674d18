// Stand-in for the Amazon Appstore IAP SDK (not served by any registry). There is no store here:
// it answers UNPAID (a purchase FAILS, purchase updates hold no receipt). Only a test's own call
// to grantEntitlement(sku) makes it answer paid (revokeEntitlement: unpaid again). Answers reach the
// listener on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PurchasingService {

    private static PurchasingListener _listener;
    private static final Set<String> _granted = new CopyOnWriteArraySet<String>();
    private static final UserData _user = new UserData("standin-user", "US");

    /** For tests only: the store answers that this SKU is bought. */
    public static void grantEntitlement(String sku) {
        _granted.add(sku);
    }

    public static void revokeEntitlement(String sku) {
        _granted.remove(sku);
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        _listener = listener;
    }

    public static RequestId purchase(final String sku) {
        final RequestId id = new RequestId();
        final boolean paid = _granted.contains(sku);
        deliver(new Runnable() {
            public void run() {
                _listener.onPurchaseResponse(new PurchaseResponse(id, _user,
                        paid ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED,
                        new Receipt(sku, !paid)));
            }
        });
        return id;
    }

    /**
     * The reset argument is ignored: every granted SKU comes back on each call, while the Amazon
     * SDK given false returns only receipts changed since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final List<Receipt> receipts = new ArrayList<Receipt>();
        for (String sku : _granted) {
            receipts.add(new Receipt(sku, false));
        }
        deliver(new Runnable() {
            public void run() {
                _listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, _user, receipts));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        // Nothing to settle with a store that does not exist
    }

    private static void deliver(Runnable answer) {
        if (_listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
