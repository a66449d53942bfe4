// Stand-in for AppsFlyer's purchase connector (not on these machines): observing transactions
// logs the store and options with android.util.Log under the tag "AppsFlyerLib"; the Play store
// stand-in has no purchases to report.
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

public class PurchaseClient {
    private final String mOptions;

    private PurchaseClient(String options) {
        mOptions = options;
    }

    public void startObservingTransactions() {
        Log.i("AppsFlyerLib", "observing transactions " + mOptions);
    }

    public static class Builder {
        private final Store mStore;
        private boolean mSubscriptions;
        private boolean mInApps;
        private boolean mSandbox;

        public Builder(Context context, Store store) {
            mStore = store;
        }

        public void logSubscriptions(boolean enabled) {
            mSubscriptions = enabled;
        }

        public void autoLogInApps(boolean enabled) {
            mInApps = enabled;
        }

        public void setSandbox(boolean enabled) {
            mSandbox = enabled;
        }

        public PurchaseClient build() {
            return new PurchaseClient(mStore + " subscriptions=" + mSubscriptions + " inApps=" + mInApps
                    + " sandbox=" + mSandbox);
        }
    }
}
