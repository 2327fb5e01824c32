// Stand-in for the app-monitoring SDK that the application starts in its launch thread (Evernote.java
// calls it com.evernote.monitor.AppMonitor.start): no registry serves it, so it is not rebuilt; it only
// logs that monitoring was started for the application's package.
package startup;

import android.content.Context;
import android.util.Log;

public final class StartupPrefetcher {

    private StartupPrefetcher() {
    }

    public static void start(Context context) {
        Log.i("AppMonitor", "started for " + context.getPackageName());
    }
}
