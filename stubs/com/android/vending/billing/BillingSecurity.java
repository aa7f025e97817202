// Stands in for the billing library's security helper: the nonce a restore request carries.
package com.android.vending.billing;

import java.security.SecureRandom;

public class BillingSecurity {
    public static long generateNonce() {
        return new SecureRandom().nextLong();
    }
}
