// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }

    public AcknowledgePurchaseParams setPurchaseToken(String token) { purchaseToken = token; return this; }

    public AcknowledgePurchaseParams build() { return this; }
}
