// Stand-in for Google Play billing (not served by any registry), for InAppPurchaseManager's
// GooglePlay distribution. There is no store here: it answers UNPAID. Only a test's own call to
// grantEntitlement(sku) makes it answer that the SKU is owned.
//
// API (all static; each answer reaches the listener once, on the main looper):
//   interface Listener { void onResult(String sku, boolean owned, String message); }
//     owned: the SKU is bought; message: null when owned, otherwise why not (fit for a dialog).
//   purchase(Activity activity, String sku, Listener listener)  buy: unpaid -> owned false
//   queryOwned(Context context, String sku, Listener listener)  restore: owned or not
//   grantEntitlement(String sku)                                 tests only: the SKU counts as bought
//   revokeEntitlement(String sku)                                tests only: unpaid again
package standin.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayBilling {

    public interface Listener {
        void onResult(String sku, boolean owned, String message);
    }

    private static final Set<String> _granted = new CopyOnWriteArraySet<String>();

    public static void grantEntitlement(String sku) {
        _granted.add(sku);
    }

    public static void revokeEntitlement(String sku) {
        _granted.remove(sku);
    }

    public static void purchase(Activity activity, String sku, Listener listener) {
        answer(sku, listener, "The purchase was not completed.");
    }

    public static void queryOwned(Context context, String sku, Listener listener) {
        answer(sku, listener, "No purchase found for this account.");
    }

    private static void answer(final String sku, final Listener listener, final String notOwned) {
        final boolean owned = _granted.contains(sku);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onResult(sku, owned, owned ? null : notOwned);
            }
        });
    }
}
