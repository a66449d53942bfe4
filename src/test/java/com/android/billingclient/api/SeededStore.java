package com.android.billingclient.api;

import java.util.List;

/** Lets a test put purchases in the billing stand-in's store. */
public final class SeededStore {
    public static List<Purchase> owned() {
        return BillingClient.OWNED;
    }
}
