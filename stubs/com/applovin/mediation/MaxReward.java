// Stand-in for AppLovin MAX's reward (the SDK is not on these machines).
package com.applovin.mediation;

public interface MaxReward {
}
