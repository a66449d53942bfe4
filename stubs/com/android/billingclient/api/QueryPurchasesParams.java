// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }

    public QueryPurchasesParams setProductType(String type) { productType = type; return this; }

    public QueryPurchasesParams build() { return this; }
}
