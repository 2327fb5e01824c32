// Stand-in for the Meizu push SDK's shared log (a push service, not rebuilt): one instance takes the app
// context and writes the SDK's lines, each a tag and a message, to the Android log.
package com.meizu.cloud.pushsdk.b;

import android.content.Context;
import android.util.Log;

public class g {
    private static final g INSTANCE = new g();
    private Context context;

    public static g b() {
        return INSTANCE;
    }

    public void a(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void a(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public void b(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public void d(String tag, String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }
}
