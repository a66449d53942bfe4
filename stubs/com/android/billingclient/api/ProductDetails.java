// Stand-in for Google Play Billing (not on these machines).
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/** A listed product: one-time, or a subscription with one offer of one pricing phase. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, long micros, String currency) {
        this.productId = productId;
        this.productType = productType;
        boolean subs = productType.equals(BillingClient.ProductType.SUBS);
        oneTimeOffer = subs ? null : new OneTimePurchaseOfferDetails(micros, currency);
        // Each subscription gets one offer whose token is the id plus ":offer"; real offer tokens
        // are opaque strings from the store.
        subscriptionOffers = subs ? Collections.singletonList(new SubscriptionOfferDetails(
            productId + ":offer", new PricingPhase(micros, currency))) : null;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimeOffer; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    public static class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long micros, String currency) {
            priceAmountMicros = micros;
            priceCurrencyCode = currency;
        }

        public String getFormattedPrice() {
            // Formats in the device's default locale with the currency's usual digits, so 990000
            // micros of USD gives "$0.99" in a US locale; the real formatted price comes from the
            // store.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(priceCurrencyCode));
            return format.format(BigDecimal.valueOf(priceAmountMicros, 6));
        }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }

    public static final class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(long micros, String currency) { super(micros, currency); }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> list) { pricingPhaseList = list; }

        public List<PricingPhase> getPricingPhaseList() { return pricingPhaseList; }
    }
}
