// Stand-in for AppsFlyer's mediation networks (the SDK is not on these machines).
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX
}
