// Stand-in for Salesforce Marketing Cloud's com.salesforce.marketingcloud.MarketingCloudSdk. A plain service stand-in:
// the SDK is never initialised here, so a request for it is logged and never answered.
package com.salesforce.marketingcloud;

import android.util.Log;

public class MarketingCloudSdk {

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    public static void requestSdk(WhenReadyListener listener) {
        Log.i("MarketingCloudSdk", "requestSdk: the Marketing Cloud SDK is not initialised");
    }
}
