// Stand-in for the stores of AppsFlyer's purchase connector (not on these machines).
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
