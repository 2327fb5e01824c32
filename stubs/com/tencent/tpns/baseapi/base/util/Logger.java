// Stand-in for the TPNS SDK's com.tencent.tpns.baseapi.base.util.Logger: logs to android.util.Log.
package com.tencent.tpns.baseapi.base.util;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
