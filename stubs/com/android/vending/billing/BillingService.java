// Stands in for the store's in-app billing service. No store is reached here, so the service
// binds to nothing; BillingHelper gives the store's answers.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
