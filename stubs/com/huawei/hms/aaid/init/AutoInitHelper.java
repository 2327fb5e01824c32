// Stand-in for Huawei HMS push's com.huawei.hms.aaid.init.AutoInitHelper. A plain push stand-in: there are no HMS
// services, so the setting is kept and initialising only logs.
package com.huawei.hms.aaid.init;

import android.content.Context;
import android.util.Log;

public class AutoInitHelper {

    private static volatile boolean autoInitEnabled;

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void doAutoInit(Context context) {
        Log.i("AutoInitHelper", "doAutoInit (enabled=" + autoInitEnabled + "): no HMS push service");
    }
}
