// Stand-in for the AppLovin SDK (its ad servers are not reachable from here): its configuration
// answers the device's country, from the context's locale.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final AppLovinSdkConfiguration mConfiguration;

    private AppLovinSdk(Context context) {
        mConfiguration = new AppLovinSdkConfiguration(
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk(context);
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return mConfiguration;
    }
}
