// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> products;

    /**
     * Builder and params are one object here, unlike Play Billing's separate Builder class.
     */
    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }

    public QueryProductDetailsParams setProductList(List<Product> list) { products = list; return this; }

    public QueryProductDetailsParams build() { return this; }

    public static final class Product {
        String productId;
        String productType;

        public static Product newBuilder() { return new Product(); }

        public Product setProductId(String id) { productId = id; return this; }

        public Product setProductType(String type) { productType = type; return this; }

        public Product build() { return this; }
    }
}
