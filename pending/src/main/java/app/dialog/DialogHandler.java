/*
 * Cancels the host's dialog on a timeout by calling the host's onTimeout for each message it
 * dispatches, on the looper it is given.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DialogHandler extends Handler {

    final app.dialog.DialogHost host;

    DialogHandler(app.dialog.DialogHost host, Looper mainLooper) {
        super(mainLooper);
        this.host = host;
    }

    /**
     * Overriding dispatchMessage skips callbacks and handleMessage, so every message code triggers
     * the timeout.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        host.onTimeout();
    }

}
