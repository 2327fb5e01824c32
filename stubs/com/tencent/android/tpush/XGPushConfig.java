// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushConfig. A plain stand-in: there is no push
// service to configure, so the settings are only logged.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {

    private static final String TAG = "XGPushConfig";

    public static void setAutoInit(boolean enabled) {
        Log.i(TAG, "setAutoInit " + enabled + ": no push service");
    }

    public static void enableAutoStart(Context context, boolean enabled) {
        Log.i(TAG, "enableAutoStart " + enabled + ": no push service");
    }

    public static void enablePullUpOtherApp(Context context, boolean enabled) {
        Log.i(TAG, "enablePullUpOtherApp " + enabled + ": no push service");
    }
}
