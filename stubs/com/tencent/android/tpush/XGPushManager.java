// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushManager. A plain stand-in: there is no push
// service behind it, so tags and local notifications are only logged.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;
import java.util.Set;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    public static void setTag(Context context, String tagName) {
        Log.i(TAG, "setTag " + tagName + ": no push service");
    }

    public static void deleteTag(Context context, String tagName) {
        Log.i(TAG, "deleteTag " + tagName + ": no push service");
    }

    public static void deleteTags(Context context, String operateName, Set<String> tags) {
        Log.i(TAG, operateName + " " + tags + ": no push service");
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
        Log.i(TAG, "addLocalNotification " + message.title + " at " + message.date + " " + message.hour + ":" + message.min
                + ": no push service");
    }
}
