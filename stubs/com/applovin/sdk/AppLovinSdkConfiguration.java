// Stand-in for the AppLovin SDK's configuration (the SDK is not on these machines).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final String mCountryCode;

    AppLovinSdkConfiguration(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
