/*
 * Carries the Handler that SessionTracker posts its timeouts to.
 */
package analytics2;

import android.os.Handler;

public final class HandlerProvider implements SessionTracker.HandlerSource {
    public final Handler handler;

    public HandlerProvider(Handler handler) {
        this.handler = handler;
    }
}
