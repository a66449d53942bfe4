// Stand-in for AppsFlyer's ad revenue record (the SDK is not on these machines): the values
// AppsFlyerLib.logAdRevenue logs.
package com.appsflyer;

public class AFAdRevenueData {
    private final String mText;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currency, double revenue) {
        mText = monetizationNetwork + " " + mediationNetwork + " " + revenue + " " + currency;
    }

    @Override
    public String toString() {
        return mText;
    }
}
