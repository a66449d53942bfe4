// Stand-in for AppLovin MAX's revenue listener (the SDK is not on these machines).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
