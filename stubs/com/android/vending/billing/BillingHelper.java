// Stands in for the store's billing helper. The store here answers unpaid: a purchase request
// completes as not purchased and notifies the completed handler; a restore finds no purchase.
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {
    public static class Purchase {
        private final boolean purchased;

        public Purchase(boolean purchased) {
            this.purchased = purchased;
        }

        public boolean isPurchased() {
            return purchased;
        }
    }

    // the latest transaction's result, read by the completed handler
    public static Purchase latestPurchase = new Purchase(false);
    private static Handler completedHandler;

    public static void setCompletedHandler(Handler handler) {
        completedHandler = handler;
    }

    public static boolean isBillingSupported() {
        return true;
    }

    public static void requestPurchase(Context context, String itemId) {
        latestPurchase = new Purchase(false);
        completedHandler.sendEmptyMessage(0);
    }

    // no purchase to restore, so the completed handler is not told
    public static void restoreTransactionInformation(long nonce) {
    }
}
