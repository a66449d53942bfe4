// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;

    /**
     * Builder and params are one object here; Play Billing's newBuilder returns a separate
     * Builder.
     */
    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        productDetailsParamsList = list;
        return this;
    }

    public BillingFlowParams build() { return this; }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

        public ProductDetailsParams setProductDetails(ProductDetails d) { productDetails = d; return this; }

        public ProductDetailsParams setOfferToken(String token) { offerToken = token; return this; }

        public ProductDetailsParams build() { return this; }
    }
}
