// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.logging.TLogger: logs to android.util.Log.
package com.tencent.android.tpush.logging;

import android.util.Log;

public class TLogger {
    public static void ii(String tag, String msg) {
        Log.i(tag, msg);
    }
}
