// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

/** Pending one-time purchases are accepted; the store holds one only when a test seeds it. */
public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }

    public PendingPurchasesParams enableOneTimeProducts() { return this; }

    public PendingPurchasesParams build() { return this; }
}
