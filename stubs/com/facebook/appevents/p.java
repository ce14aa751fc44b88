/* Stand-in for the Facebook app events logger's core: keeps every purchase logged. */
package com.facebook.appevents;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class p {
    public static final String c_4 = "AppEventsLogger";
    /** Every purchase logged. */
    public static final List<Purchase> purchases = new ArrayList<>();

    public static class Purchase {
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;
        public final boolean implicitlyLogged;

        Purchase(BigDecimal amount, Currency currency, Bundle parameters, boolean implicitlyLogged) {
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
            this.implicitlyLogged = implicitlyLogged;
        }
    }

    /**
     * Records the purchase and sends nothing, unlike the Facebook SDK, which logs it as an app
     * event.
     */
    public void g(BigDecimal amount, Currency currency, Bundle parameters, boolean implicitlyLogged) {
        purchases.add(new Purchase(amount, currency, parameters, implicitlyLogged));
    }
}
