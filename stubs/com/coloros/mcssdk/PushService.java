// Stand-in for the OPPO push SDK's com.coloros.mcssdk.PushService. A plain push stand-in: no OPPO push service binds
// to it, so its message hooks only log what a subclass hands on.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {

    private static final String TAG = "PushService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage message) {
        Log.d(TAG, "command " + message);
    }

    public void processMessage(Context context, AppMessage message) {
        Log.d(TAG, "app message " + message);
    }

    public void processMessage(Context context, SptDataMessage message) {
        Log.d(TAG, "data message " + message);
    }
}
