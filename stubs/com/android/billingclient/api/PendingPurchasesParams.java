// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

/** The stand-in sells nothing, so no purchase of it is ever pending. */
public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }

    public PendingPurchasesParams enableOneTimeProducts() { return this; }

    public PendingPurchasesParams build() { return this; }
}
