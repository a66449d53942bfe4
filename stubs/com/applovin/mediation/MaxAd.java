// Stand-in for AppLovin MAX's ad (the SDK is not on these machines).
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    String getPlacement();
}
