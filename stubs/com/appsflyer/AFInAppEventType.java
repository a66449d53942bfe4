// Stand-in for AppsFlyer's event names (the SDK is not on these machines).
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
